/*
 * Casts the fragment's host to MoneyTransferActivity and calls showInputFragment; getActivity is
 * null while the fragment is detached, so the click has to arrive while it is attached.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Back on the confirm screen returns to the input screen.
 */
final class BackButtonListener implements View.OnClickListener
{
  final MoneyTransferConfirmFragment fragment;

  BackButtonListener(MoneyTransferConfirmFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view)
  {
    ((MoneyTransferActivity) fragment.getActivity()).showInputFragment();
  }
}
