/*
 * Binds rows of the favorites cursor to contact-row views for FavoritesFragment. newView inflates
 * a row and caches its child views in a ContactRowHolder tag. bindView fills that holder for each
 * cursor position. Contact photos are looked up once per lookup key and kept in a cache that is
 * only ever added to. While the list flings, rows show the placeholder image instead of photos.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.data.ContactChecker;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.util.HashMap;

final class FavoritesAdapter extends CursorAdapter {

	/**
	 * Keyed by lookup key. A contact without a photo is stored as null, so containsKey stops the
	 * photo from being looked up again.
	 */
	private HashMap bitmapCache = null;
	final FavoritesFragment fragment;

	public FavoritesAdapter(FavoritesFragment fragment) {
		super(fragment.getActivity(), null, true);
		this.fragment = fragment;
		bitmapCache = new HashMap();
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {

		ContactRowHolder row = (ContactRowHolder) view.getTag();

		String name = cursor.getString(cursor.getColumnIndex("display_name"));
		String lookupKey = cursor.getString(cursor.getColumnIndex("lookup"));
		long _id = cursor.getLong(cursor.getColumnIndex("_id"));
		row.nameView.setText(name);
		// The free-call icon is shown only when free calling is on and ContactChecker flags this
		// lookup key; otherwise a transparent drawable clears any icon left from a recycled row.
		if (SIPProvider.freeCallEnabled
				&& ContactChecker.getInstance(FavoritesFragment.appContext).isFreeCallContact(lookupKey))
			row.callFreeIcon.setImageResource(R.drawable.ic_phonebook_inaani);
		else
			row.callFreeIcon.setImageResource(R.drawable.ic_phonebook_transparent);
		
		Bitmap bitmap;
		if (!bitmapCache.containsKey(lookupKey)) {
			bitmap = ContactHelper.getContactPhotoByLookupKey(fragment.getActivity(),
					lookupKey);
			bitmapCache.put(lookupKey, bitmap);
		}
		else 
			bitmap = (Bitmap) bitmapCache.get(lookupKey);
		
		// Reads the fragment's scroll listener, so the adapter must be used only after
		// FavoritesFragment has set scrollListener.
		if (fragment.scrollListener.getScrollState() != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			if (bitmap != null) {
				row.contactImage.setImageBitmap(bitmap);
			}
			else
				row.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
		}
		else {
			row.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
		}
		int position = cursor.getPosition();
		// A new listener is attached on every bind, so a recycled view always carries the name, id
		// and position of its current row.
		view.setOnClickListener(new RowClickListener(this,
				name, _id, position));
	}

	@Override
	public final View newView(Context context, Cursor cur, ViewGroup parent) {
		LayoutInflater li = fragment.getLayoutInflater();
		View v = li.inflate(R.layout.phonebook_contact_row, null);

		int api = android.os.Build.VERSION.SDK_INT;
		// Honeycomb and later get a background with an activated state, which pairs with the
		// list's single-choice mode.
		if (api >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			v.setBackgroundResource(R.drawable.phonebook_list_background_activated);
		} else {
			v.setBackgroundResource(R.drawable.phonebook_list_background);
		}
		ContactRowHolder row = new ContactRowHolder();

		row.nameView = (TextView) v.findViewById(R.id.tvName);
		row.callFreeIcon = (ImageView) v.findViewById(R.id.callfree);
		row.contactImage = (ImageView) v.findViewById(R.id.contact_image);
		// Favorites show no section header, unlike the grouped contacts list.
		v.findViewById(R.id.header)
				.setVisibility(View.GONE);
		v.setTag(row);
		return v;
	}
}
