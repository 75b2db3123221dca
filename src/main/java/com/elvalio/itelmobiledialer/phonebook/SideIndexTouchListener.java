/*
 * Touch handler of the letter strip. Each event stores its position in ContactsFragment's static
 * touch fields, also records the down point on ACTION_DOWN, scrolls the list to the touched
 * section and forwards the event to the fragment's gesture detector.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

/**
 * A touch on the letter strip jumps to the touched section and shows its letter large until the finger
 * lifts.
 */
final class SideIndexTouchListener implements View.OnTouchListener {
	final ContactsFragment fragment;

	SideIndexTouchListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ContactsFragment.touchX = event.getX();
		ContactsFragment.touchY = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ContactsFragment.touchDownX = event.getX();
			ContactsFragment.touchDownY = event.getY();
		}
		// Scrolling on every event, not only on down, lets the list follow the finger as it moves.
		fragment.scrollToTouchedSection();
		fragment.gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			fragment.scrollText.setVisibility(View.INVISIBLE);
		// Returning true keeps the rest of the gesture coming to this strip.
		return true;
	}
}
