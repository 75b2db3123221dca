/*
 * Tests the mobile money screens against a MoneyServerStub on loopback. setUp starts the stub on
 * an ephemeral port with the single account alice/pw, writes the switch address and credentials
 * into the app's preferences, points the STUN info at the stub, and clears the singletons and
 * static flags so no state carries over between tests. The helpers toInput, toServices and
 * toConfirm move the activity forward one screen at a time, each waiting for the previous screen's
 * data before going on. submit fills the form, clicks submit and runs the main looper. Screens are
 * checked through their fragment tags and by reading views directly.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static com.elvalio.itelmobiledialer.testsupport.SwitchHarness.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.phonebook.FakeContactsProvider;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.testsupport.SwitchHarness;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.MoneyServerStub;
import stubs.SwitchStub;

/** Mobile money against the money server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MobileMoneyTest {
  private MoneyServerStub stub;
  private MoneyTransferActivity activity;

  @Before
  public void setUp() throws Exception {
    // Port 0 lets the OS pick a free port, and the map's get serves as the password lookup, giving
    // null for any user other than alice.
    stub = new MoneyServerStub(0, Collections.singletonMap("alice", "pw")::get).start();
    RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).edit().putString("switch_ip", "127.0.0.1")
        .putString("username", "alice").putString("password", "pw").commit();
    SIPProvider.getStunInfo().mobileMoneyServerPort = stub.getPort();
    SIPProvider.getStunInfo().VOIP = true;
    // Both classes keep a static "instance"; nulling it through reflection makes the next
    // getInstance build a fresh one with no connection or data left from a previous test.
    for (Class<?> c : new Class<?>[] { MobileMoneyDataStore.class, MoneyTransferManager.class }) {
      java.lang.reflect.Field f = c.getDeclaredField("instance");
      f.setAccessible(true);
      f.set(null, null);
    }
    MoneyTransferManager.report.clear();
    // Static flag reset for the same reason as the singletons.
    MoneyTransferInputFragment.isRequestInProgress = false;
  }

  @After
  public void tearDown() throws Exception {
    MobileMoneyDataStore.getInstance(RuntimeEnvironment.getApplication()).close();
    stub.close();
    SwitchHarness.stop();
  }

  @Test
  public void opensFromDialPadWithReportStatusAndExit() throws Exception {
    // Seeds a finished transfer straight through the money protocol: a LOGIN line, then a
    // pipe-separated TRANSFER line.
    try (Socket s = new Socket("127.0.0.1", stub.getPort())) {
      OutputStream out = s.getOutputStream();
      out.write("LOGIN|alice|pw\nTRANSFER|1|bKash|Personal|8801711|8801711|5||\n".getBytes());
      BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
      // Reading both reply lines makes sure the stub has stored the transfer before the activity
      // asks for the report.
      in.readLine();
      in.readLine();
    }
    ITelMobileDialerGUI.infoText = "Balance 10";
    ITelMobileDialerGUI pad = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();
    pad.findViewById(R.id.money_button).performClick();
    Intent started = shadowOf(pad).getNextStartedActivity();
    activity = Robolectric.buildActivity(MoneyTransferActivity.class, started).setup().get();
    // The stub names the transfer T1, and the report prints the amount 5 as "5.00 BDT".
    await(() -> text(R.id.money_transfer_report).contains("T1 8801711 5.00 BDT bKash OK"));
    // The static infoText is copied into the money screen's info label.
    assertEquals("Balance 10", text(R.id.info));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.registration_status).getVisibility());
    // The dial pad's broadcast action must also reach this screen, updating the info text and
    // switching the registration image to the active drawable.
    Intent update = new Intent("com.elvalio.dialer.dialpad_intent_filter").putExtra("com.elvalio.itelmobiledialer.message.update_info", "Registered")
        .putExtra("com.elvalio.itelmobiledialer.message.update_registration_image", true);
    LocalBroadcastManager.getInstance(activity).sendBroadcast(update);
    idle();
    assertEquals("Registered", text(R.id.info));
    assertEquals(R.drawable.active, shadowOf(activity.findViewById(R.id.registration_status).getBackground()).getCreatedFromResId());
    // The "splash_intent" broadcast with an "exit" extra must finish the activity.
    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("splash_intent").putExtra("exit", "exit"));
    idle();
    assertTrue(activity.isFinishing());

    SIPProvider.getStunInfo().VOIP = false;
    MoneyTransferActivity noVoip = Robolectric.buildActivity(MoneyTransferActivity.class).setup().get();
    // With VOIP off, the registration indicator is INVISIBLE rather than GONE.
    assertEquals(View.INVISIBLE, noVoip.findViewById(R.id.registration_status).getVisibility());
  }

  @Test
  public void switchAccountLogsInAndLoadsCountries() throws Exception {
    SwitchStub sw = SwitchHarness.start("1001:pw");
    SwitchHarness.login("1001", "pw");
    stub.close();
    // This stub checks passwords against the switch's accounts, so 1001/pw is accepted.
    stub = new MoneyServerStub(0, u -> sw.accounts.containsKey(u) ? sw.accounts.get(u).password : null).start();
    // The stub's port is published in the switch's operator "100" settings under "Money-Port".
    sw.operator("100").put("Money-Port", "" + stub.getPort());
    SwitchHarness.startService();
    SwitchHarness.awaitRegistered();
    toInput();
    Spinner countries = (Spinner) activity.findViewById(R.id.country_name);
    assertEquals("Bangladesh", countries.getItemAtPosition(0));
    // Countries appear in the order Bangladesh, Kenya, Ghana; index 1 is used as Kenya in another
    // test.
    assertEquals("Ghana", countries.getItemAtPosition(2));
  }

  @Test
  public void unreachableServerShowsConnectionClosed() throws Exception {
    // Binding to an ephemeral port and then closing the socket leaves a port where nothing
    // listens, so connecting to it fails.
    ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    SIPProvider.getStunInfo().mobileMoneyServerPort = closed.getLocalPort();
    closed.close();
    activity = Robolectric.buildActivity(MoneyTransferActivity.class).setup().get();
    activity.findViewById(R.id.new_transfer_button).performClick();
    await(() -> text(R.id.info).equals(activity.getString(R.string.connection_closed_alert)));
    // After the failure the report screen is shown.
    assertTrue(visible("MoneyTransferReportFragment"));
  }

  @Test
  public void countryFillsServicesAndAccountTypes() {
    toServices();
    Spinner accounts = (Spinner) activity.findViewById(R.id.account_type);
    // Bangladesh lists two services, with Rocket second, and at first two account types.
    assertEquals("Rocket", spinner(R.id.transaction_type).getItemAtPosition(1));
    assertEquals(2, accounts.getCount());
    spinner(R.id.transaction_type).setSelection(1);
    // Choosing Rocket narrows the account types to one.
    await(() -> accounts.getCount() == 1);
    // Back from the confirm screen keeps Rocket; another country then lists its own services
    submit("8801711000111", "42", "");
    SwitchHarness.await(() -> visible("MoneyTransferConfirmFragment"), "quote");
    activity.findViewById(R.id.back_button).performClick();
    SwitchHarness.await(() -> "Rocket".equals(spinner(R.id.transaction_type).getSelectedItem()), "Rocket kept");
    // Kenya's first service is M-Pesa; Ghana has none, so the app shows a toast and leaves the
    // spinner empty.
    spinner(R.id.country_name).setSelection(1);
    SwitchHarness.await(() -> "M-Pesa".equals(spinner(R.id.transaction_type).getSelectedItem()), "Kenya's services");
    spinner(R.id.country_name).setSelection(2);
    await(() -> activity.getString(R.string.no_service_type_found).equals(ShadowToast.getTextOfLatestToast()));
    assertEquals(0, spinner(R.id.transaction_type).getCount());
  }

  @Test
  public void pickedContactNumberFillsRecipient() {
    toInput();
    // add() takes a name, a starred flag of 0, no photo and one number. The provider's "data"
    // query ignores the id in the path, so data/7 returns this phone row.
    Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY).add("Rahim", 0, null, "+880 1711-000111");
    activity.findViewById(R.id.contact_picker).performClick();
    Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
    // The formatted "+880 1711-000111" must reach the field as digits only.
    assertEquals("8801711000111", text(R.id.transaction_number));
  }

  @Test
  public void emptyNumberOrAmountShowsInputError() {
    toServices();
    submit("8801711000111", "", "");
    assertEquals(activity.getString(R.string.money_number_and_amount_needed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    // Resetting makes the next check see a new dialog and not the first one.
    ShadowAlertDialog.reset();
    submit("", "100", "");
    assertEquals(activity.getString(R.string.money_number_and_amount_needed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    // Neither bad submission may start a request.
    assertFalse(MoneyTransferInputFragment.isRequestInProgress);
  }

  @Test
  public void quoteFieldsReachConfirmScreen() {
    toConfirm();
    // Total 103.10 is amount 100 plus fee 3.00 plus SMS cost 0.10, all from the stub's quote.
    assertEquals("103.10", text(R.id.total_cost));
    assertEquals("0.10", text(R.id.sms_cost));
    assertEquals("Amount (BDT)", text(R.id.amount_label));
    assertEquals("Send 100.00 BDT to 8801711000111 by bKash (Personal), fee 3.00 BDT", text(R.id.money_transfer_confirmation_message_holder));
    assertEquals("Bangladesh", text(R.id.country_name));
    activity.findViewById(R.id.back_button).performClick();
    idle();
    assertTrue(visible("MoneyTransferInputFragment"));
  }

  @Test
  public void passwordConfirmedTransferShowsResultThenReport() {
    toConfirm();
    activity.findViewById(R.id.confirm_button).performClick();
    Dialog password = ShadowDialog.getLatestDialog();
    ((TextView) password.findViewById(R.id.confirmation_password)).setText("wrong");
    password.findViewById(R.id.ok_button).performClick();
    assertEquals(activity.getString(R.string.password_is_not_correct), ((TextView) password.findViewById(R.id.error_message_holder)).getText().toString());
    // A wrong password shows an error inside the same dialog and starts no transfer.
    assertFalse(MoneyTransferActivity.isRunning);
    ((TextView) password.findViewById(R.id.confirmation_password)).setText("pw");
    password.findViewById(R.id.ok_button).performClick();
    // isRunning drops back to false once the server answers.
    await(() -> !MoneyTransferActivity.isRunning);
    AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Transfer T1 of 100.00 BDT to 8801711000111 is done", shadowOf(result).getMessage());
    result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    await(() -> visible("MoneyTransferReportFragment") && text(R.id.money_transfer_report).startsWith("T1 8801711000111 100.00 BDT"));
    // Exactly one stored transfer shows the wrong-password attempt sent nothing.
    assertEquals(1, stub.transfersOf("alice").size());
  }

  @Test
  public void noAnswerIn60sSaysCheckLaterAndResets() throws Exception {
    // The socket accepts connections but never writes, so the transfer request gets no reply.
    ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    SIPProvider.getStunInfo().mobileMoneyServerPort = silent.getLocalPort();
    activity = Robolectric.buildActivity(MoneyTransferActivity.class).setup().get();
    // Goes straight to the confirm screen without filling the input form.
    activity.showConfirmFragment();
    idle();
    await(() -> MoneyTransferActivity.dataStore.isConnected());
    activity.findViewById(R.id.confirm_button).performClick();
    Dialog password = ShadowDialog.getLatestDialog();
    ((TextView) password.findViewById(R.id.confirmation_password)).setText("pw");
    password.findViewById(R.id.ok_button).performClick();
    BufferedReader in = new BufferedReader(new InputStreamReader(silent.accept().getInputStream()));
    in.readLine();
    // The first line read is skipped, and the second must be the TRANSFER request.
    assertTrue(in.readLine().startsWith("TRANSFER|"));
    // Virtual time: at 59 s the transfer is still running, and the 60th second triggers the "check
    // status later" alert, clears isRunning and empties requestCommand.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
    assertTrue(MoneyTransferActivity.isRunning);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(activity.getString(R.string.your_transaction_is_processing_check_status_later), shadowOf(alert).getMessage());
    assertFalse(MoneyTransferActivity.isRunning);
    assertEquals("", MoneyTransferManager.requestCommand);
    alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    idle();
    assertTrue(visible("MoneyTransferReportFragment"));
    silent.close();
  }

  private void toInput() {
    activity = Robolectric.buildActivity(MoneyTransferActivity.class).setup().get();
    activity.findViewById(R.id.new_transfer_button).performClick();
    // A country count of 3 shows the country list has loaded.
    await(() -> visible("MoneyTransferInputFragment") && spinner(R.id.country_name).getCount() == 3);
  }

  private void toServices() {
    toInput();
    // Bangladesh, the default country, has two services and two account types, which marks its
    // data as loaded.
    await(() -> spinner(R.id.transaction_type).getCount() == 2 && spinner(R.id.account_type).getCount() == 2);
  }

  private void toConfirm() {
    toServices();
    submit("8801711000111", "100", "8801711000222");
    await(() -> visible("MoneyTransferConfirmFragment"));
  }

  private void submit(String number, String amount, String notify) {
    ((TextView) activity.findViewById(R.id.transaction_number)).setText(number);
    ((TextView) activity.findViewById(R.id.amount)).setText(amount);
    ((TextView) activity.findViewById(R.id.notification_number)).setText(notify);
    activity.findViewById(R.id.submit_button).performClick();
    // Runs the tasks the click posted to the main looper before control returns to the test.
    idle();
  }

  private boolean visible(String tag) {
    Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
    // isVisible is true only for an added, shown fragment with an attached view, so a replaced
    // screen reads as not visible.
    return f != null && f.isVisible();
  }

  private Spinner spinner(int id) {
    return (Spinner) activity.findViewById(id);
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

}
