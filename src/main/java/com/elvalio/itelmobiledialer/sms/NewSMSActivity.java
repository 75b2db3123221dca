/*
 * Screen for writing an SMS that is sent through the dialer service rather than the device's own
 * SMS app. onClick puts recipient and text on the local bus as a two-element "sendsms" array, and
 * SmsResultReceiver, registered for the screen's lifetime, writes the switch's answer into the
 * status line. Registration in onCreate and unregistration in onDestroy must stay paired, or the
 * receiver outlives the activity.
 */
package com.elvalio.itelmobiledialer.sms;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * Writes an SMS that the operator sends ("sendsms" to the service). The switch's answer comes back
 * as local "com.elvalio.itelmobiledialer.smsintent" with int "sms_result" (200 = sent).
 */
public class NewSMSActivity extends Activity {
	EditText toInput;
	EditText textInput;
	TextView statusText;
	private final SmsResultReceiver resultReceiver = new SmsResultReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_sms);
		toInput = (EditText) findViewById(R.id.newsms_to);
		textInput = (EditText) findViewById(R.id.newsms_text);
		statusText = (TextView) findViewById(R.id.newsms_status);
		// Prefills the recipient from the "to1" extra; without that extra the field stays empty.
		toInput.setText(getIntent().getStringExtra("to1"));
		// The receiver is registered before any send can happen, so no result is missed.
		LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.smsintent"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
		super.onDestroy();
	}

	public void onClick(View view) {
		String text = textInput.getText().toString();
		// Whitespace-only text counts as empty and is never sent; the recipient is not checked
		// here.
		if (text.trim().length() == 0) {
			statusText.setText(R.string.newsms_empty_text);
			return;
		}
		// Shows "sending" before broadcasting, so a quick result can only overwrite it, never the
		// other way round.
		statusText.setText(R.string.newsms_sending);
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// Order matters: index 0 is the recipient and index 1 is the text.
		intent.putExtra("sendsms", new String[] { toInput.getText().toString(), text });
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
