/*
 * Writes the operator name and website from a broadcast onto the dial pad tab's views.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The operator's name and website as the service sends them on "splash_intent".
 */
final class OperatorInfoReceiver extends BroadcastReceiver {
	final ITelMobileDialerGUI activity;

	OperatorInfoReceiver(ITelMobileDialerGUI activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra leaves the current text as it is, so one intent may update just one of
		// the two.
		if (intent.getStringExtra("operator_name") != null) {
			activity.operatorNameView.setText(intent.getStringExtra("operator_name"));
		}
		if (intent.getStringExtra("operator_website") != null) {
			activity.operatorWebsiteView.setText(intent.getStringExtra("operator_website"));
		}
	}
}
