/*
 * Rebuilds H.263-1998 pictures. Each payload skips its 2-byte header plus the extra length held in
 * the six PLEN bits. A P packet restarts the frame with two zero bytes, and a continuation that
 * arrives with no frame started is refused.
 */
package com.elvalio.itelmobiledialer.video.receiver;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

/** H.263-1998 (RFC 4629-like): a 2-byte header; P puts back the two zero start-code bytes. */
public class H2631998Receiver extends VideoReceiver {

	public H2631998Receiver(VideoPlayer player) {
		super(player);
	}

	@Override
	boolean depacketize(byte[] p, int off, int len) {
		int skip = 2 + ((p[off + 1] >> 3) & 0x1F) + ((p[off] & 1) << 5);
		if ((p[off] & 0x04) != 0) {
			frame.reset();
			frame.write(0);
			frame.write(0);
		} else if (frame.size() == 0) {
			return false;
		}
		frame.write(p, off + skip, len - skip);
		return true;
	}
}
