package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.testsupport.SwitchHarness;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SwitchStub;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private SwitchStub stub;

	@After
	public void tearDown() {
		SwitchHarness.stop();
	}

	// Starts the service with no account; it opens the signup screen, which signs 5550001 up
	private SignupActivity signup(String signupNumbers, int expect) throws Exception {
		stub = SwitchHarness.start();
		stub.operator("100").put("Signup-Numbers", signupNumbers);
		SwitchHarness.prefs().putString("op_code", "100").commit();
		DialerService service = SwitchHarness.startService();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DialerService.class), service.onBind(null));
		Intent[] next = new Intent[1];
		SwitchHarness.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, "signup screen");
		SignupActivity a = (SignupActivity) Robolectric.buildActivity(
				Class.forName(next[0].getComponent().getClassName()).asSubclass(SignupActivity.class), next[0]).setup().get();
		a.findViewById(R.id.signup_button).performClick();
		assertNotNull(a.phoneField.getError());
		assertEquals(0, stub.accounts.size());
		a.phoneField.setText("5550001");
		a.findViewById(R.id.signup_button).performClick();
		SwitchHarness.await(() -> a.signupStatus.getText().toString().equals(a.getString(expect)), "signup answer");
		return a;
	}

	@Test
	public void signsUpConfirmsPinAndRegisters() throws Exception {
		SignupActivity a = signup("", R.string.pin_received);
		ITelMobileDialerGUI pad = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();
		String pin = stub.accounts.get("5550001").pin;
		assertEquals(pin, a.pinField.getText().toString());
		a.findViewById(R.id.confirm_button).performClick();
		SwitchHarness.await(a::isFinishing, "screen closed");
		SwitchHarness.await(() -> pad.statusView.getText().toString().equals("Registered"), "registered as 5550001");
		assertEquals(pin, app.getSharedPreferences("MobileDialer", 0).getString("password", ""));
	}

	@Test
	public void wrongPinIsReportedAndScreenStays() throws Exception {
		SignupActivity a = signup("", R.string.pin_received);
		a.pinField.setText("x");
		a.findViewById(R.id.confirm_button).performClick();
		SwitchHarness.await(() -> a.signupStatus.getText().toString().equals(a.getString(R.string.signup_failed)), "failure");
		assertFalse(a.isFinishing());
	}

	@Test
	public void smsVariantShowsAckAndTakesTheSmsPin() throws Exception {
		SignupActivity a = signup("5000", R.string.sms_ack);
		assertEquals(SignupActivityWithSMS.class, a.getClass());
		a.pinField.setText(stub.smsLog.get(0)[2].substring(4));
		a.findViewById(R.id.confirm_button).performClick();
		SwitchHarness.await(a::isFinishing, "screen closed");
		SwitchHarness.awaitRegistered();
	}
}
