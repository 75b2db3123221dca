/*
 * Listens to the show animation. When it ends, it calls restartHideTimer with the activity's
 * hideTimer and hideTask, so the countdown to hide the bars starts once they are fully in view.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.animation.Animation;

/** Set on the show animations: the 5 s countdown to hide starts once the bars are in. */
final class SlideOutListener implements Animation.AnimationListener {
	final VideoCallFrameActivity activity;

	SlideOutListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		this.activity.restartHideTimer(this.activity.hideTimer, this.activity.hideTask);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
