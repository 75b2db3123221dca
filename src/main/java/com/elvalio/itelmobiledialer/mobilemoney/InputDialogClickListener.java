/*
 * Closes the input screen's error dialog when OK is tapped and leaves the entered fields as they
 * are.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * OK on the input screen's error dialog.
 */
final class InputDialogClickListener implements DialogInterface.OnClickListener
{
  final MoneyTransferInputFragment fragment;

  InputDialogClickListener(MoneyTransferInputFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
