/*
 * Shows who is calling on an incoming video call and reports the user's choice to the dialer over
 * the local broadcast bus. Accepting also opens VideoCallFrameActivity with this screen's extras;
 * declining only reports the choice. A RingingScreenReceiver stays registered from onCreate to
 * onDestroy and closes the screen when the dialer reports that the call ended or was refused.
 */
package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/** The ringing screen of an incoming video call: accept opens the video call screen, decline ends the call. */
public class IncomingVideoCallAcitivity extends Activity {
	BroadcastReceiver dialerReceiver = new RingingScreenReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incoming_video_call);
		String number = getIntent().getStringExtra("number");
		// When getContactName gives null, the name field shows the number, so both fields show the
		// same text.
		String name = ContactHelper.getContactName(this, number);
		((TextView) findViewById(R.id.nametview)).setText(name == null ? number : name);
		((TextView) findViewById(R.id.numtview)).setText(number);
		LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver,
				new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
		super.onDestroy();
	}

	public void onClick(View view) {
		Intent in = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		if (view.getId() == R.id.accept_button) {
			in.putExtra("from_call", "accept");
			LocalBroadcastManager.getInstance(this).sendBroadcast(in);
			Intent video = new Intent(this, VideoCallFrameActivity.class);
			// Passes on every extra of the ringing intent, such as number, so the call screen
			// works on the same call.
			video.putExtras(getIntent());
			startActivity(video);
		} else {
			in.putExtra("from_call", "reject");
			LocalBroadcastManager.getInstance(this).sendBroadcast(in);
		}
		finish();
	}
}
