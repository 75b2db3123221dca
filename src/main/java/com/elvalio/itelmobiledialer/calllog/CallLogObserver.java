/*
 * Acts on call-log changes only while CallThroughState.type is 3. It rewrites at most one entry,
 * then sets type to 0, so it stays idle until the state is armed again.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.provider.CallLog;

import com.elvalio.itelmobiledialer.data.CallThroughState;

/**
 * Watches the call log for the call-through the service dialed: its entry holds the access number
 * and IVR digits, so the entry gets the number the user really called.
 */
public class CallLogObserver extends ContentObserver {
	private final Context context;
	private final CallThroughState state;

	public CallLogObserver(Handler handler, Context context, CallThroughState state) {
		super(handler);
		this.context = context;
		this.state = state;
	}

	@Override
	public void onChange(boolean selfChange) {
		if (state.type != 3) {
			return;
		}
		// Only entries dated at or after startTime are read, newest first, so the first row is the
		// call just logged.
		Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
				new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER }, CallLog.Calls.DATE + ">=?",
				new String[] { String.valueOf(state.startTime) }, CallLog.Calls.DATE + " DESC");
		if (cursor == null) {
			return;
		}
		if (cursor.moveToFirst()) {
			// type is reset before the update, so the change notification caused by this update
			// returns at the type check. When no matching row exists yet, type stays 3 and the
			// next change tries again.
			state.type = 0;
			if (!state.number.equals(cursor.getString(1))) {
				ContentValues values = new ContentValues();
				values.put(CallLog.Calls.NUMBER, state.number);
				context.getContentResolver().update(CallLog.Calls.CONTENT_URI, values, CallLog.Calls._ID + "=?",
						new String[] { cursor.getString(0) });
			}
		}
		cursor.close();
	}
}
