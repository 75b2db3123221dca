/*
 * Content observer created with no handler, so onChange runs on a binder thread. Every change, its
 * own included, starts a new LoadTask.
 */
package com.elvalio.itelmobiledialer.service;

import android.database.ContentObserver;

/** Reloads the device contacts into ContactChecker on every change. */
final class ContactsObserver extends ContentObserver {
	private final DialerService service;

	ContactsObserver(DialerService service) {
		super(null);
		this.service = service;
	}

	@Override
	public void onChange(boolean selfChange) {
		new LoadTask(service).execute();
	}
}
