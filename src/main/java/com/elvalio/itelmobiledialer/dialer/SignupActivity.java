/*
 * Drives signup through local broadcasts. Button clicks send signup or confirmpin on the dialer
 * GUI action, SignupReceiver shows the answers, and a bound DialerService is kept for the final
 * login. The receiver and the binding are both made in onCreate and undone in onDestroy.
 * dialerService stays null until the connection reports the service.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * Signs a new user up: the phone number goes to the service ("signup"), the pin comes back
 * (pin_received, or by SMS after sms_ack) and is confirmed ("confirmpin"); on success the bound
 * service logs in with the new account.
 */
public class SignupActivity extends Activity {
	EditText phoneField;
	EditText pinField;
	TextView signupStatus;
	DialerService dialerService;
	private final BroadcastReceiver signupReceiver = new SignupReceiver(this);
	private final SignupServiceConnection connection = new SignupServiceConnection(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		phoneField = (EditText) findViewById(R.id.phone_field);
		pinField = (EditText) findViewById(R.id.pin_field);
		signupStatus = (TextView) findViewById(R.id.signup_status);
		LocalBroadcastManager.getInstance(this).registerReceiver(signupReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
		// BIND_AUTO_CREATE creates the service if needed, so the binding works whether or not the
		// service is already running.
		bindService(new Intent(this, DialerService.class), connection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(signupReceiver);
		unbindService(connection);
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.signup_button:
				String phone = phoneField.getText().toString().trim();
				// An empty phone number only sets an error on the field and sends nothing.
				if (phone.length() == 0) {
					phoneField.setError(getString(R.string.enter_phone_number));
					return;
				}
				signupStatus.setText(R.string.please_wait);
				sendDialerCommand("signup", phone);
				break;
			case R.id.confirm_button:
				// The pin is sent as typed, even if empty; no check is made here.
				signupStatus.setText(R.string.please_wait);
				sendDialerCommand("confirmpin", pinField.getText().toString().trim());
				break;
		}
	}

	/**
	 * Same command format as the dial pad: one extra keyed by the command name.
	 */
	final void sendDialerCommand(String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
