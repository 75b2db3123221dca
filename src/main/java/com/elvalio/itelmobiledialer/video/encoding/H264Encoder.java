/*
 * Each frame becomes one NAL unit with header byte 0x65, whose type bits give 5. A NAL of up to
 * 1195 bytes is sent as one payload. A larger one is split into FU-A fragments: the indicator
 * keeps the NAL's top three bits with type 28, and the FU header carries the start and end bits
 * and the NAL's own type.
 */
package com.elvalio.itelmobiledialer.video.encoding;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/**
 * H.264 packets (RFC 6184-like): a NAL unit that fits goes alone, a bigger one is cut into FU-A
 * fragments. The codec itself is a STAND-IN: each frame becomes one IDR-type NAL of raw bytes.
 */
public class H264Encoder extends Encoder {
	static final int FU_A = 28;

	public H264Encoder(int width, int height, VideoCallFrameActivity activity) {
		super(width, height, activity);
	}

	@Override
	byte[] encode(byte[] i420) {
		byte[] nal = new byte[i420.length + 1];
		nal[0] = 0x65;
		System.arraycopy(i420, 0, nal, 1, i420.length);
		return nal;
	}

	@Override
	void packetize(byte[] nal, int timestamp) {
		int max = MAX_PAYLOAD - HEADER;
		if (nal.length <= max) {
			send(new byte[0], nal, 0, nal.length, true, timestamp);
			return;
		}
		byte indicator = (byte) ((nal[0] & 0xE0) | FU_A);
		int type = nal[0] & 0x1F;
		// Fragments skip the NAL header byte, which the receiver rebuilds, and carry up to 1193
		// bytes each. A 3000-byte NAL gives fragments at offsets 1, 1194 and 2387, and the last
		// one is 613 bytes long.
		for (int off = 1; off < nal.length; off += max - 2) {
			int len = Math.min(max - 2, nal.length - off);
			boolean first = off == 1, last = off + len == nal.length;
			byte fu = (byte) ((first ? 0x80 : 0) | (last ? 0x40 : 0) | type);
			send(new byte[] { indicator, fu }, nal, off, len, last, timestamp);
		}
	}
}
