/*
 * Copies the service's dial-pad broadcasts onto the dial pad tab's views. Each extra is handled on
 * its own, so one intent may carry several updates.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Shows each dial-pad update of the service ("com.elvalio.dialer.dialpad_intent_filter").
 */
final class DialpadReceiver extends BroadcastReceiver {
	/**
	 * Prefix shared by most extra keys; rate_duration is read without it.
	 */
	private static final String KEY = "com.elvalio.itelmobiledialer.message.";
	final ITelMobileDialerGUI activity;

	DialpadReceiver(ITelMobileDialerGUI activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra(KEY + "update_display_status")) {
			// Status and info are saved in the static fields as well as shown in the views, so a
			// dial pad created later starts from the latest text in its onCreate.
			ITelMobileDialerGUI.statusText = intent.getStringExtra(KEY + "update_display_status");
			activity.statusView.setText(ITelMobileDialerGUI.statusText);
		}
		if (intent.hasExtra(KEY + "update_info")) {
			ITelMobileDialerGUI.infoText = intent.getStringExtra(KEY + "update_info");
			activity.infoView.setText(ITelMobileDialerGUI.infoText);
		}
		if (intent.hasExtra(KEY + "update_balance")) {
			activity.balanceView.setText(intent.getStringExtra(KEY + "update_balance"));
		}
		if (intent.hasExtra(KEY + "update_registration_image")) {
			activity.setRegistrationImage(intent.getBooleanExtra(KEY + "update_registration_image", false));
		}
		if (intent.hasExtra(KEY + "update_number")) {
			activity.numberField.setText(intent.getStringExtra(KEY + "update_number"));
		}
		if (intent.hasExtra(KEY + "update_operator_website")) {
			// Only the presence of this extra matters; the website text comes from the STUN info,
			// not from the intent.
			activity.operatorWebsiteView.setText(SIPProvider.getStunInfo().operatorWebsite);
		}
		if (intent.hasExtra(KEY + "reset_text")) {
			// reset_text is checked before rate_duration, so an intent carrying both ends with the
			// rate shown.
			activity.rateView.setText("");
		}
		if (intent.hasExtra("rate_duration")) {
			activity.rateView.setText(intent.getStringExtra("rate_duration"));
		}
	}
}
