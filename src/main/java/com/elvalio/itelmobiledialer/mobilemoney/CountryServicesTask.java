/*
 * Sends the SERVICES request for the fragment's country on a background thread, after putting up a
 * progress dialog. The dialog is held in a static on MoneyTransferInputFragment, so
 * InputDataReceiver can dismiss it when the bank_list_action reply arrives. This task dismisses
 * the dialog itself only when nothing could be sent.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * Asks for the services of the chosen country (SERVICES); the reply comes as bank_list_action.
 */
class CountryServicesTask extends AsyncTask<Void, Void, Boolean>
{
  final MoneyTransferInputFragment fragment;

  CountryServicesTask(MoneyTransferInputFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  protected void onPreExecute()
  {
    // An earlier dialog still showing is dismissed first, because the shared static is about to be
    // overwritten and would otherwise lose track of it.
    if (MoneyTransferInputFragment.progressDialog != null)
      MoneyTransferInputFragment.progressDialog.dismiss();
    // The dialog is indeterminate and cancelable, so the user can back out while waiting for the
    // reply.
    MoneyTransferInputFragment.progressDialog = ProgressDialog.show(fragment.getActivity(), fragment.getString(R.string.getting_data), fragment.getString(R.string.please_wait), true, true);
  }

  @Override
  protected Boolean doInBackground(Void... params)
  {
    // countryId becomes a string by concatenation. send connects first if needed and returns false
    // only when there is still no socket afterwards.
    return MoneyTransferActivity.dataStore.send("SERVICES", "" + fragment.countryId);
  }

  @Override
  protected void onPostExecute(Boolean sent)
  {
    // A true result means only that the line was written. The dialog is dismissed later, when the
    // reply broadcast arrives.
    if (!sent)
    {
      MoneyTransferInputFragment.progressDialog.dismiss();
      Toast.makeText(fragment.getActivity(), R.string.connection_closed_alert, 0).show();
    }
  }
}
