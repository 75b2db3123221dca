/*
 * Ends the video call when the video has failed. Any non-empty video_crashed text is shown as a
 * long toast, and then the activity's releaseWifiLock and rejectCall run, in that order.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

final class KillVideoReceiver extends BroadcastReceiver {
	final VideoCallFrameActivity activity;

	KillVideoReceiver(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String msg = intent.getStringExtra("video_crashed");
		if (msg != null && msg.length() > 0) {
			Toast.makeText(this.activity, msg, Toast.LENGTH_LONG).show();
		}
		this.activity.releaseWifiLock();
		this.activity.rejectCall();
	}
}
