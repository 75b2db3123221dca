/*
 * Sends the confirmed transfer as a TRANSFER request. A failed send shows a dialog that cannot be
 * cancelled, and the real result arrives later through MoneyTransferActionReceiver.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * Sends the confirmed transfer (TRANSFER); the result comes as money_transfer_action.
 */
final class TransferTask extends AsyncTask<Void, Void, Boolean>
{
  final MoneyTransferConfirmFragment fragment;

  TransferTask(MoneyTransferConfirmFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  protected Boolean doInBackground(Void... params)
  {
    // requestCommand is set before sending, because handleReply drops a TRANSFER reply unless it
    // is "TRANSFER".
    MoneyTransferManager.requestCommand = "TRANSFER";
    MoneyTransferManager.requestPayload = MoneyTransferActivity.sessionData.toPayload();
    return MoneyTransferActivity.dataStore.send(MoneyTransferManager.requestCommand, MoneyTransferManager.requestPayload);
  }

  @Override
  protected void onPostExecute(Boolean sent)
  {
    if (!sent)
    {
      MoneyTransferConfirmFragment.progressDialog.dismiss();
      // Cleared so that a later broadcast is not mistaken for this transfer's result.
      MoneyTransferActivity.isRunning = false;
      fragment.alertBuilder = new AlertDialog.Builder(fragment.getActivity()).setMessage(fragment.getString(R.string.not_connected_to_server))
          .setPositiveButton(android.R.string.yes, new AlertOkListener(fragment, true));
      fragment.alertBuilder.setCancelable(false);
      fragment.alertBuilder.show();
    }
  }
}
