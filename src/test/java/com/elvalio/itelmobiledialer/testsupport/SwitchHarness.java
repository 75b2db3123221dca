/*
 * Drives DialerService under Robolectric against an in-process SwitchStub on loopback ports.
 * start() creates the switch and writes its address into the "MobileDialer" preferences, and
 * login() adds the credentials; both must run before startService(), whose onCreate reads them.
 * stub, controller and peers are static, shared with Peer and the tests. idleUntil is the single
 * wait loop: it pumps the main looper and sleeps in real time so the socket threads progress, and
 * await and Peer.await build on it. stop() undoes everything in the order the service's threads
 * need.
 */
package com.elvalio.itelmobiledialer.testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubs.SwitchStub;

/**
 * Runs the app against the switch stand-in (stubs/SwitchStub) on 127.0.0.1, under Robolectric.
 * <pre>
 * SwitchStub stub = SwitchHarness.start("1001:pw:5.00", "1002:pw2"); // stub on free ports, accounts user:password[:balance]
 * SwitchHarness.login("1001", "pw");       // prefs "MobileDialer": op_code 100, username, password, stun_host/stun_port
 * DialerService service = SwitchHarness.startService(); // onCreate + onStartCommand (registers by itself)
 * SwitchHarness.awaitRegistered();         // idles the main looper until SIPProvider.registered (5 s)
 * Peer bob = new Peer(stub, "1002", "pw2"); // the other party, played by the test (see Peer)
 * SwitchHarness.await(() -> ..., "what");  // idle the main looper until a condition holds, else fail
 * &#64;After: SwitchHarness.stop();             // service destroyed, provider closed, SIPProvider statics reset, peers and stub stopped
 * </pre>
 * stub.operator("100") holds the STUN answer's settings (Voip, Im, Video, File-Transfer, Presence, Signup-Numbers,
 * Sms-Port ...): change them before the service starts; stub.operator("200") adds another code.
 * stub.accounts (password, balance, status, picHash, registers), stub.smsLog ({from, to, text}) show the stub's state.
 * SIPProvider.current is the running provider (its public methods place calls, send messages ...);
 * SIPProvider.keepAliveMs sets the re-REGISTER interval for providers started after it.
 */
public final class SwitchHarness {
	/**
	 * Set by start() and cleared by stop(), so each test must call start() again.
	 */
	public static SwitchStub stub;
	public static ServiceController<DialerService> controller;
	/**
	 * Filled by Peer's constructor and emptied by stop(); it is not synchronized, so peers must be
	 * created on the test thread.
	 */
	static final List<Peer> peers = new ArrayList<Peer>();

	private SwitchHarness() {
	}

	/** Starts a stub with accounts "user:password[:balance]" and points prefs stun_host/stun_port at it. */
	public static SwitchStub start(String... accounts) throws Exception {
		// Port 0 makes SwitchStub bind a free port, which stun_port below then points to.
		stub = new SwitchStub(0);
		for (String a : accounts) {
			// "1001:pw:5.00" gives user 1001, password pw, balance 5.00; "1002:pw2" gets balance
			// "0.00". A password containing ':' would be cut short.
			String[] p = a.split(":");
			stub.account(p[0], p[1], p.length > 2 ? p[2] : "0.00");
		}
		// The port is stored as a string; commit() writes synchronously, so the service sees it as
		// soon as it starts.
		prefs().putString("stun_host", "127.0.0.1").putString("stun_port", "" + stub.port()).commit();
		return stub;
	}

	/** Stores op code "100" and the credentials. */
	public static void login(String user, String password) {
		// "100" is the operator code SwitchStub's constructor creates, so its STUN answer is
		// found.
		prefs().putString("op_code", "100").putString("username", user).putString("password", password).commit();
	}

	/**
	 * Returns a fresh editor on every call; nothing is stored until the caller commits.
	 */
	public static android.content.SharedPreferences.Editor prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit();
	}

	/** Creates and starts DialerService (its onCreate runs checkAndRegister). */
	public static DialerService startService() {
		// startCommand(0, 1) passes flags 0 and start id 1; the controller is kept so stop() can
		// destroy the service.
		controller = Robolectric.buildService(DialerService.class).create().startCommand(0, 1);
		return controller.get();
	}

	public static void awaitRegistered() {
		// SIPProvider.registered is a static flag, which stop() resets to false for the next test.
		await(() -> SIPProvider.registered, "registered with the switch");
	}

	public static void await(BooleanSupplier cond) {
		await(cond, "condition");
	}

	/** Idles the main looper until cond holds or 5 s pass; fails with what. */
	public static void await(BooleanSupplier cond, String what) {
		assertTrue("timed out waiting: " + what, idleUntil(cond, 5000));
	}

	/** Idles the main looper (and gives the threads time) until cond holds; false after timeoutMs. */
	public static boolean idleUntil(BooleanSupplier cond, long timeoutMs) {
		// The deadline uses the wall clock, not Robolectric's clock, because the app's network
		// threads and SwitchStub run in real time.
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Queued main-looper work runs before each test of cond, so cond sees effects that the
			// socket threads posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return true;
			}
			// The time is checked only after cond, so even with timeoutMs 0 cond is tested at
			// least once.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as if it had timed out.
				return false;
			}
		}
	}

	/** Lets the app and the stub work for ms while the main looper runs. */
	public static void idleFor(long ms) {
		// The condition is never true, so this always runs the full ms; the false result is
		// ignored.
		idleUntil(() -> false, ms);
	}

	public static void stop() {
		// Peers are closed first, which ends their receiver threads.
		for (Peer p : peers) {
			p.close();
		}
		peers.clear();
		if (controller != null) {
			try {
				controller.destroy();
			} catch (RuntimeException e) {
				// a half-built service may not tear down cleanly
			}
			controller = null;
		}
		// The stopped service's CleanupThread closes SIPProvider.socket: let it finish before the next test opens one.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matches every live thread by simple class name and waits up to 2 s for each; an
			// interrupt stops waiting for the rest.
			if (t.getClass().getSimpleName().equals("CleanupThread")) {
				try {
					t.join(2000);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		// Closed again here even after the CleanupThread joins, since a join that timed out leaves
		// the provider and socket open.
		SIPProvider p = SIPProvider.current;
		if (p != null) {
			p.close();
		}
		if (SIPProvider.socket != null) {
			SIPProvider.socket.close();
			SIPProvider.socket = null;
		}
		// These statics outlive the service, so they go back to defaults: unregistered, no call,
		// READY.
		SIPProvider.registered = false;
		SIPProvider.published = false;
		SIPProvider.callInProgress = false;
		SIPProvider.callState = CallState.READY;
		// Tests may shorten the re-REGISTER interval; it only affects providers started later, so
		// it is restored to 30000 ms here.
		SIPProvider.keepAliveMs = 30000;
		if (stub != null) {
			// Closes the switch's UDP, SMS and HTTP ports; the next start() binds fresh free
			// ports.
			stub.stop();
			stub = null;
		}
	}
}
