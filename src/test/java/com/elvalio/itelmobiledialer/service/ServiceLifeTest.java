package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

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
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo up = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> !SIPProvider.registered);
		shadowOf(cm).setActiveNetworkInfo(up);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> SIPProvider.registered && sw.accounts.get("1001").registers >= 2);
	}

	@Test
	public void pausesThreeMinutesAfterScreenOffButNotDuringACall() throws Exception {
		start(null);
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
		service.onStartCommand(shadowOf(alarm.operation).getSavedIntent(), 0, 2);
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		waitFor(() -> sw.accounts.get("1001").addr == null);
	}

	@Test
	public void pushStartsTheServiceWhichRegistersAndStopsAfterItsCall() throws Exception {
		new GCMMessageReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("registration_id", "g1"));
		assertTrue(GCMMessageReceiver.startedByPush);
		Intent started = shadowOf(app).getNextStartedService();
		assertTrue(started.hasExtra("got_push"));
		start(started);
		controller.startCommand(0, 1);
		waitFor(() -> "g1".equals(service.getGcmRegistrationId()));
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
		service.postLogoutTask();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertEquals(0, am.getAccountsByType(app.getPackageName()).length);
		assertEquals("", service.getUsername());
		waitFor(() -> sw.accounts.get("1001").addr == null);
	}

	@Test
	public void statusTextCodes() throws Exception {
		start(null);
		assertEquals(app.getString(R.string.registering), service.getStatusText(1));
		assertEquals(app.getString(R.string.invalid_login), service.getStatusText(7));
		assertEquals(app.getString(R.string.opcode), service.getStatusText(22));
		assertEquals("", service.getStatusText(23));
	}
}
