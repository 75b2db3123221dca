/*
 * Opens one contact of the A-Z list by passing its name, id and lookup key to the fragment's
 * selection listener. In the two-pane layout it also checks the row and signals page 1 first.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.view.View;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * Opens a contact of the A-Z list. In two-pane mode it checks the row and tells the favourites list to
 * drop its check.
 */
final class ContactRowClickListener implements View.OnClickListener {
	final ContactsAdapter adapter;
	private final String name;
	private final long _id;
	private final String lookup;
	/**
	 * The cursor position at bind time, used to check this row in the list.
	 */
	private final int position;

	ContactRowClickListener(ContactsAdapter adapter, String name, long _id, String lookup, int position) {
		this.adapter = adapter;
		this.name = name;
		this._id = _id;
		this.lookup = lookup;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		ContactsFragment fragment = adapter.fragment;
		// showdetails_fragment exists only in the two-pane layout, so this branch runs only there.
		if (fragment.getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
			fragment.contactsList.setItemChecked(position, true);
			// Tells the page listener that page 1 is selected.
			fragment.clickListener.onPageSelected(1);
		}
		// The details screen reads the keys "name", "_id" and "lookup".
		Bundle details = new Bundle();
		details.putString("name", name);
		details.putLong("_id", _id);
		details.putString("lookup", lookup);
		fragment.selectionListener.showDetails(details);
	}
}
