/*
 * A timer task for the first hide of the controls. It posts a HideControlsRunnable to the
 * activity's mainHandler, so the bars are hidden on the UI thread and not on the timer's thread.
 */
package com.elvalio.itelmobiledialer.video;

import java.util.TimerTask;

/** The first auto-hide, 5 s after the screen opens. */
final class InitialHideTask extends TimerTask {
	final VideoCallFrameActivity activity;

	InitialHideTask(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.mainHandler.post(new HideControlsRunnable(this.activity));
	}
}
