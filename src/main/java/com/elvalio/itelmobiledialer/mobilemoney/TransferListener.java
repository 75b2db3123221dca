/*
 * Sets up a LOGIN as the pending request, using the saved account, then has the activity send it.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.SharedPreferences;
import android.view.View;

/**
 * The report screen's new-transfer button: logs in to the money server with the dialer's account.
 */
final class TransferListener implements View.OnClickListener
{
  final MoneyTransferActivity activity;

  TransferListener(MoneyTransferActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(View view)
  {
    SharedPreferences prefs = activity.getSharedPreferences("MobileDialer", 0);
    // The pending request is set before sendDialerLogin, which sends it. The LOGIN reply becomes
    // login_success_action, and the activity's receiver then loads the countries.
    MoneyTransferManager.requestCommand = "LOGIN";
    // Missing preferences give empty strings.
    MoneyTransferManager.requestPayload = prefs.getString("username", "") + "|" + prefs.getString("password", "");
    activity.sendDialerLogin();
  }
}
