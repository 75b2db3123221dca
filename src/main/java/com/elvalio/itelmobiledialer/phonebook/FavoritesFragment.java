package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.av;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.util.PauseOnScrollListener;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * List of favourite contacts filled by one FavoritesLoader. When the details pane is present, the
 * checked row survives recreation.
 */
public final class FavoritesFragment extends Fragment implements
	av {

	private ViewGroup rootView = null;
	private FavoritesAdapter adapter = null;
	ListView favoritesList = null;
	Bundle savedState = null;
	/**
	 * Static application context, read by FavoritesAdapter for the free-call check.
	 */
	static Context appContext = null;
	PauseOnScrollListener scrollListener;
	OnContactSelectedListener selectionListener;
	OnContactClickedListener clickListener;

	@Override
	public final void a(Loader loader,
			Object result) {
		Cursor cursor = (Cursor) result;
		adapter.b(cursor);

		// The cursor must not be null, since it is used directly here. The saved row is restored
		// only when nothing is checked and the details pane exists.
		if (i().a()
				.a(R.id.showdetails_fragment) != null
				&& cursor.isBeforeFirst()) {
			if (favoritesList.getCheckedItemPosition() == -1 && savedState != null) {
				favoritesList.setItemChecked(
						savedState.getInt("selectedItem"), true);
			}
			
			Log.d("Jdoe", "Favourite fragment "+favoritesList.getCheckedItemPosition());
		}
	}

	@Override
	public final View a(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		appContext = inflater.getContext().getApplicationContext();

		rootView = (ViewGroup) inflater.inflate(R.layout.phonebook_show_favorite,
				container, false);

		favoritesList = (ListView) rootView.findViewById(R.id.favorite);

		// A new adapter, and with it an empty photo cache, is made every time the view is built.
		adapter = new FavoritesAdapter(this);

		scrollListener = new PauseOnScrollListener(adapter);
		favoritesList.setOnScrollListener(scrollListener);

		favoritesList.setAdapter(adapter);
		return rootView;
	}

	@Override
	public final void a(Bundle savedInstanceState) {
		super.a(savedInstanceState);

		savedState = savedInstanceState;

		Log.d("ShowFavoriteFragment", "In method onCreate");

		// Only id 0 is started; a_ returns the same loader type for any id.
		s().a(0, this);
	}

	@Override
	public final void c(Bundle contacts) {
		super.c(contacts);
	}

	@Override
	public final void e() {
		super.e();
		if (i().a()
				.a(R.id.showdetails_fragment) != null) {
			// Single choice only when the details pane is present, matching the save in d(...).
			favoritesList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		}
		try {
			clickListener = (OnContactClickedListener) m();
		} catch (ClassCastException e) {
			// The parent doesn't implement the interface, throw exception
			throw new ClassCastException(m().toString()
					+ " must implement OnContactClickedListener");
		}
	}

	@Override
	public final void w() {
		super.w();
		Log.d("ShowFavoriteFragment", "In method onResume");
	}

	@Override
	public final void x() {
		super.x();
		Log.d("ShowFavoriteFragment", "In method onPause");
	}

	@Override
	public final Loader a_(
			int id) {
		return new FavoritesLoader(this, i());
	}

	@Override
	public final void a(Loader loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		adapter.b(null);
	}
	
	@Override
	public final void a(int requestCode, int resultCode, Intent data) {
		super.a(requestCode, resultCode, data);
	}
	
	@Override
	public final void a(Activity activity) {
		super.a(activity);
		// Verify that the host activity implements the callback interface
		try {
			selectionListener = (OnContactSelectedListener) activity;
		} catch (ClassCastException e) {
			// The activity doesn't implement the interface, throw exception
			throw new ClassCastException(activity.toString()
					+ " must implement OnContactSelectedListener");
		}
	}
	
	@Override
	public final void d(Bundle outState) {
		super.d(outState);
		if (i().a()
				.a(R.id.showdetails_fragment) != null) {
			// Saved under "selectedItem", which the load callback reads back through savedState.
			outState.putInt("selectedItem",favoritesList.getCheckedItemPosition());
		}
	}
	public final void clearSelection() {
		favoritesList.setItemChecked(favoritesList.getCheckedItemPosition(), false);
	}
}
