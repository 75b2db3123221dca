/*
 * Listens to the hide animation. When it ends, the controls and duration bars are made INVISIBLE,
 * so they stay hidden after the animation is over.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.View;
import android.view.animation.Animation;

/** Set on the hide animations: the bars stay hidden once they have slid away. */
final class SlideInListener implements Animation.AnimationListener {
	final VideoCallFrameActivity activity;

	SlideInListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		this.activity.controlsLayout.setVisibility(View.INVISIBLE);
		this.activity.durationLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
