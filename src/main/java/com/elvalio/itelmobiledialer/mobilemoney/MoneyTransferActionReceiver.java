/*
 * Handles the reply broadcasts for the activity. A country list opens the input screen, a login
 * loads the countries, a quote opens the confirm screen, and a report refreshes a visible report
 * fragment. Any other action counts as the transfer result while isRunning is set, and otherwise
 * as an error for whichever request was pending. Each branch dismisses the progress dialogs it
 * owns.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The activity's receiver of the money server's replies: moves between the screens and shows the
 * results.
 */
final class MoneyTransferActionReceiver extends BroadcastReceiver
{
  final MoneyTransferActivity activity;

  MoneyTransferActionReceiver(MoneyTransferActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if (action.equals("counrty_list_action"))
    {
      dismiss(MoneyTransferManager.progressDialog);
      // Takes the reference to the list that handleReply has just replaced.
      activity.countries = MoneyTransferManager.countries;
      activity.showInputFragment();
    }
    else if (action.equals("login_success_action"))
      activity.loadCountries(new String[0]);
    else if (action.equals("amount_action"))
    {
      dismiss(MoneyTransferInputFragment.progressDialog);
      // Cleared so the submit button accepts taps again.
      MoneyTransferInputFragment.isRequestInProgress = false;
      activity.showConfirmFragment();
    }
    else if (action.equals("report_action"))
    {
      MoneyTransferReportFragment report = (MoneyTransferReportFragment) activity.getSupportFragmentManager().findFragmentByTag("MoneyTransferReportFragment");
      // Only a fragment still attached may update its view; the tag lookup can find one that is
      // not attached.
      if (report != null && report.isAdded())
        report.showReport();
    }
    else if (MoneyTransferActivity.isRunning)
    {
      // isRunning is set while a TRANSFER is outstanding, so its result is shown as a result
      // dialog rather than an error.
      dismiss(MoneyTransferConfirmFragment.progressDialog);
      MoneyTransferActivity.isRunning = false;
      // Both extras come from handleReply. status is true only when the server answered "OK".
      MoneyTransferActivity.showResultDialog(activity, intent.getStringExtra("message"), intent.getBooleanExtra("status", false));
    }
    else
    {
      // An error answer to any other request.
      dismiss(MoneyTransferManager.progressDialog);
      dismiss(MoneyTransferInputFragment.progressDialog);
      MoneyTransferInputFragment.isRequestInProgress = false;
      // The message is the last field of the server's error line.
      MoneyTransferActivity.showMessageDialog(activity, intent.getStringExtra("message"));
    }
  }

  private static void dismiss(ProgressDialog dialog)
  {
    // The isShowing check avoids dismissing a dialog that is already gone.
    if (dialog != null && dialog.isShowing())
      dialog.dismiss();
  }
}
