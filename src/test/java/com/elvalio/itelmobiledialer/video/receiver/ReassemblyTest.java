/*
 * Feeds H264Receiver datagrams of a five-byte header, marker 0x80 in its first byte, followed by
 * H.264 payload, and checks what it returns for each sequence number.
 */
package com.elvalio.itelmobiledialer.video.receiver;

import static org.junit.Assert.*;

import org.junit.Test;

/** A frame cut into FU-A datagrams comes back whole; a lost datagram drops only its frame. */
public class ReassemblyTest {
	static byte[] p(int marker, int... b) {
		byte[] out = new byte[5 + b.length];
		out[0] = (byte) marker;
		for (int i = 0; i < b.length; i++) {
			out[5 + i] = (byte) b[i];
		}
		return out;
	}

	@Test
	public void framesAcrossDatagrams() {
		H264Receiver r = new H264Receiver(null);
		assertNull(r.receive(10, p(0, 0x7C, 0x85, 1, 2)));
		assertNull(r.receive(11, p(0, 0x7C, 0x05, 3, 4)));
		// Three pieces, sequences 10 to 12, return one NAL unit: 0x65 joins the top three bits of
		// indicator 0x7C (0x60) with type 5 from the FU headers, followed by data 1 to 5.
		assertArrayEquals(new byte[] { 0x65, 1, 2, 3, 4, 5 }, r.receive(12, p(0x80, 0x7C, 0x45, 5)));
		assertNull(r.receive(13, p(0, 0x7C, 0x85, 1, 2)));
		// Sequence 14 is missing, so this frame gives null; sequence 16, a plain NAL unit (0x41),
		// still comes back whole.
		assertNull(r.receive(15, p(0x80, 0x7C, 0x45, 5)));
		assertArrayEquals(new byte[] { 0x41, 9 }, r.receive(16, p(0x80, 0x41, 9)));
	}
}
