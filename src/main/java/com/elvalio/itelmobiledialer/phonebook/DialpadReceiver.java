/*
 * Receiver tied to one ShowDetailsFragment. Every broadcast it gets, whatever action or extras it
 * carries, makes the fragment re-read and redraw its favourite star.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the details fragment's star on each dial pad broadcast.
 */
final class DialpadReceiver extends BroadcastReceiver {
	final ShowDetailsFragment fragment;

	DialpadReceiver(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		fragment.updateFavButton();
	}
}
