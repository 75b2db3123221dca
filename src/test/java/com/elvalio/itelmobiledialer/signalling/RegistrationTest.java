/*
 * Tests registration against the switch stub without SwitchBase, watching the status and balance
 * texts the app broadcasts on the dialpad action. The receiver records each of the two PREFIX
 * extras as key=value in arrival order into a CopyOnWriteArrayList, which await reads while
 * entries are still being added. Each test stores a login, starts the service through
 * SwitchHarness and waits for a status; tearDown stops the switch.
 */
package com.elvalio.itelmobiledialer.signalling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.testsupport.SwitchHarness;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SwitchStub;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	private static final String PREFIX = "com.elvalio.itelmobiledialer.message.";
	private final List<String> shown = new CopyOnWriteArrayList<String>();
	private SwitchStub stub;

	@Before
	public void setUp() throws Exception {
		stub = SwitchHarness.start("1001:pw:5.00");
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				for (String key : new String[] { "update_display_status", "update_balance" }) {
					if (intent.hasExtra(PREFIX + key)) {
						// Entries read like "update_balance=Balance: 5.00", which is what the
						// assertions compare.
						shown.add(key + "=" + intent.getStringExtra(PREFIX + key));
					}
				}
			}
		}, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
	}

	@After
	public void tearDown() {
		SwitchHarness.stop();
	}

	@Test
	public void registersThroughStunKeepsAliveAndRefreshesBalance() throws Exception {
		SwitchHarness.login("1001", "pw");
		// A 200 ms keep-alive makes re-REGISTERs arrive quickly.
		SIPProvider.keepAliveMs = 200;
		SwitchHarness.startService();
		SwitchHarness.awaitRegistered();
		// The switch port found at registration is saved as switch_port in the MobileDialer
		// preferences.
		assertEquals("" + stub.port(), RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0)
				.getString("switch_port", ""));
		// "Registering…" must be the first status shown and "Registered" must follow.
		assertTrue(shown.toString(), shown.indexOf("update_display_status=Registering…") == 0
				&& shown.contains("update_display_status=Registered"));
		assertTrue(shown.toString(), shown.contains("update_balance=Balance: 5.00"));
		// Three REGISTERs means the first one plus at least two keep-alives.
		SwitchHarness.await(() -> stub.accounts.get("1001").registers >= 3, "keep-alive re-REGISTER");

		// The switch's balance changes and a refreshbalance request must bring the new value to
		// the screen.
		stub.accounts.get("1001").balance = "7.25";
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
				new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("refreshbalance", ""));
		SwitchHarness.await(() -> shown.contains("update_balance=Balance: 7.25"), "new balance shown");
	}

	@Test
	public void wrongPasswordShowsInvalidLogin() {
		SwitchHarness.login("1001", "nope");
		SwitchHarness.startService();
		SwitchHarness.await(() -> shown.contains("update_display_status=Invalid login"), "status 7");
		assertTrue(!SIPProvider.registered);
	}

	@Test
	public void unknownOperatorCodeShowsInvalidCode() {
		SwitchHarness.login("1001", "pw");
		// The switch does not know operator code 999, so "Invalid code" is shown and no REGISTER
		// is ever sent.
		SwitchHarness.prefs().putString("op_code", "999").commit();
		SwitchHarness.startService();
		SwitchHarness.await(() -> shown.contains("update_display_status=Invalid code"), "status 5");
		assertEquals(0, stub.accounts.get("1001").registers);
		// top-up with no switch address from STUN opens nothing (it threw on the main thread)
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(
				new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("opentopup", ""));
		// Gives the top-up request 100 ms to act before checking that no activity was started.
		SwitchHarness.idleFor(100);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
