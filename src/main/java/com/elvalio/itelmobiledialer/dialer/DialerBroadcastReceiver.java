/*
 * Updates the call screen from dialer broadcasts. Each extra is checked on its own, so one intent
 * can carry several updates.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Shows what the dialer reports about the call: status, duration (the first tick switches to the
 * end-call layout and shows the quality bar; every 10th judges the link) and the end of the call.
 */
final class DialerBroadcastReceiver extends BroadcastReceiver {
	final CallFrameGUIActivity activity;

	DialerBroadcastReceiver(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("display_status")) {
			activity.statusText.setText(intent.getStringExtra("display_status"));
		}
		if (intent.hasExtra("display_duration")) {
			activity.timerText.setText(intent.getStringExtra("display_duration"));
			// The bar's visibility works as a first-tick flag: hidden means no duration has been
			// shown yet, so the layout switch runs only once.
			if (activity.qualityBar.getVisibility() != View.VISIBLE) {
				activity.showOutgoingCallLayout();
				activity.qualityBar.setVisibility(View.VISIBLE);
			}
			// sliderLevel counts duration ticks. For example, the tenth tick raises it from 9 to
			// 10, so it is reset and the link quality is judged again.
			if (++activity.sliderLevel >= 10) {
				CallFrameGUIActivity.resetSliderLevel(activity);
				CallFrameGUIActivity.updateLinkQuality(activity);
			}
		}
		if (intent.hasExtra("call_finish")) {
			activity.statusText.setText(intent.getStringExtra("call_finish"));
			activity.hideQualityBar();
		}
	}
}
