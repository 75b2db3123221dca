/*
 * Each frame is prefixed with the bytes 0, 0, 0x80, a picture start code, and packetising starts
 * at offset 2, so the two zero bytes are never sent. The first payload's 2-byte header carries
 * 0x04, the P bit, which H2631998Receiver turns back into the two zeros.
 */
package com.elvalio.itelmobiledialer.video.encoding;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/**
 * H.263-1998 packets (RFC 4629-like): a 2-byte header; the picture's first packet has P set and
 * its two zero start-code bytes left out. The codec itself is a STAND-IN: each frame becomes a
 * picture start code followed by the raw bytes.
 */
public class H2631998Encoder extends Encoder {

	public H2631998Encoder(int width, int height, VideoCallFrameActivity activity) {
		super(width, height, activity);
	}

	@Override
	byte[] encode(byte[] i420) {
		byte[] picture = new byte[i420.length + 3];
		picture[2] = (byte) 0x80;
		System.arraycopy(i420, 0, picture, 3, i420.length);
		return picture;
	}

	@Override
	void packetize(byte[] picture, int timestamp) {
		// Data room per payload is 1200 minus the 5-byte header and the 2-byte codec header, which
		// is 1193 bytes.
		int max = MAX_PAYLOAD - HEADER - 2;
		for (int off = 2; off < picture.length; off += max) {
			int len = Math.min(max, picture.length - off);
			byte[] header = { (byte) (off == 2 ? 0x04 : 0), 0 };
			send(header, picture, off, len, off + len == picture.length, timestamp);
		}
	}
}
