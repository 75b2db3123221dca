/*
 * Each selection is checked against the count, compared with the stored countryIndex, saved, and
 * then passed to the static MoneyTransferInputFragment.onCountrySelected.
 */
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
    // Drops a position past the adapter's end, which can occur when the list shrinks.
    if (position >= parent.getCount())
      return;
    MoneyTransferActivity activity = (MoneyTransferActivity) fragment.getActivity();
    // the indices kept from before the confirm screen belong to their country alone
    if (position != activity.countryIndex)
      fragment.restoreSelections = false;
    // Written only after the comparison above has used the old index, and before onCountrySelected
    // runs.
    activity.countryIndex = position;
    MoneyTransferInputFragment.onCountrySelected(fragment, position);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent)
  {
  }
}
