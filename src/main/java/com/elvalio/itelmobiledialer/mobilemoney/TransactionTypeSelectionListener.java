/*
 * Handles choices in the transaction-type spinner. It records the position on the activity and
 * passes the chosen type's name to showAccountTypes.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/**
 * The transaction-type spinner: remembers the choice and shows its account types.
 */
final class TransactionTypeSelectionListener implements AdapterView.OnItemSelectedListener
{
  final MoneyTransferInputFragment fragment;

  TransactionTypeSelectionListener(MoneyTransferInputFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    // Positions beyond the adapter's count are ignored.
    if (position >= parent.getCount())
      return;
    ((MoneyTransferActivity) fragment.getActivity()).transactionTypeIndex = position;
    // The item is cast to String, so the spinner's adapter has to hold strings.
    MoneyTransferInputFragment.showAccountTypes(fragment, (String) parent.getItemAtPosition(position));
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent)
  {
  }
}
