/*
 * Starts the hide animations of the control and duration bars.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.View;

/** Slides the control bars away; SlideInListener makes them INVISIBLE at the end. */
final class HideControlsRunnable implements Runnable {
	final VideoCallFrameActivity activity;

	HideControlsRunnable(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		// Only visible controls are animated, so repeated posts do not restart the slide.
		if (this.activity.controlsLayout.getVisibility() == View.VISIBLE) {
			this.activity.controlsLayout.startAnimation(this.activity.buttonsSlideDownAnim);
			this.activity.durationLayout.startAnimation(this.activity.durationSlideUpAnim);
		}
	}
}
