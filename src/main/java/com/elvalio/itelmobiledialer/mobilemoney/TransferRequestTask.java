/*
 * Sends the AMOUNT request for the shared TransferDetails. It marks the request as in progress and
 * shows a dialog, and both are cleared by the receivers when the reply arrives, or here when
 * nothing was sent.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * Asks for the quote of the entered transfer (AMOUNT); the reply comes as amount_action.
 */
final class TransferRequestTask extends AsyncTask<Void, Void, Boolean>
{
  final MoneyTransferInputFragment fragment;

  TransferRequestTask(MoneyTransferInputFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  protected void onPreExecute()
  {
    // Set first, so further taps on the submit button are ignored from this point on.
    MoneyTransferInputFragment.isRequestInProgress = true;
    // This three-argument form is not cancelable, so the dialog stays until the reply or an error
    // dismisses it.
    MoneyTransferInputFragment.progressDialog = ProgressDialog.show(fragment.getActivity(), fragment.getString(R.string.getting_data), fragment.getString(R.string.please_wait));
  }

  @Override
  protected Boolean doInBackground(Void... params)
  {
    return MoneyTransferActivity.dataStore.send("AMOUNT", MoneyTransferActivity.sessionData.toPayload());
  }

  @Override
  protected void onPostExecute(Boolean sent)
  {
    // Only a failed send is handled here. A successful one waits for amount_action or an error
    // broadcast.
    if (!sent)
    {
      MoneyTransferInputFragment.progressDialog.dismiss();
      MoneyTransferInputFragment.isRequestInProgress = false;
      Toast.makeText(fragment.getActivity(), R.string.connection_closed_alert, 0).show();
    }
  }
}
