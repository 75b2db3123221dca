/*
 * Click handler built with one favourites row's name, _id and list position; it opens that contact
 * through the host's selection callback.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.view.View;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * Opens a favourite. In two-pane mode it checks the row and tells the contacts list to drop its check.
 */
final class RowClickListener implements View.OnClickListener {
	final FavoritesAdapter adapter;
	private final String name;
	private final long _id;
	private final int position;

	RowClickListener(FavoritesAdapter adapter, String name, long _id, int position) {
		this.adapter = adapter;
		this.name = name;
		this._id = _id;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		FavoritesFragment fragment = adapter.fragment;
		// Two-pane mode is detected by the details fragment being present in the activity. In
		// single-pane mode no row is checked and the contacts list is not told.
		if (fragment.getActivity().getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
			fragment.favoritesList.setItemChecked(position, true);
			// 2 names the favourites list as the source of the click.
			fragment.clickListener.onPageSelected(2);
		}
		Bundle details = new Bundle();
		details.putString("name", name);
		details.putLong("_id", _id);
		// The bundle has no "lookup" entry, so the host receives only name and _id.
		fragment.selectionListener.showDetails(details);
	}
}
