package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/**
 * The country spinner: remembers the choice and loads that country's services.
 */
final class CountrySelectionListener implements AdapterView.OnItemSelectedListener
{
  final MoneyTransferInputFragment fragment;

  CountrySelectionListener(MoneyTransferInputFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    if (position >= parent.getCount())
      return;
    ((MoneyTransferActivity) fragment.getActivity()).countryIndex = position;
    MoneyTransferInputFragment.onCountrySelected(fragment, position);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent)
  {
  }
}
