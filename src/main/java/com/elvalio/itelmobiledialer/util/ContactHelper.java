/*
 * Static lookups in the Android contacts provider. One group starts from a phone number: the
 * private lookup queries PhoneLookup for a single column of the first matching contact, and the
 * public methods turn that value into a name, photo or photo Uri. The other group starts from a
 * contact id or lookup key and reads photos, numbers and the starred flag. Every cursor opened
 * here is closed before returning.
 */
package com.elvalio.itelmobiledialer.util;

import java.io.InputStream;
import java.util.ArrayList;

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
		// Null or empty numbers return null without querying, since PhoneLookup would get an empty
		// path segment.
		if (number == null || number.length() == 0) {
			return null;
		}
		// Uri.encode keeps characters such as '+', '#' and ' ' inside the single path segment that
		// PhoneLookup matches against.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first matching contact is used; with several matches, which one is first is
			// up to the provider.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public static String getContactName(Context context, String number) {
		return lookup(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
	}

	public static Bitmap getContactPhoto(Context context, String number) {
		// The _ID string comes from a long column, so the Long.parseLong below receives a numeric
		// id.
		String id = lookup(context, number, ContactsContract.PhoneLookup._ID);
		if (id == null) {
			return null;
		}
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)));
		// A null stream means the contact has no photo.
		return in == null ? null : BitmapFactory.decodeStream(in);
	}

	public static Uri getContactPhotoUri(Context context, String number) {
		// PHOTO_URI is null for a contact without a photo, and this method then returns null.
		String uri = lookup(context, number, ContactsContract.PhoneLookup.PHOTO_URI);
		return uri == null ? null : Uri.parse(uri);
	}

	/* Phone book: contacts by id or lookup key */

	private static Bitmap decode(InputStream in) {
		// Shared by the id and lookup-key methods below: no stream gives no bitmap.
		return in == null ? null : BitmapFactory.decodeStream(in);
	}

	private static Cursor contact(Context context, String contactId, String column) {
		// The caller owns the returned cursor, which may be null, and must close it.
		return context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] { column },
				ContactsContract.Contacts._ID + "=?", new String[] { contactId }, null);
	}

	public static Bitmap getContactPhotoByLookupKey(Context context, String lookupKey) {
		// Lookup keys stay valid across contact merges and syncs, unlike raw _ID values.
		return decode(ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
				Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey)));
	}

	public static ArrayList<String> getPhoneNumbers(Context context, String contactId) {
		ArrayList<String> numbers = new ArrayList<String>();
		// Returns every number of the contact in provider order; with none, or with a null cursor,
		// the list is empty rather than null.
		Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
		while (c != null && c.moveToNext()) {
			numbers.add(c.getString(0));
		}
		if (c != null) {
			c.close();
		}
		return numbers;
	}

	public static Uri getPhotoUri(Context context, long id) {
		// The id is turned into text because selection arguments are strings.
		Cursor c = contact(context, "" + id, ContactsContract.Contacts.PHOTO_URI);
		try {
			String uri = c != null && c.moveToFirst() ? c.getString(0) : null;
			return uri == null ? null : Uri.parse(uri);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public static boolean isFavourite(Context context, String contactId) {
		Cursor c = contact(context, contactId, ContactsContract.Contacts.STARRED);
		try {
			// STARRED is 1 for favourites and 0 otherwise.
			return c.moveToFirst() && c.getInt(0) == 1;
		} finally {
			c.close();
		}
	}

	/** The contact's large photo, or its thumbnail when there is none. */
	public static Bitmap getContactPhoto(Context context, long id) {
		// The true argument asks for the high-resolution photo first; the thumbnail is the
		// fallback.
		return decode(ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), true));
	}

	/** The contact's thumbnail. */
	public static Bitmap getContactPhotoLegacy(Context context, long id) {
		return decode(ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id)));
	}

	/** The device owner's profile photo, or null when there is none. */
	public static Uri getProfilePhotoUri(Context context) {
		Cursor cursor = context.getContentResolver().query(ContactsContract.Profile.CONTENT_URI,
				new String[] { ContactsContract.Profile.PHOTO_URI }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// The profile row has a null PHOTO_URI when the owner has no photo.
			return cursor.moveToFirst() && cursor.getString(0) != null ? Uri.parse(cursor.getString(0)) : null;
		} finally {
			cursor.close();
		}
	}
}
