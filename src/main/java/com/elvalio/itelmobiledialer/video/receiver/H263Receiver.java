/*
 * Appends each payload after its 4-byte header. Payloads shorter than 4 bytes, or whose first
 * header byte has its top bit set, are refused.
 */
package com.elvalio.itelmobiledialer.video.receiver;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

/** H.263 (RFC 2190-like): a 4-byte mode-A header before each part of the picture. */
public class H263Receiver extends VideoReceiver {

	public H263Receiver(VideoPlayer player) {
		super(player);
	}

	@Override
	boolean depacketize(byte[] p, int off, int len) {
		if ((p[off] & 0x80) != 0 || len < 4) {
			return false;
		}
		frame.write(p, off + 4, len - 4);
		return true;
	}
}
