/*
 * Draws frames that pass a start check for its codec. On the first frame that fails, it sends the
 * open-decoder request once; later failing frames are dropped without any action.
 */
package com.elvalio.itelmobiledialer.video.player;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/**
 * STAND-IN for the hardware decoder: it takes only frames that start as its codec's frames do
 * (an H.264 NAL header, or an H.263 picture start code) and otherwise asks, once, for the
 * software decoder.
 */
public class PrimaryVideoPlayer extends VideoPlayer {
	private final int codec;
	private final VideoCallFrameActivity activity;
	private boolean failed;

	public PrimaryVideoPlayer(int codec, VideoCallFrameActivity activity) {
		this.codec = codec;
		this.activity = activity;
	}

	@Override
	public void onFrame(byte[] frame) {
		// For codec 264, the first byte must have its top bit clear and type bits from 1 to 23, so
		// 0x65 (type 5) passes. For other codecs, the frame must start with 0, 0, and a third byte
		// whose top six bits give 0x80.
		boolean ok = codec == 264 ? frame.length > 0 && (frame[0] & 0x80) == 0
				&& (frame[0] & 0x1F) > 0 && (frame[0] & 0x1F) < 24
				: frame.length > 2 && frame[0] == 0 && frame[1] == 0 && (frame[2] & 0xFC) == 0x80;
		if (ok) {
			draw(frame, codec == 264 ? 1 : 3);
		} else if (!failed) {
			failed = true;
			VideoCallFrameActivity.sendOpenDecoder(activity);
		}
	}
}
