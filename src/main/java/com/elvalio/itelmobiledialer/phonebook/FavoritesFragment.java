/*
 * Shows the starred contacts in a list backed by a single FavoritesLoader, whose cursor
 * FavoritesAdapter binds. onCreateView builds the list, the adapter and the scroll listener that
 * the adapter checks during flings. onCreate starts the loader, and onLoadFinished swaps the
 * cursor in. When a details fragment shares the activity, the list is single-choice, and the
 * checked row is saved in onSaveInstanceState as "selectedItem" and restored after recreation. The
 * host activity and the parent fragment must implement the selection and click callback
 * interfaces.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.util.PauseOnScrollListener;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

public final class FavoritesFragment extends Fragment implements
	LoaderManager.LoaderCallbacks {

	private ViewGroup rootView = null;
	private FavoritesAdapter adapter = null;
	ListView favoritesList = null;
	Bundle savedState = null;
	/**
	 * Static so FavoritesAdapter can reach the application context for ContactChecker.
	 */
	static Context appContext = null;
	PauseOnScrollListener scrollListener;
	OnContactSelectedListener selectionListener;
	OnContactClickedListener clickListener;

	@Override
	public final void onLoadFinished(Loader loader,
			Object result) {
		Cursor cursor = (Cursor) result;
		// The previous cursor is handed back rather than closed here; the LoaderManager owns the
		// cursors it delivers.
		adapter.swapCursor(cursor);

		// Runs for a fresh, unmoved cursor with a details pane present. The saved row is checked
		// only when nothing is checked yet, so a live selection is not overwritten.
		if (getActivity().getSupportFragmentManager()
				.findFragmentById(R.id.showdetails_fragment) != null
				&& cursor.isBeforeFirst()) {
			if (favoritesList.getCheckedItemPosition() == ListView.INVALID_POSITION && savedState != null) {
				favoritesList.setItemChecked(
						savedState.getInt("selectedItem"), true);
			}
			
			Log.d("Jdoe", "Favourite fragment "+favoritesList.getCheckedItemPosition());
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		appContext = inflater.getContext().getApplicationContext();

		rootView = (ViewGroup) inflater.inflate(R.layout.phonebook_show_favorite,
				container, false);

		favoritesList = (ListView) rootView.findViewById(R.id.favorite);

		// The adapter is created before the scroll listener because the listener is built around
		// it, and bindView in turn reads fragment.scrollListener.
		adapter = new FavoritesAdapter(this);

		scrollListener = new PauseOnScrollListener(adapter);
		favoritesList.setOnScrollListener(scrollListener);

		favoritesList.setAdapter(adapter);
		return rootView;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		savedState = savedInstanceState;

		Log.d("ShowFavoriteFragment", "In method onCreate");

		// Only id 0 is started; onCreateLoader returns the same loader type for any id.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public final void onStart() {
		super.onStart();
		if (getActivity().getSupportFragmentManager()
				.findFragmentById(R.id.showdetails_fragment) != null) {
			// Single choice only when the details pane is present, matching the save in onSaveInstanceState.
			favoritesList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		}
		try {
			// A null parent casts without error and leaves clickListener null; only a parent
			// without the interface throws.
			clickListener = (OnContactClickedListener) getParentFragment();
		} catch (ClassCastException e) {
			// The parent doesn't implement the interface, throw exception
			throw new ClassCastException(getParentFragment().toString()
					+ " must implement OnContactClickedListener");
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		Log.d("ShowFavoriteFragment", "In method onResume");
	}

	@Override
	public final void onPause() {
		super.onPause();
		Log.d("ShowFavoriteFragment", "In method onPause");
	}

	@Override
	public final Loader onCreateLoader(
			int id, Bundle args) {
		// The returned loader holds this fragment and the activity.
		return new FavoritesLoader(this, getActivity());
	}

	/**
	 * Detaching the cursor stops bindView from reading a cursor that is about to close.
	 */
	@Override
	public final void onLoaderReset(Loader loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		adapter.swapCursor(null);
	}
	
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		// Verify that the host activity implements the callback interface
		try {
			// The host activity must implement OnContactSelectedListener; otherwise attaching
			// fails with a ClassCastException that names the activity.
			selectionListener = (OnContactSelectedListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement OnContactSelectedListener");
		}
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (getActivity().getSupportFragmentManager()
				.findFragmentById(R.id.showdetails_fragment) != null) {
			// Saves INVALID_POSITION when nothing is checked.
			outState.putInt("selectedItem",favoritesList.getCheckedItemPosition());
		}
	}
	/**
	 * Unchecks whichever row is currently checked.
	 */
	public final void clearSelection() {
		favoritesList.setItemChecked(favoritesList.getCheckedItemPosition(), false);
	}
}
