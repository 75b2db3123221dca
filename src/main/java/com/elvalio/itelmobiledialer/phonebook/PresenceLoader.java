/*
 * Cursor loader that reads presence rows from the ContactChecker singleton instead of a content
 * URI. It watches the returned cursor so that any change forces a reload.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.data.ContactChecker;

/**
 * Loads the app's presence rows (_id, number, name, presencestate, presencenote) from ContactChecker;
 * reloads when they change.
 */
final class PresenceLoader extends CursorLoader {
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	PresenceLoader(Fragment fragment, Context context) {
		super(context);
	}

	@Override
	public Cursor loadInBackground() {
		Cursor cursor = ContactChecker.getInstance(getContext()).getPresence();
		// Calling getCount makes the query actually run here on the background thread, not later
		// on the main thread when the list first reads the cursor.
		cursor.getCount();
		// When this cursor reports a change, the loader's ForceLoadContentObserver starts a fresh
		// load.
		cursor.registerContentObserver(observer);
		return cursor;
	}
}
