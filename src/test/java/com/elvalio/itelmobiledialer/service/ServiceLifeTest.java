/*
 * Checks DialerService's lifetime against the switch from SwitchBase: the foreground start and
 * binder, shutdown, loss and return of the network, the pause alarm after screen-off, a start by
 * push, account add and removal at login and logout, contact presence sync, and the chat screen's
 * preconditions. Most effects happen on other threads, so tests poll with await. The switch's view
 * is read from sw.accounts: addr becomes null once the account has unregistered, and registers
 * counts REGISTER requests.
 */
package com.elvalio.itelmobiledialer.service;

import static com.elvalio.itelmobiledialer.testsupport.SwitchHarness.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.ContactsContract;

import com.elvalio.itelmobiledialer.StartApp;
import com.elvalio.itelmobiledialer.data.ContactChecker;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.phonebook.FakeContactsProvider;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.testsupport.SwitchHarness;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceLifeTest extends SwitchBase {

	@Test
	public void runsInForegroundWithBinderAndEndsOnShutdown() throws Exception {
		start(null);
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		assertSame(service, ((DialerBinder) service.onBind(new Intent())).getService());
		// The shutdown broadcast makes the service stop itself; destroying it through the
		// controller then ends the foreground state and unregisters from the switch.
		app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		await(() -> shadowOf(service).isStoppedBySelf());
		controller.destroy();
		assertTrue(shadowOf(service).isForegroundStopped());
		await(() -> sw.accounts.get("1001").addr == null);
	}

	@Test
	public void reconnectsWhenTheNetworkComesBack() throws Exception {
		start(null);
		Robolectric.buildActivity(ITelMobileDialerGUI.class).setup();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the same connected network can be restored later.
		NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// With no network the service drops registration and the GUI's statusText shows the
		// unregistered string.
		await(() -> !SIPProvider.registered && app.getString(R.string.unregistered).equals(ITelMobileDialerGUI.statusText));
		shadowOf(cm).setActiveNetworkInfo(up);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// At least two REGISTERs: the first one and the one after the network returns.
		await(() -> SIPProvider.registered && sw.accounts.get("1001").registers >= 2);
	}

	@Test
	public void pausesThreeMinutesAfterScreenOffButNotDuringACall() throws Exception {
		start(null);
		StartApp.launcherIntent();
		// A running RootActivity lets the test check that the pause finishes it.
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// During a call, screen-off schedules no pause alarm.
		SIPProvider.callInProgress = true;
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		await(() -> alarms.getScheduledAlarms().isEmpty());
		SIPProvider.callInProgress = false;
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		await(() -> alarms.getScheduledAlarms().size() == 1);
		// Screen-on cancels the pending alarm.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		await(() -> alarms.getScheduledAlarms().isEmpty());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		await(() -> alarms.getScheduledAlarms().size() == 1);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The alarm is due 180000 ms, three minutes, after screen-off, within one second.
		assertEquals(SystemClock.elapsedRealtime() + 180000, alarm.triggerAtTime, 1000);
		SIPProvider.callInProgress = true; // the alarm goes off during a call: no pause
		// The alarm's saved intent is handed straight to onStartCommand, and the service handler's
		// looper is idled so it is handled before the check.
		service.onStartCommand(shadowOf(alarm.operation).getSavedIntent(), 0, 2);
		shadowOf(service.serviceHandler.getLooper()).idle();
		assertFalse(shadowOf(service).isStoppedBySelf());
		SIPProvider.callInProgress = false;
		service.onStartCommand(shadowOf(alarm.operation).getSavedIntent(), 0, 2);
		// With no call running the service stops itself, finishes RootActivity and then
		// unregisters.
		await(() -> shadowOf(service).isStoppedBySelf() && root.isFinishing());
		await(() -> sw.accounts.get("1001").addr == null);
	}

	@Test
	public void pushStartsTheServiceWhichRegistersAndStopsAfterItsCall() throws Exception {
		// The receiver is given registration id g1; it marks startedByPush and starts the service
		// with a got_push extra.
		new GCMMessageReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("registration_id", "g1"));
		assertTrue(GCMMessageReceiver.startedByPush);
		Intent started = shadowOf(app).getNextStartedService();
		assertTrue(started.hasExtra("got_push"));
		// A short keep-alive makes the next REGISTER, which carries the push id, come within the
		// wait.
		SIPProvider.keepAliveMs = 200;
		start(started);
		// start() only created the service, so the push intent is delivered here through
		// startCommand.
		controller.startCommand(0, 1);
		await(() -> "g1".equals(service.getGcmRegistrationId()));
		SwitchHarness.await(() -> "g1".equals(sw.accounts.get("1001").pushId), "the next REGISTER hands the id on");
		// A service started by push stops itself as soon as its call finishes.
		service.onCallFinish();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void loginAddsTheAccountAndLogoutRemovesIt() throws Exception {
		start(null);
		AccountManager am = AccountManager.get(app);
		// Login adds an account of the package's type, named after the username.
		service.postLoginTask();
		await(() -> am.getAccountsByType(app.getPackageName()).length == 1);
		assertEquals("1001", am.getAccountsByType(app.getPackageName())[0].name);
		// Logout stops the service, clears the username, sets the unregistered status and removes
		// the account.
		Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get().findViewById(R.id.logout_button).performClick();
		await(() -> shadowOf(service).isStoppedBySelf() && "".equals(service.getUsername()));
		assertEquals(app.getString(R.string.unregistered), ITelMobileDialerGUI.statusText);
		assertEquals(0, am.getAccountsByType(app.getPackageName()).length);
		await(() -> sw.accounts.get("1001").addr == null);
	}

	@Test
	public void loadsTheDeviceContactsAndTheirChangesWithPresence() throws Exception {
		FakeContactsProvider contacts = Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
		contacts.add("B", 0, null, "1002");
		// The switch gives 1002 and 1003 these statuses; only numbers in the device contacts are
		// looked up.
		sw.account("1002", "x", "0").accounts.get("1002").status = 2;
		sw.account("1003", "x", "0").accounts.get("1003").status = 3;
		start(null);
		ContactChecker db = ContactChecker.getInstance(app);
		await(() -> db.getPresenceStatus("1002") == 2);
		contacts.add("C", 0, null, "1003");
		// The change notification makes the service reload the contacts and pick up C's number.
		app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		await(() -> db.getPresenceStatus("1003") == 3);
	}

	@Test
	public void chatScreenNeedsImAndRegistration() throws Exception {
		start(null);
		// With IM off, and then unregistered, the chat screen is refused with a toast each time
		// and no activity starts.
		SIPProvider.getStunInfo().IM = false;
		service.openMessageScreen("1002");
		assertEquals(app.getString(R.string.im_not_available), ShadowToast.getTextOfLatestToast());
		SIPProvider.getStunInfo().IM = true;
		SIPProvider.registered = false;
		service.openMessageScreen("1002");
		assertEquals(app.getString(R.string.dialer_not_registered), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
