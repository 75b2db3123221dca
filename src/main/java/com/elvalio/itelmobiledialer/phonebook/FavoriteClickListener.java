/*
 * Star button of the details fragment. It reads the contact's current starred state, writes the
 * opposite to the contacts provider, then redraws the button.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.ContentValues;
import android.provider.ContactsContract.Contacts;
import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactHelper;

/**
 * Star toggle of ShowDetailsFragment: flips the contact's starred flag.
 */
final class FavoriteClickListener implements View.OnClickListener {
	final ShowDetailsFragment fragment;

	FavoriteClickListener(ShowDetailsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		ContentValues values = new ContentValues();
		// The new value inverts the current one: a starred contact gets 0 and any other contact
		// gets 1. The id is turned into a string because both the helper and the selection
		// argument take strings.
		values.put(Contacts.STARRED, ContactHelper.isFavourite(fragment.getActivity(), "" + fragment.contactId) ? 0 : 1);
		fragment.getActivity().getContentResolver().update(Contacts.CONTENT_URI, values, Contacts._ID + "=?",
				new String[] { "" + fragment.contactId });
		// Runs after the update, so the button reads the flag that was just written.
		fragment.updateFavButton();
	}
}
