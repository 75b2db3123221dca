/*
 * Only afterTextChanged does anything: each edit restarts loader 0 with the fragment as its
 * callbacks, so the fragment builds a new contacts query. The other two callbacks are empty.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the contacts as the user types: the contacts loader is restarted and reads searchText anew.
 */
final class SearchTextWatcher implements TextWatcher {
	final ContactsFragment fragment;

	SearchTextWatcher(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// restartLoader drops the running load and creates a new one. initLoader would reuse the
		// existing loader and ignore the new text.
		fragment.getLoaderManager().restartLoader(0, null, fragment);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
