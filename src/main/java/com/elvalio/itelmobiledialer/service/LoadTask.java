/*
 * AsyncTask that reads the number column of every phone row in the device contacts on a background
 * thread. Each number is normalized against the user's username, added to the service, and its
 * presence is requested.
 */
package com.elvalio.itelmobiledialer.service;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.elvalio.itelmobiledialer.util.DialerUtils;

/** Loads the device contacts' numbers into ContactChecker and asks for their presence. */
final class LoadTask extends AsyncTask<Void, Void, Void> {
	private final DialerService service;

	LoadTask(DialerService service) {
		this.service = service;
	}

	@Override
	protected Void doInBackground(Void... params) {
		Cursor cursor = service.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		// When the query returns no cursor, the task ends without adding anything.
		if (cursor == null) {
			return null;
		}
		// Each row is handled as it is read, so a contact with several numbers contributes each
		// one, and numbers repeated across contacts are passed on as they come.
		while (cursor.moveToNext()) {
			String number = DialerUtils.normalizeNumber(cursor.getString(0), service.getUsername());
			service.addNumber(number);
			service.requestPresence(number);
		}
		cursor.close();
		return null;
	}
}
