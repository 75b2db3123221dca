/*
 * Single shared instance that resolves a contact picker's Uri to one phone number.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Turns the Uri a contact picker returns (a phone row, or a contact) into its phone number.
 */
public final class PhoneNumberResolver
{
  private static final PhoneNumberResolver instance = new PhoneNumberResolver();

  public static PhoneNumberResolver getInstance()
  {
    return instance;
  }

  /** The number of the picked phone row, or the first number of the picked contact; null if none. */
  public String getNumber(Context context, Uri uri)
  {
    if (uri == null)
      return null;
    Cursor cursor;
    // A contact Uri's last path segment is the contact id, which is then used to query the Phone
    // table.
    if (uri.toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString()))
      cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
          Phone.CONTACT_ID + " = ?", new String[] { uri.getLastPathSegment() }, null);
    else
      cursor = context.getContentResolver().query(uri, new String[] { Phone.NUMBER }, null, null, null);
    if (cursor == null)
      return null;
    try
    {
      // With several numbers only the first row is returned; no sort order is given, so the
      // provider picks it.
      return cursor.moveToFirst() ? cursor.getString(0) : null;
    }
    finally
    {
      cursor.close();
    }
  }
}
