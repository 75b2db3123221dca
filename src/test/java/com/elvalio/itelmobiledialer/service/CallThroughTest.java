/*
 * Checks how DialerService chooses between a VoIP call and a call-through over the native dialer,
 * with the switch and service from SwitchBase. callThroughOn sets operator 100's Callthrough flag
 * and Access-Number before start, so the service reads them when it registers, and network() sets
 * the active network to wifi, mobile or none. The static flags DialerService.canDial and
 * callThrough carry call-through state between makeCall, the call-log observer, the phone-state
 * listener and the outgoing-call receiver; SwitchBase resets them after each test.
 */
package com.elvalio.itelmobiledialer.service;

import static com.elvalio.itelmobiledialer.testsupport.SwitchHarness.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CallThroughTest extends SwitchBase {

	void callThroughOn() throws Exception {
		sw.operator("100").put("Callthrough", "1");
		sw.operator("100").put("Access-Number", "5550100");
		start(null);
	}

	void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type means no active network at all.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void callThroughDialsTheAccessNumberAndFixesTheCallLog() throws Exception {
		callThroughOn();
		RoboCursor log = new RoboCursor();
		log.setColumnNames(Arrays.asList(CallLog.Calls._ID, CallLog.Calls.NUMBER));
		// A call-log row with id 7 whose number is the access number, a comma, then the
		// destination, as the native dialer records a call-through.
		log.setResults(new Object[][] { { "7", "5550100,1002" } });
		ShadowContentResolver resolver = shadowOf(app.getContentResolver());
		resolver.setCursor(CallLog.Calls.CONTENT_URI, log);
		// With no network the call must go through the access number.
		network(-1);
		service.makeCall("1002", 0);
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.elvalio.itelmobiledialer.outgoingcall".equals(i.getAction())));
		Intent dial = nextActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		// The dialed uri is the access number, a comma, then the number asked for.
		assertEquals("tel:5550100,1002", dial.getDataString());
		// canDial stays false while the call-through runs.
		assertFalse(DialerService.canDial);
		// A call-log change makes the service rewrite row 7 so its number is just the destination,
		// 1002.
		app.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
		await(() -> resolver.getUpdateStatements().size() == 1);
		assertEquals("1002", resolver.getUpdateStatements().get(0).getContentValues().getAsString(CallLog.Calls.NUMBER));
		assertArrayEquals(new String[] { "7" }, resolver.getUpdateStatements().get(0).getSelectionArgs());
		// An idle call state ends the call-through: canDial is set back and callThrough cleared.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(DialerService.canDial);
		assertFalse(DialerService.callThrough);
	}

	@Test
	public void makeCallChoosesVoipOrCallThrough() throws Exception {
		callThroughOn();
		network(ConnectivityManager.TYPE_WIFI);
		service.makeCall("1002", 0);
		Intent screen = nextActivity();
		assertEquals(CallFrameGUIActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals("outgoing", screen.getStringExtra("from_dialer"));
		// callState is reset after each VoIP call, before the next makeCall.
		SIPProvider.callState = 0;
		// This wifion choice sends calls on wifi through the access number instead of VoIP.
		service.prefs.edit().putInt("wifion", R.id.wifi_on_call_through).commit();
		service.makeCall("1003", 0);
		assertEquals(Intent.ACTION_CALL, nextActivity().getAction());
		// On mobile data the call goes over VoIP again despite the wifi preference.
		network(ConnectivityManager.TYPE_MOBILE);
		service.makeCall("1004", 0);
		assertEquals(CallFrameGUIActivity.class.getName(), nextActivity().getComponent().getClassName());
		SIPProvider.callState = 0;
		// Unregistered, the service falls back to call-through: access number, comma, 1005.
		SIPProvider.registered = false;
		service.makeCall("1005", 0);
		assertEquals("tel:5550100,1005", nextActivity().getDataString());
	}

	@Test
	public void nativeCallsPassForTheCallThroughAndWaitWhileItRuns() throws Exception {
		start(null);
		// Sets up a call-through already in progress.
		DialerService.callThrough = true;
		DialerService.canDial = false;
		// The access number passes unchanged, other numbers get null result data while canDial is
		// false, and pass once it is true.
		assertEquals("5550100", dialNatively("5550100"));
		assertEquals(null, dialNatively("1002"));
		DialerService.canDial = true;
		assertEquals("1002", dialNatively("1002"));
	}

	String dialNatively(String number) {
		String[] result = new String[1];
		// An ordered broadcast whose final receiver runs after the app's receivers and reads the
		// result data they left.
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				result[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// Delivers the ordered broadcast on the main looper before the result is read.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		return result[0];
	}
}
