/*
 * An in-memory SQLite ContentProvider that answers contact queries for the tests. add() inserts
 * one contacts row and one phones row per number, linked by contact id and the lookup key "L" plus
 * the name. query picks a table and filter from the first and last path segments and registers
 * each cursor on Contacts.CONTENT_URI. update rewrites contacts rows and notifies that same URI so
 * open cursors reload. insert, delete and getType do nothing.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.*;
import android.database.*;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import java.util.List;

/** Stand-in for the system contacts provider: contacts, their phones (data/phones), phone lookup and photos. */
public class FakeContactsProvider extends ContentProvider {
	SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, which is empty for each new provider.
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, lookup TEXT, photo_id INTEGER,"
				+ " photo_uri TEXT, has_phone_number INTEGER, starred INTEGER DEFAULT 0, photo BLOB)");
		db.execSQL("CREATE TABLE phones (contact_id INTEGER, lookup TEXT, data1 TEXT)");
		return true;
	}

	public long add(String name, int starred, byte[] photo, String... numbers) {
		ContentValues v = new ContentValues();
		v.put("display_name", name);
		v.put("lookup", "L" + name);
		// has_phone_number is 1 only when at least one number is given.
		v.put("has_phone_number", numbers.length > 0 ? 1 : 0);
		v.put("starred", starred);
		v.put("photo", photo);
		long id = db.insert("contacts", null, v);
		for (String n : numbers)
			db.execSQL("INSERT INTO phones VALUES (?, ?, ?)", new Object[] { id, "L" + name, n });
		return id;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String sel, String[] args, String sort) {
		List<String> p = uri.getPathSegments();
		String last = p.get(p.size() - 1);
		Cursor c;
		if (p.get(0).equals("data")) {
			// "data" URIs use only the caller's selection; any id in the path is ignored.
			c = db.query("phones", projection, sel, args, null, null, sort);
		} else if (p.get(0).equals("phone_lookup")) {
			// Phone lookup matches the stored number string exactly, with no normalising of spaces
			// or signs.
			c = db.query("contacts JOIN phones ON contact_id = _id", projection, "data1 = ?", new String[] { last }, null, null, null);
		} else if (last.equals("photo")) {
			String key = p.get(p.size() - 2);
			// A photo is found by the second-last segment as either lookup key or _id and returned
			// under the column name data15.
			c = db.rawQuery("SELECT photo AS data15 FROM contacts WHERE photo NOT NULL AND (lookup = ? OR _id = ?)",
					new String[] { key, key });
		} else if (p.get(0).equals("contacts")) {
			// Three segments, such as contacts/filter/<text>, add a display-name prefix filter,
			// with the text quoted by sqlEscapeString.
			if (p.size() == 3)
				sel = "(" + sel + ") AND display_name LIKE " + DatabaseUtils.sqlEscapeString(last + "%");
			// Plain SQLite has no LOCALIZED collation, so that clause is removed from any sort
			// order.
			c = db.query("contacts", projection, sel, args, null, null, sort == null ? null : sort.replace(" COLLATE LOCALIZED", ""));
		} else {
			// Any other URI gives a null cursor.
			return null;
		}
		c.setNotificationUri(getContext().getContentResolver(), Contacts.CONTENT_URI);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String sel, String[] args) {
		// The URI is ignored, and updates always apply to the contacts table.
		int n = db.update("contacts", values, sel, args);
		getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
		return n;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String sel, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
