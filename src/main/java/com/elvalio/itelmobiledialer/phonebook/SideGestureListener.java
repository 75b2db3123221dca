/*
 * Gesture listener for the side index that overrides nothing, so every callback keeps
 * SimpleOnGestureListener's default result of false.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;

/**
 * Gesture listener of the side index; it reacts to nothing.
 */
final class SideGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ContactsFragment fragment;

	SideGestureListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}
}
