package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;

import com.elvalio.itelmobiledialer.StartApp;
import com.elvalio.itelmobiledialer.data.ContactChecker;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.testsupport.SwitchHarness;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceLifeTest extends SwitchBase {

	@Test
	public void runsInForegroundWithBinderAndEndsOnShutdown() throws Exception {
		start(null);
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		assertSame(service, ((DialerBinder) service.onBind(new Intent())).getService());
		app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		controller.destroy();
		assertTrue(shadowOf(service).isForegroundStopped());
		waitFor(() -> sw.accounts.get("1001").addr == null);
	}

	@Test
	public void reconnectsWhenTheNetworkComesBack() throws Exception {
		start(null);
		Robolectric.buildActivity(ITelMobileDialerGUI.class).setup();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> !SIPProvider.registered && app.getString(R.string.unregistered).equals(ITelMobileDialerGUI.statusText));
		shadowOf(cm).setActiveNetworkInfo(up);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> SIPProvider.registered && sw.accounts.get("1001").registers >= 2);
	}

	@Test
	public void pausesThreeMinutesAfterScreenOffButNotDuringACall() throws Exception {
		start(null);
		StartApp.launcherIntent();
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		SIPProvider.callInProgress = true;
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitFor(() -> alarms.getScheduledAlarms().isEmpty());
		SIPProvider.callInProgress = false;
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitFor(() -> alarms.getScheduledAlarms().size() == 1);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		waitFor(() -> alarms.getScheduledAlarms().isEmpty());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		waitFor(() -> alarms.getScheduledAlarms().size() == 1);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(SystemClock.elapsedRealtime() + 180000, alarm.triggerAtTime, 1000);
		SIPProvider.callInProgress = true; // the alarm goes off during a call: no pause
		service.onStartCommand(shadowOf(alarm.operation).getSavedIntent(), 0, 2);
		shadowOf(service.serviceHandler.getLooper()).idle();
		assertFalse(shadowOf(service).isStoppedBySelf());
		SIPProvider.callInProgress = false;
		service.onStartCommand(shadowOf(alarm.operation).getSavedIntent(), 0, 2);
		waitFor(() -> shadowOf(service).isStoppedBySelf() && root.isFinishing());
		waitFor(() -> sw.accounts.get("1001").addr == null);
	}

	@Test
	public void pushStartsTheServiceWhichRegistersAndStopsAfterItsCall() throws Exception {
		new GCMMessageReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("registration_id", "g1"));
		assertTrue(GCMMessageReceiver.startedByPush);
		Intent started = shadowOf(app).getNextStartedService();
		assertTrue(started.hasExtra("got_push"));
		SIPProvider.keepAliveMs = 200;
		start(started);
		controller.startCommand(0, 1);
		waitFor(() -> "g1".equals(service.getGcmRegistrationId()));
		SwitchHarness.await(() -> "g1".equals(sw.accounts.get("1001").pushId), "the next REGISTER hands the id on");
		service.onCallFinish();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void loginAddsTheAccountAndLogoutRemovesIt() throws Exception {
		start(null);
		AccountManager am = AccountManager.get(app);
		service.postLoginTask();
		waitFor(() -> am.getAccountsByType(app.getPackageName()).length == 1);
		assertEquals("1001", am.getAccountsByType(app.getPackageName())[0].name);
		Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get().findViewById(R.id.logout_button).performClick();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertEquals(0, am.getAccountsByType(app.getPackageName()).length);
		assertEquals("", service.getUsername());
		waitFor(() -> sw.accounts.get("1001").addr == null);
	}

	@Test
	public void loadsTheDeviceContactsAndTheirChangesWithPresence() throws Exception {
		List<String> numbers = new ArrayList<>(List.of("1002"));
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor c = new MatrixCursor(p);
				numbers.forEach(n -> c.addRow(new Object[] { n }));
				return c;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		sw.account("1002", "x", "0").accounts.get("1002").status = 2;
		sw.account("1003", "x", "0").accounts.get("1003").status = 3;
		start(null);
		ContactChecker db = ContactChecker.getInstance(app);
		waitFor(() -> db.getPresenceStatus("1002") == 2);
		numbers.add("1003");
		app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		waitFor(() -> db.getPresenceStatus("1003") == 3);
	}

	@Test
	public void chatScreenNeedsImAndRegistration() throws Exception {
		start(null);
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
