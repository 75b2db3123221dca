/*
 * A press records the offset between the view and the finger. Each move places the view at the
 * finger plus that offset, clamped to the screen size stored in VideoCallFrameActivity.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/** Drags the local camera preview around the screen, kept inside it. */
public class PreviewTouchListener implements View.OnTouchListener {
	final SurfaceView preview;
	private float dx, dy;

	public PreviewTouchListener(Context context, VideoCallFrameActivity activity, SurfaceView preview,
			RelativeLayout parent) {
		this.preview = preview;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// Keeps the point first touched under the finger instead of snapping the view's corner
			// to it.
			dx = preview.getX() - e.getRawX();
			dy = preview.getY() - e.getRawY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			float maxX = (float) VideoCallFrameActivity.screenWidth - preview.getWidth();
			float maxY = (float) VideoCallFrameActivity.screenHeight - preview.getHeight();
			// e.g. a screen width of 1080 and a preview width of 300 keep x within 0..780.
			preview.setX(Math.max(0, Math.min(maxX, e.getRawX() + dx)));
			preview.setY(Math.max(0, Math.min(maxY, e.getRawY() + dy)));
		}
		// Returning true consumes the press, which is what makes the view receive the following
		// move events.
		return true;
	}
}
