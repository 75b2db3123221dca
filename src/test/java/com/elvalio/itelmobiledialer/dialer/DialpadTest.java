package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.testsupport.SwitchHarness;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SwitchStub;

@RunWith(RobolectricTestRunner.class)
public class DialpadTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private SwitchStub stub;
	private ITelMobileDialerGUI pad;

	@Before
	public void setUp() throws Exception {
		stub = SwitchHarness.start("1001:pw:5.00");
		stub.operator("100").put("Operator-Name", "Acme");
		stub.operator("100").put("Operator-Website", "http://acme.test/");
		SwitchHarness.login("1001", "pw");
		pad = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();
		SwitchHarness.startService();
		SwitchHarness.awaitRegistered();
		SwitchHarness.await(() -> pad.balanceView.getText().toString().contains("5.00"), "balance");
	}

	@After
	public void tearDown() {
		SwitchHarness.stop();
	}

	private static String text(android.widget.TextView v) {
		return v.getText().toString();
	}

	@Test
	public void showsRegistrationStatusInfoAndOperator() {
		assertEquals("Registered", text(pad.statusView));
		assertEquals("Registered", ITelMobileDialerGUI.statusText);
		assertEquals(R.drawable.active, shadowOf(pad.registrationImage.getDrawable()).getCreatedFromResId());
		assertEquals("1001", text(pad.infoView));
		assertEquals("1001", ITelMobileDialerGUI.infoText);
		assertEquals("Acme", text(pad.operatorNameView));
		assertEquals("http://acme.test/", text(pad.operatorWebsiteView));
	}

	@Test
	public void balanceTopUpAndMoneyEntries() {
		stub.accounts.get("1001").balance = "7.50";
		pad.findViewById(R.id.balance_button).performClick();
		SwitchHarness.await(() -> text(pad.balanceView).contains("7.50"), "refreshed balance");
		pad.findViewById(R.id.topup_button).performClick();
		Intent[] started = new Intent[1];
		SwitchHarness.await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, "top-up page");
		Intent topUp = started[0];
		assertEquals(Intent.ACTION_VIEW, topUp.getAction());
		assertEquals("/topup", topUp.getData().getPath());
		pad.findViewById(R.id.money_button).performClick();
		assertEquals(MoneyTransferActivity.class.getName(), shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
	}
}
