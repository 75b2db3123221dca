/*
 * Receiver bound to one ShowDetailsActivity. Any broadcast it receives, whatever its action or
 * extras, makes the activity re-check and redraw its favourite star.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the details screen's star on each dial pad broadcast.
 */
final class FavouriteStateReceiver extends BroadcastReceiver {
	final ShowDetailsActivity activity;

	FavouriteStateReceiver(ShowDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.refreshFavouriteState();
	}
}
