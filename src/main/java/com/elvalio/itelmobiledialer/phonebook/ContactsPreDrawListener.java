/*
 * Pre-draw listener of the contacts window: onPreDraw returns true, which lets the pending draw go
 * ahead, where false would cancel that frame.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.ViewTreeObserver;

/**
 * Pre-draw hook of the contacts window; it lets every frame draw.
 */
final class ContactsPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final ContactsFragment fragment;

	ContactsPreDrawListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onPreDraw() {
		return true;
	}
}
