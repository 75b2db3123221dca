/*
 * Binds the contacts cursor to row views. A row shows its section header only when its label
 * differs from the previous row's, found by briefly moving the cursor back. Photos are cached by
 * lookup key until the fragment's static contactsDirty flag clears the cache. Each bind attaches a
 * fresh click listener that holds that row's data, because row views are recycled.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.data.ContactChecker;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.util.HashMap;

/**
 * Binds the A-Z contacts cursor to phonebook_contact_row views: letter header where the first letter
 * changes, photo (placeholder while flinging) and free-call icon. Photos are cached by lookup key until
 * ContactsFragment marks the contacts dirty.
 */
final class ContactsAdapter extends CursorAdapter {
	final ContactsFragment fragment;
	/**
	 * Keyed by lookup key. A null photo is stored too, so a contact without one is not queried
	 * again.
	 */
	private final HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

	ContactsAdapter(ContactsFragment fragment) {
		// Starts with no cursor; the cursor is supplied later.
		super(fragment.getActivity(), null, 0);
		this.fragment = fragment;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ContactRowHolder row = (ContactRowHolder) view.getTag();
		String name = cursor.getString(cursor.getColumnIndex("display_name"));
		String lookup = cursor.getString(cursor.getColumnIndex("lookup"));
		long _id = cursor.getLong(cursor.getColumnIndex("_id"));
		// Saved before the cursor moves back, so the position can be restored.
		int position = cursor.getPosition();
		row.nameView.setText(name);

		String label = CustomLinearLayout.sectionLabel(name);
		// When moveToPrevious fails on the first row, the header shows. Otherwise it shows only if
		// the previous name's label differs. For example, "Adam", "Alice", "Bob" show headers on
		// Adam and Bob when the first two share a label.
		boolean first = !cursor.moveToPrevious()
				|| !label.equals(CustomLinearLayout.sectionLabel(cursor.getString(cursor.getColumnIndex("display_name"))));
		// The cursor must go back to this row, because the adapter and the listener after it rely
		// on its position.
		cursor.moveToPosition(position);
		row.header.setText(label);
		row.header.setVisibility(first ? View.VISIBLE : View.GONE);

		// The free-call icon appears only when free calling is enabled and the contact is known as
		// a free-call contact. Otherwise a transparent image keeps the layout.
		if (SIPProvider.freeCallEnabled
				&& ContactChecker.getInstance(ContactsFragment.appContext).isFreeCallContact(lookup))
			row.callFreeIcon.setImageResource(R.drawable.ic_phonebook_inaani);
		else
			row.callFreeIcon.setImageResource(R.drawable.ic_phonebook_transparent);

		// The first bind after the flag was set clears every cached photo and resets the flag, so
		// later binds reuse the cache.
		if (ContactsFragment.contactsDirty) {
			bitmapCache.clear();
			ContactsFragment.contactsDirty = false;
		}
		if (!bitmapCache.containsKey(lookup))
			bitmapCache.put(lookup, ContactHelper.getContactPhotoByLookupKey(context, lookup));
		Bitmap bitmap = bitmapCache.get(lookup);
		// While the list is flinging, the placeholder is shown even for cached photos.
		if (bitmap != null && fragment.scrollListener.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING)
			row.contactImage.setImageBitmap(bitmap);
		else
			row.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);

		// A new listener is made on every bind, so a recycled view never opens the contact it
		// showed before.
		view.setOnClickListener(new ContactRowClickListener(this, name, _id, lookup, position));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = fragment.getLayoutInflater().inflate(R.layout.phonebook_contact_row, parent, false);
		v.setBackgroundResource(R.drawable.phonebook_list_background_activated);
		ContactRowHolder row = new ContactRowHolder();
		row.nameView = (TextView) v.findViewById(R.id.tvName);
		row.header = (TextView) v.findViewById(R.id.header);
		row.callFreeIcon = (ImageView) v.findViewById(R.id.callfree);
		row.contactImage = (ImageView) v.findViewById(R.id.contact_image);
		// The holder is stored as the tag, so bindView can read it back with getTag.
		v.setTag(row);
		return v;
	}
}
