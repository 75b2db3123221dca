/*
 * Subclasses supply load(). Starting or forcing a load posts this runnable to the main thread,
 * where it swaps in a fresh cursor, delivers it and closes the old one.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.Loader;

/**
 * A loader of a ContactChecker cursor: loads on the main looper (a short SQLite query) and loads
 * again whenever the database reports a change.
 */
abstract class ChatLoader extends Loader<Cursor> implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private Cursor cursor;

    ChatLoader(Context context) {
        super(context);
    }

    /**
     * Must return a non-null cursor, since run uses it at once.
     */
    abstract Cursor load();

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onForceLoad() {
        // Removing before posting collapses several change reports into a single pending load.
        handler.removeCallbacks(this);
        handler.post(this);
    }

    @Override
    public void run() {
        // A load posted before a reset or abandon is dropped.
        if (isReset() || isAbandoned()) {
            return;
        }
        Cursor old = cursor;
        cursor = load();
        // Watching the new cursor makes the next data change force another load.
        cursor.registerContentObserver(observer);
        deliverResult(cursor);
        // The old cursor is closed only after the new one is delivered, so it is not closed while
        // it is still the delivered result.
        if (old != null) {
            old.close();
        }
    }

    @Override
    protected void onReset() {
        handler.removeCallbacks(this);
        if (cursor != null) {
            cursor.close();
        }
        cursor = null;
    }
}
