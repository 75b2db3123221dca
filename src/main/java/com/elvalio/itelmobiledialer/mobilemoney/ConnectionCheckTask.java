/*
 * Connecting happens on a worker thread because connect() may block, and isConnected is rechecked
 * afterwards to see whether it worked. On failure, ConnectionClosedToastRunnable is posted to the
 * main looper, where the toast can be shown.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * Connects the money data store if it is not connected, and shows the connection-closed toast when
 * that fails.
 */
final class ConnectionCheckTask extends AsyncTask<Void, Void, Void>
{
  final Context context;

  ConnectionCheckTask(Context context)
  {
    this.context = context;
  }

  @Override
  protected Void doInBackground(Void... params)
  {
    MobileMoneyDataStore store = MobileMoneyDataStore.getInstance(context);
    if (!store.isConnected())
      store.connect();
    // Covers both a failed connect() and a connection already lost again, and posts the toast for
    // either.
    if (!store.isConnected())
      new Handler(Looper.getMainLooper()).post(new ConnectionClosedToastRunnable(this));
    return null;
  }
}
