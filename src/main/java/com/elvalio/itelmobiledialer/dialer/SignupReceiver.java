/*
 * Matches the requesttype extra and updates the signup screen; an unknown or missing type does
 * nothing.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * The service's signup answers ("requesttype"): pin_received, sms_ack, failed, success.
 */
final class SignupReceiver extends BroadcastReceiver {
	final SignupActivity activity;

	SignupReceiver(SignupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String type = intent.getStringExtra("requesttype");
		if ("pin_received".equals(type)) {
			activity.signupStatus.setText(R.string.pin_received);
			// The pin is read from the TEMP_PIN preference, not from the intent; when that value
			// is absent, the field is left empty.
			activity.pinField.setText(activity.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE)
					.getString("TEMP_PIN", ""));
		} else if ("sms_ack".equals(type)) {
			activity.signupStatus.setText(R.string.sms_ack);
		} else if ("failed".equals(type)) {
			activity.signupStatus.setText(R.string.signup_failed);
		} else if ("success".equals(type)) {
			// If the service is not bound yet, the login is skipped, but success is still reported
			// and the screen closes.
			if (activity.dialerService != null) {
				activity.dialerService.postLoginTask();
			}
			Toast.makeText(activity, R.string.signup_success, Toast.LENGTH_LONG).show();
			activity.finish();
		}
	}
}
