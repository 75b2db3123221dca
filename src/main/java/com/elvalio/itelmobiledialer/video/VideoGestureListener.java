/*
 * Turns taps on the video into toggleControls calls. onDown returns true so the GestureDetector
 * keeps following the gesture; without that, a single tap would never be confirmed.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** A tap shows the controls (or restarts their hide countdown). */
final class VideoGestureListener extends GestureDetector.SimpleOnGestureListener {
	final VideoCallFrameActivity activity;

	VideoGestureListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent e) {
		this.activity.toggleControls();
		return true;
	}
}
