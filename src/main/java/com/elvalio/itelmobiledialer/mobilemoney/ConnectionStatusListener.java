/*
 * isAdded is checked on the caller's thread, then a ConnectionClosedNotifier built with this
 * listener is posted to the main looper. The fragment can still detach between the check and the
 * run.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

/**
 * Told by MobileMoneyDataStore when the server closes the connection; shows the toast on the
 * main thread while its screen is shown.
 */
final class ConnectionStatusListener
{
  final Fragment fragment;

  ConnectionStatusListener(Fragment fragment)
  {
    this.fragment = fragment;
  }

  void onConnectionClosed()
  {
    if (fragment.isAdded())
      new Handler(Looper.getMainLooper()).post(new ConnectionClosedNotifier(this));
  }
}
