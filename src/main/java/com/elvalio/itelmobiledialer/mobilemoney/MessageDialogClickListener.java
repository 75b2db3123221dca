/*
 * Closes the activity's error dialog when OK is tapped. Nothing else on the screen changes.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * OK on the activity's error dialog.
 */
final class MessageDialogClickListener implements DialogInterface.OnClickListener
{
  final MoneyTransferActivity activity;

  MessageDialogClickListener(MoneyTransferActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
