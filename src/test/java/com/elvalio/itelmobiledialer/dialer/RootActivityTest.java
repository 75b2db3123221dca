/*
 * Drives RootActivity and the dial pad through Robolectric against SwitchHarness. The launcher
 * intent must open the tabbed root and start DialerService. Stored credentials without an operator
 * code must raise a dialog whose answer is saved. A registered account must fill the pad's status,
 * balance, operator lines and action buttons.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.testsupport.SwitchHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elvalio.itelmobiledialer.StartApp;
import com.elvalio.itelmobiledialer.testsupport.SwitchHarness;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest extends DialerTestBase {

	@Test
	public void launcherShowsTabs() throws Exception {
		Intent launch = StartApp.launcherIntent();
		// The activity class is taken from the launcher intent's component and then cast, so the
		// test follows whatever StartApp names.
		RootActivity root = (RootActivity) Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		String[] tabs = { "Dial pad ITelMobileDialerGUI", "Phone book PhoneBookContainerActivity", "Chats IMSFragmentActivity" };
		// Tabs are clicked from last to first, and each time the tab's label plus the simple name
		// of the embedded current activity must equal `tabs[i]`.
		for (int i = 2; i >= 0; i--) {
			root.tabViews[i].performClick();
			assertEquals(tabs[i], text(root.tabViews[i]) + " " + root.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName());
		}
		// Setting up the root must also have started a service whose class name ends in
		// DialerService.
		assertTrue(shadowOf(app).getNextStartedService().getComponent().getClassName().endsWith(".DialerService"));
	}

	@Test
	public void getOperatorAsksForTheCode() throws Exception {
		StartApp.launcherIntent();
		SwitchHarness.start("1001:pw");
		// Username and password are stored but no op_code, and the test then waits for the root's
		// operatorDialog to appear once the service runs.
		SwitchHarness.prefs().putString("username", "1001").putString("password", "pw").commit();
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		SwitchHarness.startService();
		await(() -> root.operatorDialog != null, "dialog");
		root.opCodeField.setText("100");
		// -1 is DialogInterface.BUTTON_POSITIVE. Confirming "100" must lead to registration and to
		// op_code "100" in the MobileDialer preferences.
		root.operatorDialog.getButton(-1).performClick();
		SwitchHarness.awaitRegistered();
		assertEquals("100", app.getSharedPreferences("MobileDialer", 0).getString("op_code", ""));
	}

	@Test
	public void dialPadDisplayAndEntries() throws Exception {
		// The account's third field is the balance that the pad must show as 5.00, and operator
		// 100 is given the name Acme.
		SwitchHarness.start("1001:pw:5.00").operator("100").put("Operator-Name", "Acme");
		SwitchHarness.login("1001", "pw");
		ITelMobileDialerGUI pad = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();
		SwitchHarness.startService();
		// The info line follows the balance in the same REGISTER answer
		await(() -> text(pad.balanceView).endsWith(" 5.00") && text(pad.infoView).equals("1001"), "balance and info");
		// The expected website is read from the harness's operator record, so the assertion does
		// not fix its value.
		assertEquals("Registered 1001 Acme " + SwitchHarness.stub.operator("100").get("Operator-Website"),
				text(pad.statusView) + " " + text(pad.infoView) + " " + text(pad.operatorNameView) + " " + text(pad.operatorWebsiteView));
		// The static statusText and infoText must hold the same strings the views show.
		assertEquals(text(pad.statusView) + text(pad.infoView), ITelMobileDialerGUI.statusText + ITelMobileDialerGUI.infoText);
		assertEquals(R.drawable.active, shadowOf(pad.registrationImage.getDrawable()).getCreatedFromResId());
		// Changing the harness balance and pressing the balance button must bring 7.50 into the
		// view, so the button fetches the balance again.
		SwitchHarness.stub.accounts.get("1001").balance = "7.50";
		pad.findViewById(R.id.balance_button).performClick();
		await(() -> text(pad.balanceView).endsWith(" 7.50"), "refresh");
		pad.findViewById(R.id.topup_button).performClick();
		// Peeking waits without consuming, leaving the top-up intent for the get below, whose data
		// path must be /topup.
		await(() -> shadowOf(app).peekNextStartedActivity() != null, "top-up");
		assertEquals("/topup", shadowOf(app).getNextStartedActivity().getData().getPath());
		pad.findViewById(R.id.money_button).performClick();
		assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getClassName().endsWith(".MoneyTransferActivity"));
	}
}
