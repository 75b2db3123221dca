/*
 * Closes the transfer result dialog. When flag is true, it also returns the activity to the report
 * screen.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * OK on the transfer result dialog; after a transfer that went through, the report screen follows.
 */
final class ResultDialogClickListener implements DialogInterface.OnClickListener
{
  final MoneyTransferActivity activity;
  /**
   * Carries the result's status, so a failed transfer leaves the user on the current screen.
   */
  final boolean flag;

  ResultDialogClickListener(MoneyTransferActivity activity, boolean flag)
  {
    this.activity = activity;
    this.flag = flag;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    if (flag)
      activity.showReportFragment();
  }
}
