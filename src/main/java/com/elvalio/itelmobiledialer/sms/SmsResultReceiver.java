package com.elvalio.itelmobiledialer.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * Maps the "sms_result" broadcast onto NewSMSActivity's status line and clears the text only on
 * success, so a failed message can be resent. LocalBroadcastManager delivers on the main thread,
 * so touching the views here is allowed.
 */
final class SmsResultReceiver extends BroadcastReceiver {
	private final NewSMSActivity activity;

	SmsResultReceiver(NewSMSActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra reads as 0 and so counts as failed.
		boolean sent = intent.getIntExtra("sms_result", 0) == 200;
		activity.statusText.setText(sent ? R.string.newsms_sent : R.string.newsms_failed);
		if (sent) {
			activity.textInput.setText("");
		}
	}
}
