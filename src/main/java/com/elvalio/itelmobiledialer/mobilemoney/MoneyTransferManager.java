/*
 * Parses each reply line from the reader thread by splitting it on '|', then stores the data in
 * statics or in the data store. It then sends a broadcast restricted to this package, with the
 * action named after the reply, and the screens' receivers react to those actions. requestCommand
 * marks a pending TRANSFER: a TRANSFER reply is broadcast only while it is set, and reset clears
 * it so that a late or repeated reply is dropped.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads the money server's reply lines `COMMAND|field|...`, fills the statics the screens read and
 * sends the app-wide broadcast each screen waits for.
 */
public final class MoneyTransferManager
{
  /**
   * Shared by the activity's loading steps. MoneyTransferActionReceiver dismisses it when the
   * countries arrive or an error comes back.
   */
  public static ProgressDialog progressDialog;
  /** The pending request; DataLoadTask sends it and reset() drops it. */
  public static String requestCommand = "";
  public static String requestPayload = "";
  /**
   * Replaced as a whole on each COUNTRIES reply and never changed in place.
   */
  static ArrayList<CountryItem> countries = new ArrayList<CountryItem>();
  /** Past transfers from the REPORT reply, one line each. */
  static ArrayList<String> report = new ArrayList<String>();
  private static MoneyTransferManager instance;
  private final Context context;

  private MoneyTransferManager(Context context)
  {
    this.context = context;
  }

  public static synchronized MoneyTransferManager getInstance(Context context)
  {
    // The application context is used, so broadcasts still work after the screen that created the
    // instance is gone.
    if (instance == null)
      instance = new MoneyTransferManager(context.getApplicationContext());
    return instance;
  }

  /** Drops the pending request, so a late TRANSFER reply is not shown. */
  public void reset()
  {
    requestCommand = "";
    requestPayload = "";
  }

  void handleReply(String line)
  {
    // A limit of -1 keeps trailing empty fields. For example, "AMOUNT|1|2|USD|" gives five fields
    // with f[4] = "".
    String[] f = line.split("\\|", -1);
    Intent intent;
    if (f[0].equals("LOGIN"))
      intent = new Intent("login_success_action");
    else if (f[0].equals("COUNTRIES"))
    {
      ArrayList<CountryItem> list = new ArrayList<CountryItem>();
      for (int i = 1; i < f.length; i++)
      {
        // Each country field is "a,b,name", and the first two parts must parse as integers. The
        // limit of 3 keeps commas inside the name, so "1,44,A, B" gives the name "A, B".
        String[] c = f[i].split(",", 3);
        list.add(new CountryItem(Integer.parseInt(c[0]), Integer.parseInt(c[1]), c[2]));
      }
      // The list is filled first and swapped in afterwards, so a screen reading countries never
      // sees it half-built.
      countries = list;
      intent = new Intent("counrty_list_action");
    }
    else if (f[0].equals("SERVICES"))
    {
      ServiceData data = new ServiceData();
      for (int i = 1; i < f.length; i++)
      {
        // Each service field is "type:acc1,acc2". For example, "Bank:Savings,Current" adds "Bank"
        // and [Savings, Current] at the same index, which keeps the two lists in step.
        String[] s = f[i].split(":", 2);
        data.serviceTypes.add(s[0]);
        data.accountTypeLists.add(new ArrayList<String>(Arrays.asList(s[1].split(","))));
      }
      // Replaced rather than changed in place, like the country list.
      MobileMoneyDataStore.getInstance(context).serviceData = data;
      intent = new Intent("bank_list_action");
    }
    else if (f[0].equals("AMOUNT"))
    {
      // The fields sit at fixed positions: 1 is the total cost, 2 the SMS cost, 3 the currency
      // code and 4 the confirmation message.
      MoneyTransferActivity.dialerConfig.totalCost = f[1];
      MoneyTransferActivity.dialerConfig.smsCost = f[2];
      MobileMoneyDataStore.getInstance(context).currencyInfo.code = f[3];
      MoneyTransferActivity.dialerConfig.confirmationMessage = f[4];
      intent = new Intent("amount_action");
    }
    else if (f[0].equals("RETRY"))
      intent = new Intent("retry_amount_request_action");
    else if (f[0].equals("TRANSFER"))
    {
      // Dropped when no TRANSFER is pending, for example after reset.
      if (!"TRANSFER".equals(requestCommand))
        return;
      // Cleared before broadcasting, so a duplicate TRANSFER line produces no second result.
      reset();
      intent = new Intent("money_transfer_action").putExtra("status", "OK".equals(f[1])).putExtra("message", f[2]);
    }
    else if (f[0].equals("REPORT"))
    {
      // Every field after the command becomes one report line. "REPORT" on its own gives an empty
      // list.
      report = new ArrayList<String>(Arrays.asList(f).subList(1, f.length));
      intent = new Intent("report_action");
    }
    else
      intent = new Intent("money_transfer_action").putExtra("status", false).putExtra("message", f[f.length - 1]);
    // An unrecognised command such as "ERR|No funds" arrives as money_transfer_action with status
    // false and the message "No funds". setPackage limits delivery to this app's receivers.
    context.sendBroadcast(intent.setPackage(context.getPackageName()));
  }
}
