/*
 * The request goes out on a worker thread and only its failure is handled here; a successful reply
 * arrives later, apart from this task. doInBackground sends the params given to the constructor,
 * not the execute arguments, joined with "|". Example: {"a", "b"} is sent as "a|b".
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * Asks for the country list (COUNTRIES); the reply comes as counrty_list_action.
 */
final class CountryListTask extends AsyncTask<String, Void, Boolean>
{
  final MoneyTransferActivity activity;
  final String[] params;

  CountryListTask(MoneyTransferActivity activity, String[] params)
  {
    this.activity = activity;
    this.params = params;
  }

  @Override
  protected Boolean doInBackground(String... unused)
  {
    return MoneyTransferActivity.dataStore.send("COUNTRIES", TextUtils.join("|", params));
  }

  @Override
  protected void onPostExecute(Boolean sent)
  {
    // onPostExecute runs on the main thread. When the send fails it closes the shared progress
    // dialog, if one exists, and shows the connection-closed message.
    if (!sent)
    {
      if (MoneyTransferManager.progressDialog != null)
        MoneyTransferManager.progressDialog.dismiss();
      activity.showInfo(activity.getString(R.string.connection_closed_alert));
    }
  }
}
