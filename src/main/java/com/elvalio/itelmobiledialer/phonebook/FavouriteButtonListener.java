/*
 * Star button of the activity version of the details screen. It checks whether the contact with
 * the activity's _id is starred, stores the opposite in the contacts provider, and redraws the
 * star.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentValues;
import android.provider.ContactsContract.Contacts;
import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactHelper;

/**
 * Star toggle of ShowDetailsActivity: flips the contact's starred flag.
 */
final class FavouriteButtonListener implements View.OnClickListener {
	final ShowDetailsActivity activity;

	FavouriteButtonListener(ShowDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ContentValues values = new ContentValues();
		// Inverts the current flag: a starred contact becomes 0, an unstarred one becomes 1.
		values.put(Contacts.STARRED, ContactHelper.isFavourite(activity, "" + activity._id) ? 0 : 1);
		activity.getContentResolver().update(Contacts.CONTENT_URI, values, Contacts._ID + "=?",
				new String[] { "" + activity._id });
		// Must come after the update so that the refresh sees the new flag.
		activity.refreshFavouriteState();
	}
}
