package com.elvalio.itelmobiledialer.util;

import java.io.InputStream;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Looks numbers up in the device's contacts.
 */
public class ContactHelper {

	// Reads one column of the contact that owns the number, or null when none does
	private static String lookup(Context context, String number, String column) {
		if (number == null || number.length() == 0) {
			return null;
		}
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public static String getContactName(Context context, String number) {
		return lookup(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
	}

	public static Bitmap getContactPhoto(Context context, String number) {
		String id = lookup(context, number, ContactsContract.PhoneLookup._ID);
		if (id == null) {
			return null;
		}
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)));
		return in == null ? null : BitmapFactory.decodeStream(in);
	}

	public static Uri getContactPhotoUri(Context context, String number) {
		String uri = lookup(context, number, ContactsContract.PhoneLookup.PHOTO_URI);
		return uri == null ? null : Uri.parse(uri);
	}
}
