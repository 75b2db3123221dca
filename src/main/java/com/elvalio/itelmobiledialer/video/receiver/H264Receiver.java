/*
 * A payload whose type bits are not 28 is appended whole. An FU-A start restarts the frame with
 * the rebuilt NAL header byte, and a later fragment that arrives with nothing started is refused.
 */
package com.elvalio.itelmobiledialer.video.receiver;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

/** H.264: a single NAL unit per packet, or FU-A fragments of one (see H264Encoder). */
public class H264Receiver extends VideoReceiver {

	public H264Receiver(VideoPlayer player) {
		super(player);
	}

	@Override
	boolean depacketize(byte[] p, int off, int len) {
		if ((p[off] & 0x1F) != 28) {
			frame.write(p, off, len);
			return true;
		}
		boolean start = (p[off + 1] & 0x80) != 0;
		if (start) {
			frame.reset();
			// Indicator 0x7C and FU header 0x85 rebuild the header byte 0x65.
			frame.write((p[off] & 0xE0) | (p[off + 1] & 0x1F));
		} else if (frame.size() == 0) {
			return false;
		}
		frame.write(p, off + 2, len - 2);
		return true;
	}
}
