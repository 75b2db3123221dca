/*
 * Tests the signup screen that the DialerService opens when no account is stored. `signup` gives
 * operator 100 the requested Signup-Numbers, binds the service and checks that an empty phone
 * number is refused. It then submits 5550001 and waits for the expected status string. The tests
 * confirm the PIN and expect the screen to close and the pad to register, keep the screen open on
 * a wrong PIN, or get the SMS variant when Signup-Numbers is not empty.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.testsupport.SwitchHarness.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.testsupport.SwitchHarness;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignupTest extends DialerTestBase {

	// With no account the service opens a signup screen; an empty number is refused, 5550001 signs up
	private SignupActivity signup(String signupNumbers, int answer) throws Exception {
		SwitchHarness.start().operator("100").put("Signup-Numbers", signupNumbers);
		SwitchHarness.prefs().putString("op_code", "100").commit();
		DialerService service = SwitchHarness.startService();
		// Binding the DialerService component returns this started service's own binder, so the
		// signup screen talks to that instance.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DialerService.class), service.onBind(null));
		SignupActivity a = next(SignupActivity.class);
		a.findViewById(R.id.signup_button).performClick();
		assertEquals(a.getString(R.string.enter_phone_number), a.phoneField.getError().toString());
		a.phoneField.setText("5550001");
		a.findViewById(R.id.signup_button).performClick();
		await(() -> text(a.signupStatus).equals(a.getString(answer)), "answer");
		// Exactly one account must exist, so the refused empty-number click created none.
		assertEquals(1, SwitchHarness.stub.accounts.size());
		return a;
	}

	@Test
	public void signsUpAndRegisters() throws Exception {
		SignupActivity a = signup("", R.string.pin_received);
		// The pad is built before confirming so its status can be watched turning to Registered
		// afterwards.
		ITelMobileDialerGUI pad = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();
		String pin = SwitchHarness.stub.accounts.get("5550001").pin;
		// The PIN field must already hold the harness account's PIN, and that PIN is later stored
		// as the password.
		assertEquals(pin, text(a.pinField));
		a.findViewById(R.id.confirm_button).performClick();
		awaitClosed(a);
		await(() -> text(pad.statusView).equals("Registered"), "registered");
		assertEquals(pin, app.getSharedPreferences("MobileDialer", 0).getString("password", ""));
	}

	@Test
	public void wrongPinStays() throws Exception {
		SignupActivity a = signup("", R.string.pin_received);
		a.pinField.setText("x");
		a.findViewById(R.id.confirm_button).performClick();
		await(() -> text(a.signupStatus).equals(a.getString(R.string.signup_failed)), "failure");
		assertFalse(a.isFinishing());
	}

	@Test
	public void smsVariant() throws Exception {
		// A non-empty Signup-Numbers must start SignupActivityWithSMS; `next` builds that subclass
		// because it loads the started class by name.
		SignupActivity a = signup("5000", R.string.sms_ack);
		assertEquals(SignupActivityWithSMS.class, a.getClass());
		// The PIN is the third field of the first logged SMS with its first four characters
		// dropped.
		a.pinField.setText(SwitchHarness.stub.smsLog.get(0)[2].substring(4));
		a.findViewById(R.id.confirm_button).performClick();
		awaitClosed(a);
	}
}
