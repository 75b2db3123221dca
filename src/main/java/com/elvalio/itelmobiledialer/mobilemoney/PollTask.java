/*
 * Sends a REPORT request with the saved username and password, off the main thread because send
 * may block while connecting. The send result is ignored, and the reply arrives as report_action.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.SharedPreferences;
import android.os.AsyncTask;

/**
 * Asks the money server for the dialer account's past transfers (REPORT).
 */
final class PollTask extends AsyncTask<Void, Void, Void>
{
  final MoneyTransferActivity activity;

  PollTask(MoneyTransferActivity activity)
  {
    this.activity = activity;
  }

  @Override
  protected Void doInBackground(Void... params)
  {
    SharedPreferences prefs = activity.getSharedPreferences("MobileDialer", 0);
    // Missing preferences become empty strings, giving the payload "|".
    MoneyTransferActivity.dataStore.send("REPORT", prefs.getString("username", "") + "|" + prefs.getString("password", ""));
    return null;
  }
}
