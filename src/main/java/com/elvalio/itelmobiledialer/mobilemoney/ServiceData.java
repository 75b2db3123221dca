/*
 * Holds the services of the chosen country as two parallel lists, which handleReply fills at the
 * same index.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import java.util.ArrayList;

/**
 * The services of the chosen country: accountTypeLists.get(i) holds the account types of serviceTypes.get(i).
 */
public final class ServiceData
{
  /**
   * Replaced whole by each SERVICES reply.
   */
  public ArrayList<String> serviceTypes = new ArrayList<String>();
  public ArrayList<ArrayList<String>> accountTypeLists = new ArrayList<ArrayList<String>>();
}
