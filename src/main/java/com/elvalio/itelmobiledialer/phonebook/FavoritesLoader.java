/*
 * Cursor loader over the system contacts table that returns the id, display name and lookup key of
 * matching contacts.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.provider.ContactsContract.Contacts;
import android.support.v4.content.CursorLoader;

/**
 * Starred contacts that have a phone number, A to Z. The loader's observer reloads them when a star
 * changes.
 */
final class FavoritesLoader extends CursorLoader {
	FavoritesLoader(FavoritesFragment fragment, Context context) {
		// COLLATE LOCALIZED sorts names by the device locale's rules rather than by raw character
		// codes.
		super(context, Contacts.CONTENT_URI, new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY },
				"starred=1 AND has_phone_number=1", null, Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
	}
}
