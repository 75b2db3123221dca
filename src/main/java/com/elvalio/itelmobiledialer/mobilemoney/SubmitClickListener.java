/*
 * Checks that the transaction number and amount are filled in, copies the inputs into the shared
 * TransferDetails and the activity, then stores the details and starts the quote request.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * Submit on the input screen: checks that number and amount are filled, stores the transfer and
 * asks for its quote.
 */
final class SubmitClickListener implements View.OnClickListener
{
  final MoneyTransferInputFragment fragment;

  SubmitClickListener(MoneyTransferInputFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view)
  {
    // Taps are ignored while a quote request is pending. TransferRequestTask sets the flag, and it
    // is cleared on a reply, an error or a failed send.
    if (MoneyTransferInputFragment.isRequestInProgress)
      return;
    String number = fragment.transactionNumberField.getText().toString().trim();
    // Only emptiness is checked, after trimming, so an amount of "   " counts as missing.
    if (number.length() == 0 || fragment.amountField.getText().toString().trim().length() == 0)
    {
      MoneyTransferInputFragment.showMessageDialog(fragment, fragment.getString(R.string.money_number_and_amount_needed));
      return;
    }
    MoneyTransferActivity activity = (MoneyTransferActivity) fragment.getActivity();
    TransferDetails session = MoneyTransferActivity.sessionData;
    session.transactionNumber = number;
    session.notificationNumber = fragment.notificationNumberField.getText().toString().trim();
    // The country code comes from the activity's country list at countryIndex, made into a string
    // by concatenation.
    session.countryCode = "" + ((CountryInfo) activity.countries.get(activity.countryIndex)).getCode();
    fragment.accountNumber = number;
    // The account type is remembered by its spinner position.
    activity.accountTypeIndex = fragment.accountTypeSpinner.getSelectedItemPosition();
    MoneyTransferInputFragment.saveTransferDetails(fragment);
    MoneyTransferInputFragment.startTransferRequest(fragment);
  }
}
