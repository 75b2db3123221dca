/*
 * Runs the base signup screen, then replaces its status text with a message listing the operator's
 * signup numbers, joined with commas.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.Bundle;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * Signup for operators with signup numbers: the pin comes by SMS (the switch answers with an
 * SMS acknowledgement) and the user types it in.
 */
public class SignupActivityWithSMS extends SignupActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.onCreate must run first, since signupStatus is set only there.
		signupStatus.setText(getString(R.string.signup_sms_numbers,
				TextUtils.join(", ", SIPProvider.getStunInfo().signupNumbers)));
	}
}
