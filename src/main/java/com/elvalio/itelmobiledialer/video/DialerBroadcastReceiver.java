/*
 * Receiver for broadcasts from the dialer service during a video call. It updates the duration
 * label, or ends the screen when the call finishes.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class DialerBroadcastReceiver extends BroadcastReceiver {
	final VideoCallFrameActivity activity;

	DialerBroadcastReceiver(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A duration update is checked first; an intent that also carries call_finish then takes
		// only this branch.
		if (intent.hasExtra("display_duration")) {
			this.activity.timerView.setText(intent.getStringExtra("display_duration"));
		} else if (intent.hasExtra("call_finish")) {
			if (this.activity.mediaController != null) {
				// Stops incoming media before the teardown that postAction schedules.
				this.activity.mediaController.stopReceiving();
			}
			this.activity.postAction();
		}
	}
}
