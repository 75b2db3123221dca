/*
 * Holds the currency code that the AMOUNT reply carries in its fourth field.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The currency of the current quote.
 */
public final class CurrencyInfo
{
  public String code = "";
}
