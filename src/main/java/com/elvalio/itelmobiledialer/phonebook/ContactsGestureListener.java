/*
 * Turns a drag on the letter strip into section jumps. Each scroll step copies the finger's
 * current position into ContactsFragment's static touch fields, then asks the fragment to scroll
 * to the section under it.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A drag along the letter strip follows the finger from section to section.
 */
final class ContactsGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ContactsFragment fragment;

	ContactsGestureListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the gesture from its first touch; without that the detector would
		// not go on to report scroll events.
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		ContactsFragment.touchX = e2.getX();
		ContactsFragment.touchY = e2.getY();
		fragment.scrollToTouchedSection();
		return true;
	}
}
