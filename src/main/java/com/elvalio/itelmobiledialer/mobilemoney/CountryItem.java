/*
 * Adds no state of its own; the constructor hands all three values to CountryInfo, so both screens
 * read the same id, code and name.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The element type of MoneyTransferActivity.countries, read as CountryItem by the input screen and as
 * CountryInfo by the confirm screen.
 */
final class CountryItem extends CountryInfo
{
  CountryItem(int id, int code, String name)
  {
    super(id, code, name);
  }
}
