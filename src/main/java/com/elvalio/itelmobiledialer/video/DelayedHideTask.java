/*
 * Timer task for hiding the controls; run hands the work to the main thread.
 */
package com.elvalio.itelmobiledialer.video;

import java.util.TimerTask;

/** Hides the controls again 5 s after they were last shown or tapped. */
final class DelayedHideTask extends TimerTask {
	final VideoCallFrameActivity activity;

	DelayedHideTask(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Timer tasks run on the timer's own thread, and views may only be changed on the main
		// thread.
		this.activity.mainHandler.post(new HideControlsRunnable(this.activity));
	}
}
