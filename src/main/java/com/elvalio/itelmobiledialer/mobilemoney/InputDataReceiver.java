/*
 * Routes the money server's reply broadcasts to the input fragment. The country list refreshes its
 * country choices, a services reply fills the transaction types, a RETRY reply restarts the
 * request, and a login reloads the service types.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The input screen's receiver of the money server's replies.
 */
final class InputDataReceiver extends BroadcastReceiver
{
  final MoneyTransferInputFragment fragment;

  InputDataReceiver(MoneyTransferInputFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // The action strings must match the ones sent by MoneyTransferManager.handleReply exactly,
    // spelling included.
    if (action.equals("counrty_list_action"))
      MoneyTransferInputFragment.showCountries(fragment, 0);
    else if (action.equals("bank_list_action"))
    {
      // The null check is needed because this static dialog may never have been shown, for example
      // when the services reply comes after a login.
      if (MoneyTransferInputFragment.progressDialog != null)
        MoneyTransferInputFragment.progressDialog.dismiss();
      fragment.populateTransactionTypes();
    }
    else if (action.equals("retry_amount_request_action"))
      MoneyTransferInputFragment.startTransferRequest(fragment);
    else if (action.equals("login_success_action"))
      fragment.loadServiceTypes();
  }
}
