/*
 * Shows the callee while an outgoing video call rings, and shows the dialer's status lines as they
 * arrive. The shared RingingScreenReceiver calls onAccepted when the far side accepts and sets
 * statusText on status updates; it finishes the screen when the call ends or is refused. The
 * end-call button reports a reject to the dialer and closes the screen.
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

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/** The ringing screen of an outgoing video call; the far side's answer opens the video call screen. */
public class OutgoingVideoCallerAcitivity extends Activity {
	BroadcastReceiver dialerReceiver = new RingingScreenReceiver(this);
	/**
	 * Set in onCreate. RingingScreenReceiver writes display_status into it, so it is filled only
	 * after onCreate has run.
	 */
	TextView statusText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outgoing_video_call);
		String number = getIntent().getStringExtra("number");
		String name = ContactHelper.getContactName(this, number);
		((TextView) findViewById(R.id.nametview)).setText(name == null ? number : name);
		statusText = (TextView) findViewById(R.id.statustview);
		LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver,
				new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
		super.onDestroy();
	}

	/** endcall_button */
	public void onClick(View view) {
		Intent in = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		in.putExtra("from_call", "reject");
		LocalBroadcastManager.getInstance(this).sendBroadcast(in);
		finish();
	}

	final void onAccepted() {
		Intent video = new Intent(this, VideoCallFrameActivity.class);
		video.putExtras(getIntent());
		// The codec type goes in as a string made from SIPProvider.getVideoCodecType. The incoming
		// screen does not add this extra.
		video.putExtra("codec_type", "" + SIPProvider.getVideoCodecType());
		startActivity(video);
		finish();
	}
}
