/*
 * Serves both ringing screens from one local broadcast action. The end of a call or a refused
 * answer finishes either screen; only the outgoing screen acts on an accept or a status line.
 */
package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** What the dialer reports to the two ringing screens: the answer (video_accept 1, or 0 when refused), the status, or the end of the call. */
final class RingingScreenReceiver extends BroadcastReceiver {
	final Activity activity;

	RingingScreenReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// This test runs first, so a video_accept of 0 never reaches onAccepted. Any other
		// video_accept value, not only 1, counts as an accept.
		if (intent.hasExtra("call_finish") || "0".equals(intent.getStringExtra("video_accept"))) {
			this.activity.finish();
		} else if (this.activity instanceof OutgoingVideoCallerAcitivity) {
			OutgoingVideoCallerAcitivity outgoing = (OutgoingVideoCallerAcitivity) this.activity;
			if (intent.hasExtra("video_accept")) {
				outgoing.onAccepted();
			} else if (intent.hasExtra("display_status")) {
				outgoing.statusText.setText(intent.getStringExtra("display_status"));
			}
		}
	}
}
