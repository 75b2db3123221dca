/*
 * One daemon thread per socket reads datagrams into a reused 64 KB buffer. It passes each parsed
 * datagram to whatever SIPProvider.current is at that moment, so a newer provider takes over
 * without a new thread.
 */
package com.elvalio.itelmobiledialer.signalling;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import android.util.Log;

/**
 * Reads the signalling socket and hands each datagram to the current provider.
 */
final class ReceiveThread extends Thread {
	private final DatagramSocket socket;

	ReceiveThread(DatagramSocket socket) {
		super("SIPReceive");
		this.socket = socket;
		setDaemon(true);
	}

	@Override
	public void run() {
		byte[] buf = new byte[65536];
		// Closing the socket makes receive throw. The closed check then skips the log and ends the
		// loop.
		while (!socket.isClosed()) {
			try {
				DatagramPacket dp = new DatagramPacket(buf, buf.length);
				socket.receive(dp);
				SIPProvider provider = SIPProvider.current;
				if (provider != null) {
					// parse copies the bytes it keeps, so buf can be reused for the next datagram.
					provider.handle(Packet.parse(dp.getData(), dp.getLength()));
				}
			} catch (Exception e) {
				if (!socket.isClosed()) {
					Log.e("SIPProvider", "receive", e);
				}
			}
		}
	}
}
