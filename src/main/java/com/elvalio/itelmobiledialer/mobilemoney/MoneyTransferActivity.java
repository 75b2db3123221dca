/*
 * Hosts the mobile-money screens, swapping a report, an input and a confirm fragment into one
 * container and recording the current and previous screen tags that the fragments read back.
 * onCreate resets the static data store, dialer config and session data shared with those
 * fragments, then shows the report screen. Two local receivers live from onCreate to onDestroy,
 * while actionReceiver is registered on the context only between onResume and onPause. Result and
 * message dialogs, country loading and the dialer login are started from here through dialog
 * builders and async tasks.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.util.ArrayList;

public class MoneyTransferActivity extends FragmentActivity
{
  public static MobileMoneyDataStore dataStore;
  public static DialerConfig dialerConfig;
  public static boolean isRunning = false;
  public static TransferDetails sessionData;
  /**
   * accountTypeIndex, countryIndex and transactionTypeIndex hold spinner positions that the input
   * fragment restores when it returns from the confirm screen; showReportFragment resets all three
   * to 0.
   */
  public int accountTypeIndex;
  /**
   * Holds CountryItem entries, and the input fragment builds its country spinner from them in this
   * order.
   */
  public ArrayList countries;
  public int countryIndex;
  public int transactionTypeIndex;
  private BroadcastReceiver actionReceiver = new MoneyTransferActionReceiver(this);
  AlertDialog.Builder resultDialogBuilder;
  private MoneyTransferConfirmFragment confirmFragment;
  /**
   * currentFragment and previousFragment hold tags such as "MoneyTransferInputFragment"; the input
   * fragment reads previousFragment in onCreate to tell which screen the user came from.
   */
  public String currentFragment = "";
  AlertDialog.Builder errorDialogBuilder;
  android.support.v4.app.FragmentTransaction fragmentTransaction;
  Handler handler;
  private MoneyTransferInputFragment inputFragment;
  private BroadcastReceiver dialpadReceiver = new DialpadIntentReceiver(this);
  private TransferListener listener = new TransferListener(this);
  private MoneyTransferReportFragment reportFragment;
  private PollTask pollTask = new PollTask(this);
  public String previousFragment = "";
  BroadcastReceiver splashReceiver = new SplashIntentReceiver(this);

  static void showMessageDialog(MoneyTransferActivity activity, String message)
  {
    // The builder is kept in a field, and since setCancelable is not called the dialog can also be
    // cancelled without the button.
    activity.errorDialogBuilder = new AlertDialog.Builder(activity).setMessage(message)
        .setPositiveButton(android.R.string.yes, new MessageDialogClickListener(activity));
    activity.errorDialogBuilder.show();
  }

  /**
   * The dialog cannot be cancelled, so it closes only through the button, whose listener receives
   * succeeded.
   */
  static void showResultDialog(MoneyTransferActivity activity, String message, boolean succeeded)
  {
    activity.resultDialogBuilder = new AlertDialog.Builder(activity).setMessage(message)
        .setPositiveButton(android.R.string.yes, new ResultDialogClickListener(activity, succeeded));
    activity.resultDialogBuilder.setCancelable(false);
    activity.resultDialogBuilder.show();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The static fields are replaced on every create, so a new activity instance starts with fresh
    // session data and config.
    dataStore = MobileMoneyDataStore.getInstance(this);
    dialerConfig = new DialerConfig();
    sessionData = new TransferDetails();
    this.handler = new Handler();
    this.countries = new ArrayList();
    setContentView(R.layout.money_transfer_container);
    this.reportFragment = new MoneyTransferReportFragment();
    this.inputFragment = new MoneyTransferInputFragment();
    this.confirmFragment = new MoneyTransferConfirmFragment();
    showReportFragment();
    LocalBroadcastManager.getInstance(this).registerReceiver(this.dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
    LocalBroadcastManager.getInstance(this).registerReceiver(this.splashReceiver, new IntentFilter("splash_intent"));
    showInfo(ITelMobileDialerGUI.infoText);
    // The indicator's background reflects the SIP registration as it stands at creation.
    setRegistrationStatus(SIPProvider.registered);
    // Invisible, not gone, so the indicator keeps its layout space.
    if (!SIPProvider.getStunInfo().VOIP)
      findViewById(R.id.registration_status).setVisibility(View.INVISIBLE);
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    IntentFilter filter = new IntentFilter();
    filter.addAction("counrty_list_action");
    filter.addAction("login_success_action");
    filter.addAction("amount_action");
    filter.addAction("money_transfer_action");
    filter.addAction("report_action");
    // Unlike the two local receivers, these five actions are received through a context
    // registration rather than LocalBroadcastManager.
    registerReceiver(this.actionReceiver, filter);
    Log.v("LogMobileMoney", "onResume-Activity");
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Closes the store fetched in onCreate and removes both local receivers registered there.
    dataStore.close();
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.dialpadReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(this.splashReceiver);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
    try
    {
      // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered,
      // and that case is only logged.
      unregisterReceiver(this.actionReceiver);
      return;
    }
    catch (IllegalArgumentException e)
    {
      e.printStackTrace();
    }
  }

  public final void showReportFragment()
  {
    Log.v("LogMobileMoney", "switchToMoneyTransferReportFragment: " + this.reportFragment.isAdded());
    try
    {
      // The indexes are cleared even when the report screen is already added.
      this.countryIndex = 0;
      this.transactionTypeIndex = 0;
      this.accountTypeIndex = 0;
      // The isAdded check skips the replace for a fragment already in the container, so
      // previousFragment changes only on a real switch.
      if (!this.reportFragment.isAdded())
      {
        this.previousFragment = this.currentFragment;
        this.currentFragment = "MoneyTransferReportFragment";
        // No transaction is added to the back stack, which is why onBackPressed walks the screens
        // by hand.
        this.fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, this.reportFragment, "MoneyTransferReportFragment");
        this.fragmentTransaction.commit();
      }
      return;
    }
    catch (Exception e)
    {
      // Commit failures, such as IllegalStateException after the state has been saved, are
      // printed, and the screen stays as it was.
      e.printStackTrace();
    }
  }

  public final void showInputFragment()
  {
    Log.v("LogMobileMoney", "switchToMoneyTransferInputFragment: " + this.inputFragment.isAdded());
    try
    {
      if (!this.inputFragment.isAdded())
      {
        this.previousFragment = this.currentFragment;
        this.currentFragment = "MoneyTransferInputFragment";
        this.fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, this.inputFragment, "MoneyTransferInputFragment");
        this.fragmentTransaction.commit();
      }
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void showConfirmFragment()
  {
    Log.v("LogMobileMoney", "switchToMoneyTransferConfirmFragment: " + this.confirmFragment.isAdded());
    try
    {
      if (!this.confirmFragment.isAdded())
      {
        this.previousFragment = this.currentFragment;
        this.currentFragment = "MoneyTransferConfirmFragment";
        this.fragmentTransaction = getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, this.confirmFragment, "MoneyTransferConfirmFragment");
        this.fragmentTransaction.commit();
      }
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public final void loadCountries(String[] params)
  {
    // The task receives params through its constructor, and execute gets a single empty string.
    new CountryListTask(this, params).execute(new String[] { "" });
  }

  public final void sendDialerLogin()
  {
    Log.v("MobileMoneyActivity", "sendDialerLoginRequest");
    new DataLoadTask(this).execute();
  }

  @Override
  public void onBackPressed()
  {
    // Back goes from confirm to input and from input to report, and only the visible report screen
    // falls through to the default behaviour that finishes the activity; if none of the three is
    // visible the press does nothing.
    Fragment confirm = getSupportFragmentManager().findFragmentByTag("MoneyTransferConfirmFragment");
    if ((confirm != null) && (confirm.isVisible()))
    {
      showInputFragment();
      return;
    }
    Fragment input = getSupportFragmentManager().findFragmentByTag("MoneyTransferInputFragment");
    if ((input != null) && (input.isVisible()))
    {
      showReportFragment();
      return;
    }
    Fragment report = getSupportFragmentManager().findFragmentByTag("MoneyTransferReportFragment");
    if ((report != null) && (report.isVisible()))
    {
      super.onBackPressed();
      return;
    }
  }

  public final void showInfo(String text)
  {
    ((TextView)findViewById(R.id.info)).setText(text);
  }

  public final void setRegistrationStatus(boolean registered)
  {
    int background = registered ? R.drawable.active : R.drawable.inactive;
    findViewById(R.id.registration_status).setBackgroundResource(background);
  }
}
