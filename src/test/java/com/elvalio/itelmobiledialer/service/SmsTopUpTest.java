/*
 * Tests the SMS screen and the top-up page against the switch from SwitchBase. gui() sends a local
 * broadcast with the dialer-GUI action and one extra, the same action the phone book screens send,
 * to ask the service to open a screen. The SMS screen reports each send through newsms_status, and
 * the switch logs what it was asked to send in smsLog.
 */
package com.elvalio.itelmobiledialer.service;

import static com.elvalio.itelmobiledialer.testsupport.SwitchHarness.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.sms.NewSMSActivity;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class SmsTopUpTest extends SwitchBase {

	void gui(String key, Object value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// String arrays are put as arrays; any other value is cast to String, so other types throw
		// ClassCastException.
		if (value instanceof String[]) {
			intent.putExtra(key, (String[]) value);
		} else {
			intent.putExtra(key, (String) value);
		}
		LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
	}

	@Test
	public void smsIsWrittenOnTheScreenAndSentByTheOperator() throws Exception {
		start(null);
		gui("startsms", "1002");
		Intent open = nextActivity();
		// startsms opens NewSMSActivity with the number already in the To field.
		assertEquals(NewSMSActivity.class.getName(), open.getComponent().getClassName());
		NewSMSActivity screen = Robolectric.buildActivity(NewSMSActivity.class, open).setup().get();
		TextView to = screen.findViewById(R.id.newsms_to), status = screen.findViewById(R.id.newsms_status);
		assertEquals("1002", to.getText().toString());
		screen.findViewById(R.id.newsms_send).performClick();
		// An empty text is refused on the screen.
		assertEquals(app.getString(R.string.newsms_empty_text), status.getText().toString());
		to.setText("1003");
		((TextView) screen.findViewById(R.id.newsms_text)).setText("hello");
		screen.findViewById(R.id.newsms_send).performClick();
		await(() -> app.getString(R.string.newsms_sent).equals(status.getText().toString()));
		// The switch logs sender 1001, recipient 1003 and the text.
		assertArrayEquals(new String[] { "1001", "1003", "hello" }, sw.smsLog.get(0));
		// An empty recipient ends in the failed status.
		to.setText("");
		((TextView) screen.findViewById(R.id.newsms_text)).setText("hi");
		screen.findViewById(R.id.newsms_send).performClick();
		await(() -> app.getString(R.string.newsms_failed).equals(status.getText().toString()));
	}

	@Test
	public void smsScreenNeedsRegistrationAndAnSmsServer() throws Exception {
		start(null);
		// With this SMS server address the service shows sms_missing_prompt instead of opening the
		// screen.
		service.sipProvider.smsAddress = new InetSocketAddress("127.0.0.1", 0);
		service.openSmsScreen("1002");
		assertEquals(app.getString(R.string.sms_missing_prompt), ShadowToast.getTextOfLatestToast());
		SIPProvider.registered = false;
		service.openSmsScreen("1002");
		assertEquals(app.getString(R.string.dialer_not_registered), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void topUpOpensTheOperatorsPageForTheUser() throws Exception {
		start(null);
		gui("opentopup", "");
		Intent view = nextActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		Uri page = view.getData();
		// The page is served on the switch stub's HTTP port and includes the account number and
		// its balance 5.00.
		assertEquals(sw.httpPort(), page.getPort());
		// The "\\A" delimiter makes the Scanner read the whole response as one token.
		String html = new Scanner(new URL(page.toString()).openStream()).useDelimiter("\\A").next();
		assertTrue(html.contains("1001"));
		assertTrue(html.contains("5.00"));
	}
}
