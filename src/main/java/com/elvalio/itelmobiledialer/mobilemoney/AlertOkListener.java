/*
 * Dismisses the alert, then asks the hosting MoneyTransferActivity to show the report screen; the
 * cast expects the fragment to be attached to that activity when OK is tapped.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * OK on the confirm screen's not-connected and check-later alerts: leaves for the report screen.
 */
final class AlertOkListener implements DialogInterface.OnClickListener
{
  final MoneyTransferConfirmFragment fragment;
  final boolean connectionLost;

  AlertOkListener(MoneyTransferConfirmFragment fragment, boolean connectionLost)
  {
    this.fragment = fragment;
    this.connectionLost = connectionLost;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    ((MoneyTransferActivity) fragment.getActivity()).showReportFragment();
  }
}
