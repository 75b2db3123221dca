/*
 * List fragment that shows the rows PresenceLoader returns. onActivityCreated builds a
 * SimpleCursorAdapter with no cursor, makes itself the view binder and starts loader 0; the loader
 * callbacks then swap cursors in and out. setViewValue handles the name and presence columns
 * itself, and a tap broadcasts a "startims" command carrying the row's number, which
 * DialerGuiReceiver turns into the message screen.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * The app's presence rows (IM-subscribed numbers) with their state and note. A tap opens the chat.
 */
public class SubscribedNumbersFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		SimpleCursorAdapter.ViewBinder {
	private SimpleCursorAdapter adapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter starts with a null cursor, so rows appear only once onLoadFinished swaps in
		// the loaded one. Each column in the from array fills the view at the same index in the to
		// array.
		adapter = new SimpleCursorAdapter(getActivity(), R.layout.phonebook_subscribed_row, null,
				new String[] { "name", "presencenote", "presencestate" },
				new int[] { R.id.subscribed_name, R.id.subscribed_note, R.id.subscribed_presence }, 0);
		adapter.setViewBinder(this);
		setListAdapter(adapter);
		// onCreateLoader supplies loader 0. Since that loader watches its cursor, it reloads on
		// its own when presence changes.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int column) {
		if (view.getId() == R.id.subscribed_name) {
			// A row with no stored name shows its "number" column instead.
			String name = cursor.getString(column);
			((TextView) view).setText(name != null ? name : cursor.getString(cursor.getColumnIndex("number")));
			return true;
		}
		// Returning false for the note column leaves SimpleCursorAdapter's default text binding in
		// place.
		if (view.getId() != R.id.subscribed_presence)
			return false;
		// 1 online, 2 busy, 3 away, anything else offline.
		int state = cursor.getInt(column);
		// For example, state 2 gives the busy icon, while 0 or 5 both give the offline icon.
		view.setBackgroundResource(state == 1 ? android.R.drawable.presence_online
				: state == 2 ? android.R.drawable.presence_busy
				: state == 3 ? android.R.drawable.presence_away : android.R.drawable.presence_offline);
		return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// A cursor adapter's getItem returns the cursor moved to this row, so the number read next
		// belongs to the tapped row.
		Cursor cursor = (Cursor) adapter.getItem(position);
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("startims", cursor.getString(cursor.getColumnIndex("number")));
		// Sent locally, so only receivers registered with LocalBroadcastManager in this process
		// see it.
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new PresenceLoader(this, getActivity());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaching the cursor here stops the adapter from reading a cursor the loader is about to
		// close.
		adapter.swapCursor(null);
	}
}
