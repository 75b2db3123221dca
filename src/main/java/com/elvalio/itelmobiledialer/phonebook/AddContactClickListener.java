/*
 * Opens the system editor for a new contact when tapped.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.provider.ContactsContract.Contacts;
import android.view.View;

/**
 * Opens the system contact editor for a new contact.
 */
final class AddContactClickListener implements View.OnClickListener {
	final ContactsFragment fragment;

	AddContactClickListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// The editor runs as a separate activity. No result is read back, so the list picks up the
		// change only when it is reloaded.
		fragment.startActivity(new Intent(Intent.ACTION_INSERT, Contacts.CONTENT_URI));
	}
}
