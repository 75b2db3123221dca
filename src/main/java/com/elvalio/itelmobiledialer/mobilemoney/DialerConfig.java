/*
 * Holds the cost and confirmation-text fields of the AMOUNT reply, written by
 * MoneyTransferManager.handleReply.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * The quote of the current transfer, filled from the AMOUNT reply.
 */
public final class DialerConfig
{
  public String totalCost = "";
  public String smsCost = "";
  public String confirmationMessage = "";
}
