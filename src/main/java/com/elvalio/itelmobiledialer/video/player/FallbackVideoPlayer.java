/*
 * Draws every frame it is given, without checking how the frame starts. The header length passed
 * to draw is 1 for codec 264 and 3 for any other value.
 */
package com.elvalio.itelmobiledialer.video.player;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/** STAND-IN for the software ("ffmpeg") decoder: it draws whatever arrives. */
public class FallbackVideoPlayer extends VideoPlayer {
	private final int codec;

	public FallbackVideoPlayer(int codec, VideoCallFrameActivity activity) {
		this.codec = codec;
	}

	@Override
	public void onFrame(byte[] frame) {
		draw(frame, codec == 264 ? 1 : 3);
	}
}
