/*
 * Acts as a second registered user of SwitchStub over its own loopback UDP socket. The constructor
 * starts a daemon receiver thread, adds itself to SwitchHarness.peers, sends REGISTER and fails
 * unless a 200 comes back within 5 s, so a Peer is usable only once construction returns. The
 * receiver files each parsed datagram under media when its verb is MEDIA and under inbox
 * otherwise. await takes from inbox while SwitchHarness.idleUntil runs the main looper between
 * polls; send, answer and sendMedia all end in raw.
 */
package com.elvalio.itelmobiledialer.testsupport;

import java.io.Closeable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import stubs.SwitchStub;
import stubs.SwitchStub.Msg;

/**
 * A second client of the switch stand-in, played by the test (its own UDP socket on 127.0.0.1).
 * <pre>
 * Peer bob = new Peer(stub, "1002", "pw2");                  // REGISTERs and waits for 200
 * String id = bob.send("INVITE", "", "To", "1001", "Type", "audio"); // adds Call-ID (new unless given) and From
 * Msg m = bob.await("180", 5000);       // first unread datagram whose first word is "180" (a verb or a code); null on timeout
 * bob.answer(invite, 200, "OK");        // an answer with the request's Call-ID
 * bob.sendMedia(id, seq, pcm);          // MEDIA id seq, Kind audio
 * bob.media                             // every MEDIA received (Msg.first "MEDIA id seq", Msg.body the payload)
 * </pre>
 * Waiting idles the main looper, so the app's side goes on meanwhile. SwitchHarness.stop() closes every peer.
 */
public final class Peer implements Closeable {
	public final String user;
	/**
	 * Written by the receiver thread and read by the test thread, so take iterates it only while
	 * holding its lock.
	 */
	public final List<Msg> inbox = Collections.synchronizedList(new ArrayList<Msg>());
	/**
	 * Entries are never removed, so callers see every MEDIA since construction and must lock the
	 * list while iterating it.
	 */
	public final List<Msg> media = Collections.synchronizedList(new ArrayList<Msg>());
	private final DatagramSocket socket;
	private final InetSocketAddress switchAddress;
	private final Random random = new Random();

	public Peer(SwitchStub stub, String user, String password) throws Exception {
		this.user = user;
		switchAddress = new InetSocketAddress("127.0.0.1", stub.port());
		// Port 0 takes a free port; SwitchStub records the REGISTER's source address and relays
		// calls and media back to it.
		socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0));
		// Started before REGISTER is sent, so the 200 lands in inbox while the constructor polls
		// for it.
		Thread t = new Thread(this::receive, "Peer-" + user);
		t.setDaemon(true);
		t.start();
		// Added before registering, so SwitchHarness.stop() still closes the socket if the
		// registration check below throws.
		SwitchHarness.peers.add(this);
		send("REGISTER", "", "Password", password);
		if (await("200", 5000) == null) {
			throw new AssertionError(user + " did not register");
		}
	}

	private void receive() {
		byte[] buf = new byte[65536];
		// close() makes the blocked receive throw; the catch swallows that and this check then
		// ends the loop.
		while (!socket.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				// A datagram that fails to parse is dropped silently and the loop goes on.
				Msg m = Msg.parse(p.getData(), p.getLength());
				(m.verb().equals("MEDIA") ? media : inbox).add(m);
			} catch (Exception e) {
				// closed
			}
		}
	}

	/** Sends a request or answer; headers are key, value pairs. Returns its Call-ID. */
	public String send(String first, String body, String... headers) {
		// Headers pair up as key, value; an odd trailing key is ignored. A Call-ID passed by the
		// caller is kept.
		Msg m = new Msg(first, headers).body(body);
		if (!m.headers.containsKey("Call-ID")) {
			m.headers.put("Call-ID", Long.toHexString(random.nextLong()));
		}
		// Always overwritten with this peer's user, since SwitchStub finds the sending account by
		// From.
		m.headers.put("From", user);
		raw(m);
		return m.get("Call-ID");
	}

	public void answer(Msg request, int code, String reason) {
		// The first line becomes code and reason, e.g. "180 Ringing"; SwitchStub relays such
		// replies to the other party by Call-ID alone.
		send(code + " " + reason, "", "Call-ID", request.get("Call-ID"));
	}

	public void sendMedia(String callId, int seq, byte[] payload) {
		// No From or Call-ID header: SwitchStub finds the call from the second word of the first
		// line, e.g. "MEDIA 3f2a 7".
		raw(new Msg("MEDIA " + callId + " " + seq, "Kind", "audio").body(payload));
	}

	private void raw(Msg m) {
		try {
			byte[] d = m.bytes();
			socket.send(new DatagramPacket(d, d.length, switchAddress));
		} catch (Exception e) {
			// A failed send fails the test at the calling line.
			throw new AssertionError(e);
		}
	}

	/** Removes and returns the first received datagram whose first word is verb; null after timeoutMs. */
	public Msg await(final String verb, long timeoutMs) {
		// A one-slot array, because a lambda cannot assign a local; it holds the last poll's
		// result, so it stays null on timeout.
		final Msg[] found = new Msg[1];
		SwitchHarness.idleUntil(() -> (found[0] = take(verb)) != null, timeoutMs);
		return found[0];
	}

	private Msg take(String verb) {
		synchronized (inbox) {
			for (Msg m : inbox) {
				// The verb must match the whole first word, so "200" does not match "2000".
				// Earlier non-matching messages stay queued for later awaits.
				if (m.verb().equals(verb)) {
					// Removing inside the for-each is harmless only because the method returns at
					// once, before the iterator advances.
					inbox.remove(m);
					return m;
				}
			}
		}
		return null;
	}

	@Override
	public void close() {
		socket.close();
	}
}
