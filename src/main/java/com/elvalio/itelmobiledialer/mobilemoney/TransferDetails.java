/*
 * Holds the transfer being entered and builds the pipe-joined fields that the AMOUNT and TRANSFER
 * requests share.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The transfer being entered; every field starts as "" because the screens call length() on them.
 */
public final class TransferDetails
{
  public String countryId = "";
  public String countryCode = "";
  public String accountType = "";
  public String transactionType = "";
  public String amount = "";
  public String accountNumber = "";
  public String transactionReference = "";
  public String transactionNumber = "";
  public String notificationNumber = "";

  /** The AMOUNT and TRANSFER request fields, in the order the server reads them. */
  String toPayload()
  {
    // Always eight fields. With only countryId "5" and amount "100" set, it gives "5|||||100||". A
    // '|' inside a field would shift every field after it.
    return countryId + "|" + transactionType + "|" + accountType + "|" + transactionNumber + "|" + accountNumber
        + "|" + amount + "|" + notificationNumber + "|" + transactionReference;
  }
}
