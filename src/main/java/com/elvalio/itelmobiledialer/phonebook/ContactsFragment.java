/*
 * Shows the phone's contacts that have a phone number in a searchable list with a side letter
 * index, and keeps a map of presence records. Two loaders feed onLoadFinished: id 0 is a
 * CursorLoader over the contacts provider, narrowed by the search text, and any other id is a
 * PresenceLoader. onCreate starts both loaders. onActivityCreated wires the adapter, views and
 * listeners that onLoadFinished later uses. Each contacts result swaps the adapter cursor and
 * rebuilds the section index that scrollToTouchedSection maps touches onto. When the activity also
 * holds a details fragment, the list runs in single-choice mode and its checked row survives
 * recreation through "selectedItem".
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.Contacts;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.data.PresenceInfo;
import com.elvalio.itelmobiledialer.util.PauseOnScrollListener;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class ContactsFragment extends ListFragment implements
	LoaderManager.LoaderCallbacks {

	/**
	 * Set to true on fragment creation, on every resume and on every contacts load.
	 */
	public static boolean contactsDirty = true;

	ContactsAdapter contactsAdapter;
	Bundle savedState;
	PauseOnScrollListener scrollListener;
	private View rootView = null;
	ListView contactsList = null;
	TextView scrollText = null;
	String searchQuery;
	CustomLinearLayout sideIndex = null;
	static Context appContext;

	/**
	 * Touch coordinates are static, so they are shared by every instance; scrollToTouchedSection
	 * reads touchY as an offset measured against the side index height.
	 */
	static float touchDownY;
	static float touchY;
	static float touchDownX;
	static float touchX;
	private RelativeLayout mainWindow = null;
	private ViewTreeObserver treeObserver = null;
	GestureDetector gestureDetector;
	EditText searchText = null;
	private ImageButton addContactButton = null;
	View emptyView = null;
	OnContactSelectedListener selectionListener;
	OnContactClickedListener clickListener;
	private static boolean listShown = false;
	private Handler handler = null;
	private String[] projection;
	/**
	 * Rows are Object arrays: element 0 is the section label and element 1 is the list position
	 * the section starts at, as scrollToTouchedSection reads them.
	 */
	private ArrayList sectionIndex = null;
	private boolean firstLoad = true;
	/**
	 * Maps Long contact ids to PresenceInfo; writers synchronize on the map itself.
	 */
	HashMap presenceMap = null;

	@Override
	public final void onLoadFinished(Loader loader,
			Object result) {
		Cursor cursor = (Cursor) result;
		// Loader id 0 is the contacts cursor; every other id is handled as presence rows.
		if (loader.getId() == 0) {
			contactsAdapter.swapCursor(cursor);

			// isBeforeFirst holds for a freshly delivered cursor that has not been moved. In that
			// case, with a details pane present, the saved checked row is restored, but only if
			// nothing is checked yet.
			if (getActivity().getSupportFragmentManager()
					.findFragmentById(R.id.showdetails_fragment) != null
					&& cursor.isBeforeFirst()) {

				if (firstLoad) {
					firstLoad = false;
				} 
				
				if (contactsList.getCheckedItemPosition() == ListView.INVALID_POSITION && savedState != null) {
					contactsList.setItemChecked(
							savedState.getInt("selectedItem"), true);
				}
			}

			contactsDirty = true;

			if (cursor != null) {
				// The index is rebuilt from the whole new cursor, so the side letters always
				// follow the current search filter.
				sectionIndex = CustomLinearLayout.buildSectionIndex(cursor,
						"display_name");
				sideIndex.setSectionIndex(sectionIndex);

				// hiding scroll text here
				scrollText.setVisibility(View.GONE);
			}
		} else {
			// retrieving presence info
			if (cursor == null) {
				return;
			} else {
				// loading presences
				if (cursor.moveToFirst()) {
					// Each presence row overwrites any earlier entry with the same id, so the last
					// row for an id wins.
					do {
						PresenceInfo info = new PresenceInfo();
						info.id = cursor.getInt(cursor
								.getColumnIndex("_id"));
						info.number = cursor.getString(cursor
								.getColumnIndex("number"));
						info.presenceState = cursor.getInt(cursor
								.getColumnIndex("presencestate"));
						info.presenceNote = cursor.getString(cursor
								.getColumnIndex("presencenote"));

						synchronized (presenceMap) {
							presenceMap.put(Long.valueOf(info.id), info);
						}
					} while (cursor.moveToNext());
				}
			}
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		// Stored statically so helper objects built from this fragment can reach a context that
		// outlives the activity.
		appContext = inflater.getContext().getApplicationContext();

		rootView = inflater.inflate(R.layout.phonebook_contacts, container,
				false);
		return rootView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		savedState = savedInstanceState;
		contactsAdapter = new ContactsAdapter(this);

		setListAdapter(contactsAdapter);
		contactsDirty = true;
		handler = new Handler();
		mainWindow = (RelativeLayout) rootView
				.findViewById(R.id.main_window);
		searchText = (EditText) rootView
				.findViewById(R.id.searchText);

		searchText.addTextChangedListener(new SearchTextWatcher(this));

		addContactButton = (ImageButton) rootView
				.findViewById(R.id.add_contact);
		// Focus goes to the button so the search box does not take focus, and the keyboard with
		// it, when the view opens.
		addContactButton.requestFocus();
		addContactButton.setOnClickListener(new AddContactClickListener(this));

		scrollText = (TextView) rootView
				.findViewById(R.id.scroll_text);
		// The label starts invisible and is shown only while the side index is being used.
		// onLoadFinished sets it to GONE.
		scrollText.setVisibility(View.INVISIBLE);

		treeObserver = mainWindow.getViewTreeObserver();
		treeObserver.addOnPreDrawListener(new ContactsPreDrawListener(this));

		contactsList = (ListView) rootView.findViewById(android.R.id.list);
		scrollListener = new PauseOnScrollListener(contactsAdapter);
		contactsList.setOnScrollListener(scrollListener);

		sideIndex = (CustomLinearLayout) rootView
				.findViewById(R.id.side_index);

		gestureDetector = new GestureDetector(appContext, new ContactsGestureListener(
                this));

		sideIndex.setOnTouchListener(new SideIndexTouchListener(this));

		// The two GestureDetectors get the application context stored in onCreateView.
		new GestureDetector(appContext, new SideGestureListener(this));
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		if (savedInstanceState != null) {
			// The key must be spelled exactly as onSaveInstanceState writes it: "fisrtLoad".
			firstLoad = savedInstanceState.getBoolean("fisrtLoad");
		}
		// The loaders only deliver once the fragment starts, after onActivityCreated has created
		// the adapter and views that onLoadFinished uses.
		getLoaderManager().initLoader(0, null, this);

		// The map must exist before loader 1 is started, because onLoadFinished synchronizes on it
		// and synchronizing on null throws.
		presenceMap = new HashMap();
		getLoaderManager().initLoader(1, null, this);

	}

	@Override
	public final void onResume() {
		super.onResume();
		contactsDirty = true;
		mainWindow.requestFocus();
		scrollText.setVisibility(View.INVISIBLE);
		hideKeyboard();
	}

	@Override
	public final void onPause() {
		super.onPause();
		scrollText.setVisibility(View.INVISIBLE);
		hideKeyboard();
	}

	@Override
	public final Loader onCreateLoader(
			int id, Bundle args) {
		if(id == 0){
			// The trailing numbers are the column positions in the returned cursor.
			projection = new String[] { Contacts._ID, // 0
					Contacts.DISPLAY_NAME, // 1
					Contacts.LOOKUP_KEY, // 2
					Contacts.PHOTO_ID // 3
			};
	
			// On the first call from onCreate the views do not exist yet, so searchQuery stays
			// null and the unfiltered URI is used.
			if (searchText != null) {
				searchQuery = searchText.getText().toString();
			}
	
			// Filter by the search text when one is given
	
			Uri contactUri;
			if (searchQuery == null || searchQuery.equals("")) {
				contactUri = Contacts.CONTENT_URI;
			} else {
				contactUri = Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI,
						Uri.encode(searchQuery));
			}
	
			// The selection drops contacts with a null or empty name and contacts without a phone
			// number. Rows are sorted by display name using the locale's collation.
			return new CursorLoader(getActivity(), contactUri, projection,
			"((display_name NOTNULL) AND (has_phone_number=1) AND (display_name != '' ))", null,
			Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
		}
		
		else {		
			return new PresenceLoader(this, getActivity());
		}

		
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		if(loader.getId() == 0)
			contactsAdapter.swapCursor(null);
		else
			presenceMap.clear();
	}

	/**
	 * The side index height is split into equal bands, one per section. For example, a 520 px
	 * index with 26 sections gives 20 px bands, so touchY 105 gives 5.25, which truncates to
	 * section 5. touchY 530 gives 26, which is clamped to 25. A touch above the top that goes more
	 * than one band negative is clamped to 0.
	 */
	public final void scrollToTouchedSection() {
		if (sectionIndex == null || sectionIndex.size() <= 0) {
			return;
		} else {
			double sectionCount = sectionIndex.size();
			int itemPosition = (int) (touchY / ((double) sideIndex.getHeight() / sectionCount));
			if (itemPosition >= sectionIndex.size()) {
				itemPosition = sectionIndex.size() - 1;
				Log.d("itemPosition converted", String.valueOf(itemPosition));
			}
			if (itemPosition < 0) {
				itemPosition = 0;
				Log.d("itemPosition converted", String.valueOf(itemPosition));
			}

			Log.d("Index Item Position", String.valueOf(itemPosition));
			Object[] row = (Object[]) sectionIndex.get(itemPosition);
			String item = (String) row[0];
			scrollText.setVisibility(View.VISIBLE);
			// Posts a runnable carrying the section label; the label view was made visible just
			// above.
			handler.post(new SectionScrollRunnable(this, item));
			// row[1] is parsed from its string form; a negative start position falls back to the
			// top of the list.
			int position = Integer.parseInt(row[1].toString());
			getListView().setSelection(
					position >= 0 ? position : 0);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Returns early when the list is already in the requested state, so repeated calls do not
	 * restart the fade animations. listShown is static, so that state is shared across instances.
	 */
	private void setListVisible(boolean shown, boolean animate) {
		if (listShown == shown) {
			return;
		}
		listShown = shown;
		if (shown) {
			if (animate) {
				emptyView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
						android.R.anim.fade_out));
				contactsList.startAnimation(AnimationUtils.loadAnimation(getActivity(),
						android.R.anim.fade_in));
			}
			emptyView.setVisibility(View.GONE);
			contactsList.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				emptyView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
						android.R.anim.fade_in));
				contactsList.startAnimation(AnimationUtils.loadAnimation(getActivity(),
						android.R.anim.fade_out));
			}
			emptyView.setVisibility(View.VISIBLE);
			contactsList.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public final void setListShown(boolean shown) {
		setListVisible(shown, true);
	}

	public final void showListNoAnimation() {
		setListVisible(true, false);
	}

	private void hideKeyboard() {
		// Uses the search box's window token, so it needs the views from onActivityCreated.
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				searchText.getWindowToken(), 0);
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
	public final void onStart() {
		super.onStart();
		if (getActivity().getSupportFragmentManager()
				.findFragmentById(R.id.showdetails_fragment) != null) {
			// Single choice is enabled only when the details fragment is on screen, which is the
			// same condition onSaveInstanceState and onLoadFinished use for the checked row.
			contactsList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		}

		try {
			// Casting a null parent succeeds and leaves clickListener null. Only a non-null parent
			// that lacks the interface throws.
			clickListener = (OnContactClickedListener) getParentFragment();
		} catch (ClassCastException e) {
			// The parent doesn't implement the interface, throw exception
			throw new ClassCastException(getParentFragment().toString()
					+ " must implement OnContactClickedListener");
		}
	}
	
	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("fisrtLoad",firstLoad);
		if (getActivity().getSupportFragmentManager()
				.findFragmentById(R.id.showdetails_fragment) != null) {
			// Saves INVALID_POSITION when no row is checked.
			outState.putInt("selectedItem",contactsList.getCheckedItemPosition());
		}
	}

	public final void clearSelection() {
		// Unchecks whichever row is currently checked.
		contactsList.setItemChecked(contactsList.getCheckedItemPosition(), false);
	}
}
