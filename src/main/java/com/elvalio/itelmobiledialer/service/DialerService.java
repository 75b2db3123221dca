/*
 * Keeps a SIP registration running in the background and connects the signalling layer to the
 * app's call, message, signup and splash screens. onCreate registers receivers, observers and
 * locks, and starts a background HandlerThread whose serviceHandler runs most posted tasks.
 * onDestroy removes those registrations and quits that looper. Screens learn of state through
 * local broadcasts that differ by action string and extra key. Settings and credentials come from
 * the "MobileDialer" shared preferences. If a start command finds the screen off, an alarm
 * restarts the service three minutes later with an extra that posts a stop-registration task.
 */
package com.elvalio.itelmobiledialer.service;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.data.ContactChecker;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivity;
import com.elvalio.itelmobiledialer.dialer.SignupActivityWithSMS;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.sms.NewSMSActivity;
import com.elvalio.itelmobiledialer.topup.TopUpLauncher;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.NumberUtils;
import com.elvalio.itelmobiledialer.video.IncomingVideoCallAcitivity;
import com.elvalio.itelmobiledialer.video.OutgoingVideoCallerAcitivity;
import com.elvalio.itelmobiledialer.video.VideoSupport;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Much of the state is static so that activities and receivers can read it without binding to the
 * service.
 */
public class DialerService extends Service {

	/**
	 * Cleared in onDestroy. checkAndRegister reports an unavailable network only while this is
	 * false.
	 */
	public static volatile boolean serviceActive = false;

	/**
	 * Set in onCreate before ServiceSetup and ContactChecker use it, and cleared in onDestroy.
	 * onCallFinish stops the service through it.
	 */
	static DialerService instance = null;

	private ContentResolver contentResolver;
	private com.elvalio.itelmobiledialer.calllog.CallLogObserver callLogObserver;
	private com.elvalio.itelmobiledialer.media.SoundPlayer soundPlayer;

	// state information
	public static volatile boolean autoStart = true;
	public static volatile boolean callActive = false;
	public static Object instanceLock = new Object();
	/**
	 * Reset in every onCreate and set by onStunProcessed, so the signup check runs at most once
	 * per service instance.
	 */
	public static boolean signupPrompted = false;

	public static boolean registrationPending = false;

	static boolean pauseSuppressed = false;

	// set if need to make callthrough
	public static boolean callThrough = false;

	public static volatile com.elvalio.itelmobiledialer.util.SharedState sharedState;
	public static Object listLock = new Object();
	public static volatile List callQueue = new ArrayList();

	public static String appVersion;

	public static boolean canDial = true;

	StunInfo stunInfo;

	// binder to return to callers
	private final IBinder binder = new DialerBinder(this);

	/**
	 * Starts listening for call states in onCreate and stops in onDestroy, which passes
	 * LISTEN_NONE.
	 */
	private CallStateListener phoneListener = new CallStateListener(this);

	SharedPreferences prefs;

	/**
	 * Null until onCreate creates it on the background looper. Every post* method and makeCall's
	 * helpers depend on onCreate having run first.
	 */
	ServiceHandler serviceHandler = null;
	private com.elvalio.itelmobiledialer.util.NotificationHelper notificationHelper;
	private RegistrationTask registrationTask = new RegistrationTask(this);

	private ArrayList pendingList = null;

	AlarmManager alarmManager = null;
	/**
	 * Built in onCreate with request code 9478 and FLAG_CANCEL_CURRENT. alarmManager.cancel only
	 * removes an alarm whose PendingIntent matches this one.
	 */
	PendingIntent pauseIntent = null;

	BroadcastReceiver outgoingCallReceiver = new OutgoingCallReceiver(this);
	private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

	Runnable connectTask = new ConnectTask(this);

	Runnable reconnectTask = new ReconnectTask(this);

	Runnable signupTask = new SignupTask(this);

	// cleanup task

	Runnable cleanupTask = new CleanupTask(this);

	private BroadcastReceiver screenReceiver = new ScreenReceiver(this);

	/**
	 * Does nothing if no provider exists or a call is in progress. Otherwise it drops registration
	 * and presence, resets the dialpad's image, status and balance, and clears the static flags.
	 * The two sleeps block the calling thread for 750 ms in total.
	 */
	final void pauseRegistration() {
		if (sipProvider != null && !SIPProvider.callInProgress) {
			Log.d("DialerService", "Pausing registration...");
			sipProvider.stopRegistration();
			sipProvider.setRegistrationStatus(0);
			sipProvider.unpublish();
			updateRegistrationImage(false);
			updateDisplayStatus(getStatusText(2));
			updateBalance("");
			try {
				Thread.sleep(500L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The flags are cleared only after the half-second pause that follows stopRegistration
			// and unpublish.
			SIPProvider.registered = false;
			SIPProvider.published = false;

			// tell the splash and message screens to exit
			Intent splashIntent = new Intent("splash_intent");
			splashIntent.putExtra("exit", "exit");
			LocalBroadcastManager.getInstance(this).sendBroadcast(splashIntent);
			Intent messageIntent = new Intent("com.elvalio.itelmobiledialer.messageintent");
			messageIntent.putExtra("exit", "exit");
			LocalBroadcastManager.getInstance(this).sendBroadcast(messageIntent);
			try {
				Thread.sleep(250L);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// stopSelf leads to onDestroy, which quits serviceHandler's looper and runs
			// cleanupAfterStop.
			stopSelf();
		}
	}

	/**
	 * The IM feature flag from the STUN info is checked first, then registration. Only if both
	 * pass does the message screen open.
	 */
	final void openMessageScreen(String number) {
		if (!SIPProvider.getStunInfo().IM) {
			Toast.makeText(this, R.string.im_not_available, Toast.LENGTH_LONG).show();
		} else if (!SIPProvider.registered) {
			Toast.makeText(this, R.string.dialer_not_registered, Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent(this, SendMessageActivity.class);
			// The number is normalised against the user's own username before being handed to the
			// screen.
			intent.putExtra("number", DialerUtils.normalizeNumber(number, getUsername()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	/**
	 * Each call starts a new WorkerThread.
	 */
	final void startWorkerThread() {
		new WorkerThread(this).start();
	}

	/**
	 * The shown balance is blanked first, so the dialpad stays empty until the provider's reply
	 * comes back through updateBalance.
	 */
	final void refreshBalance() {
		updateBalance("");
		if (sipProvider != null) {
			sipProvider.requestBalance();
		}
	}

	@Override
	public void onCreate() {
		soundPlayer = new com.elvalio.itelmobiledialer.media.SoundPlayer(this);
		signupPrompted = false;
		notificationHelper = com.elvalio.itelmobiledialer.util.NotificationHelper.getInstance(this);
		notificationHelper.setService(this);

		// Must be set before ServiceSetup and ContactChecker.getInstance below, which receive it.
		instance = this;

		new ServiceSetup(this).setup();

		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		contactChecker = ContactChecker.getInstance(instance);

		// start thread for the service handler
		HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_BACKGROUND); // start
																												// a
																												// thread
																												// that
																												// runs
																												// in
																												// the
																												// background
		thread.start();
		// Tasks posted to serviceHandler run one at a time on this background thread, not on the
		// main thread.
		serviceHandler = new ServiceHandler(thread.getLooper());

		prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		new LoadTask(this).execute();
		alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent pauseIntentTemp = new Intent(this, DialerService.class);
		pauseIntentTemp.putExtra("stop_registration_and_unpublish", "");
		// FLAG_CANCEL_CURRENT replaces any PendingIntent left over from an earlier instance. The
		// extra key is what onStartCommand looks for.
		pauseIntent = PendingIntent.getService(this, 9478, pauseIntentTemp, PendingIntent.FLAG_CANCEL_CURRENT);

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		LocalBroadcastManager.getInstance(this).registerReceiver(dialerGuiReceiver,
				new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));

		// The system's outgoing-call broadcast. It is unregistered in onDestroy together with the
		// other receivers.
		registerReceiver(newOutgoingCallReceiver, new IntentFilter("android.intent.action.NEW_OUTGOING_CALL"));

		// intercept outgoing calls
		registerReceiver(outgoingCallReceiver, new IntentFilter("com.elvalio.itelmobiledialer.outgoingcall"));

		// listen for shutdown
		registerReceiver(shutdownReceiver, new IntentFilter("android.intent.action.ACTION_SHUTDOWN"));

		// listen for screen on and off

		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, screenFilter);

		// notifyForDescendants is true, so a change under any contact URI triggers the observer.
		getApplicationContext().getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);

		// Runs after prefs is loaded, because getOpCode reads it. It runs before the call-log
		// observer and the connectivity receiver are registered.
		checkAndRegister();

		contentResolver = getContentResolver();
		// new Handler() takes the looper of the current thread, which is the main thread in
		// onCreate. Call-log callbacks therefore run there. The observer shares callThroughState
		// with placeCallThrough.
		callLogObserver = new com.elvalio.itelmobiledialer.calllog.CallLogObserver(new Handler(), this, callThroughState);
		contentResolver.registerContentObserver(Uri.parse("content://call_log/calls"), true, callLogObserver);

		// listen for connectivity changes
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(connectivityReceiver, filter);

		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		try {
			// A partial wake lock keeps the CPU running while the screen is off. If it fails, the
			// error is logged and the field stays null, which onDestroy checks.
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MobileDialer");
			wakeLock.acquire();
		} catch (Exception pme) {
			Log.e("MobileDialer", "CpuLock: ", pme);
		}

		try {
			WifiManager wifiManager = (WifiManager) (getSystemService(Context.WIFI_SERVICE));
			// A full Wi-Fi lock keeps the radio active. It gets the same failure handling as the
			// wake lock.
			wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MobileDialer");
			wifiLock.acquire();
		} catch (Exception wme) {
			Log.e("MobileDialer", "WifiLock: ", wme);
		}

		// Startup work runs on its own thread, so onCreate returns without waiting for it.
		new Thread(new StartupRunnable(this)).start();
		// When video is not supported, VideoSupport.enabled is turned off and the user is told
		// once per service creation.
		if(VideoSupport.isSupported()) {
			VideoSupport.enabled = true;
			VideoSupport.loadSettings(prefs);
		}
		else {
			VideoSupport.enabled = false;
			Toast.makeText(this, R.string.video_calling_is_not_supported, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * @category LifeCycle.
	 */

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean screenOn = false;
		// START_STICKY restarts can deliver a null intent, so both the intent and its extras are
		// checked.
		if (intent != null) {
			if (intent.getExtras() != null) {
				if (intent.hasExtra("stop_registration_and_unpublish")) {
					// This extra comes from pauseIntent when the three-minute alarm fires.
					serviceHandler.post(new StopRegistrationTask(this));
				}

				if (intent.hasExtra("got_push")) {
					// The push task is queued on the service thread before the push intent itself
					// is handled here.
					serviceHandler.post(new PushTask(this));
					GCMMessageReceiver.handlePush(intent);
				}
			}
		}
		// From API 20 the screen counts as on if any display is in a state other than STATE_OFF.
		// Older versions use the deprecated isScreenOn.
		if(Build.VERSION.SDK_INT >= 20) {
			DisplayManager dm = (DisplayManager)getSystemService(DISPLAY_SERVICE);
			for (Display display : dm.getDisplays()) {
				if (display.getState() != Display.STATE_OFF) {
					screenOn = true;
					break;
				}
			}
		}
		else {
			PowerManager pm = (PowerManager)
					this.getSystemService(Context.POWER_SERVICE);
			screenOn = pm.isScreenOn();
		}
		// Every start command that finds the screen off reschedules the alarm. Repeated starts
		// therefore push the pause three minutes past the latest one.
		if(!screenOn) {
			Log.d("DialerService", "Screen is off. scheduling PauseRegistration");
			schedulePauseRegistration();
		}
		// START_STICKY makes the system recreate the service after it is killed.
		return START_STICKY;
	}

	/**
	 * @category use of binder
	 */

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		// Each receiver and observer registered in onCreate is removed below. Unregistering a
		// receiver that was never registered throws IllegalArgumentException, so any change to one
		// list needs the same change to the other.
		RootActivity.serviceStopped = true;
		serviceActive = false;
		stopForeground(true);
		contentResolver.unregisterContentObserver(callLogObserver);

		instance = null;

		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_NONE);

		LocalBroadcastManager.getInstance(this)
				.unregisterReceiver(dialerGuiReceiver);

		unregisterReceiver(connectivityReceiver);

		unregisterReceiver(newOutgoingCallReceiver);

		unregisterReceiver(shutdownReceiver);

		unregisterReceiver(outgoingCallReceiver);

		unregisterReceiver(screenReceiver);

		getApplicationContext().getContentResolver().unregisterContentObserver(
				contactsObserver);

		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}

		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}

		// Tasks still queued (a reconnect that reposts itself) must not reach the stopped service.
		serviceHandler.getLooper().quit();
		// Runs after the looper has quit, so the cleanup does not post work to serviceHandler.
		cleanupAfterStop();
		super.onDestroy();
	}

	/**
	 * The Message is bound to serviceHandler, so sendToTarget delivers it on the service thread.
	 */
	public final Message obtainMessage() {
		return serviceHandler.obtainMessage();
	}

	/**
	 * @param msg
	 *            to be processed Add message to queue
	 */

	public final void sendMessage(Message msg) {
		// A null message is ignored instead of being passed to the handler.
		if (msg != null) {
			serviceHandler.sendMessage(msg);
		}
	}

	/**
	 * @category General purpose method
	 */
	/**
	 * Start registration if the network is available and an operator code is
	 * set. Otherwise notify the splash screen or ask for the operator.
	 */
	synchronized final void checkAndRegister() {
		// Synchronized on the service. While serviceActive is true, the network check is skipped
		// and the op code check runs directly. The splash receiver must match the key exactly as
		// it is spelled here.
		if (!serviceActive && !DialerUtils.isNetworkAvailable(this)) {
			sendSplashBroadcast("newtork_unavialble", "");
		} else if (getOpCode().length() < 2)
		{
			getOperator();
		} else
		{
			// The same RegistrationTask instance runs on a new thread for each call that gets this
			// far. Any op code of two or more characters reaches this branch; an empty or
			// one-character code asks for the operator instead.
			new Thread(registrationTask).start();
		}
	}

	// make a pause registration task waiting
	public final void schedulePauseRegistration() {
		// before scheduling a new task the old task should be cancelled
		if (alarmManager != null) {
			alarmManager.cancel(pauseIntent);
			Log.d("AlarmManager", "Registration cancelled");
		}
		// Schedule a new pause registration task after three minutes
		if (alarmManager != null) {
			// Before API 19, set() fires at the exact time. From API 19 set() may be deferred, so
			// setExact is used. Example: with elapsedRealtime at 1,000,000 ms, the alarm fires at
			// 1,180,000 ms and wakes the device because of ELAPSED_REALTIME_WAKEUP.
			if (Build.VERSION.SDK_INT < 19)
				alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + 180000L, pauseIntent);
			else
				alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP,
						SystemClock.elapsedRealtime() + 180000L, pauseIntent);

			Log.d("DialerService", "PauseRegistration scheduled");
		}
	}

	/**
	 * @category MAKE CALL
	 */
	/**
	 * @param number
	 *            to be called through voip
	 */

	final void placeVoipCall(String number) {
		Log.i("MobileDialer", number);

		// The call thread starts before any screen opens. If sipProvider is null the thread still
		// starts, but no screen is shown.
		new VoipCallThread(this, number).start();
		if (sipProvider != null) {
			// callType 0 opens the audio call screen. Any other value opens the outgoing video
			// screen with the provider's codec type.
			if (sipProvider.callType == 0)
				startCallScreen("outgoing", number);
			else
				startVideoCall("outgoing", number, "" + SIPProvider.getVideoCodecType());
		}
	}

	public final void startVideoCall(String direction, String number, String codecType) {

		// Only the incoming screen receives codecType; the outgoing branch ignores the argument.
		if("incoming".equals(direction)) {
			Intent videoCallActivityIntent = new Intent(this,
					IncomingVideoCallAcitivity.class);
			videoCallActivityIntent.putExtra("from_dialer", direction);
			videoCallActivityIntent.putExtra("number", number);
			videoCallActivityIntent.putExtra("codec_type", codecType);
			videoCallActivityIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			videoCallActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(videoCallActivityIntent);
		}
		else {
			Intent videoCallActivityIntent = new Intent(this,
					OutgoingVideoCallerAcitivity.class);
			videoCallActivityIntent.putExtra("from_dialer", direction);
			videoCallActivityIntent.putExtra("number", number);
			videoCallActivityIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			videoCallActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Like startCallScreen, an outgoing call commits homekeyexit as false before the
			// activity starts.
			prefs.edit().putBoolean(
					"homekeyexit", false).commit();

			startActivity(videoCallActivityIntent);
		}


	}

	/**
	 * @category CALL THROUGH
	 */
	/**
	 * @param number
	 *            to be called through callhtough
	 */

	final void placeCallThrough(String number) {

		// Does nothing when the server's STUN info has call-through turned off.
		if (SIPProvider.getStunInfo().CALLTHROUGH) {
			// callThroughState is the same object the CallLogObserver received in onCreate, so the
			// number, start time and type 3 recorded here are visible to it.
			callThroughState.number = number;
			callThroughState.startTime = System.currentTimeMillis();
			callThroughState.type = 3;
			callThrough = true;
			// canDial is cleared here. Nothing in this class sets it back.
			canDial = false;
			final Intent intent = new Intent(Intent.ACTION_CALL);
			final Uri uri = Uri.parse("tel:" + NumberUtils.toCallThroughNumber(number, prefs));

			// Goes out as a global broadcast that this service's own outgoingCallReceiver listens
			// for.
			sendBroadcast(new Intent("com.elvalio.itelmobiledialer.outgoingcall"));

			intent.setData(uri);
			// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			final long delay = 300;
			// The ACTION_CALL intent, with its tel: URI built by NumberUtils.toCallThroughNumber,
			// is handed to CallThroughStarter. That runs on the service thread 300 ms after the
			// broadcast above.
			serviceHandler.postDelayed(new CallThroughStarter(this, intent), delay);
		}
	}

	public final void openTopUp() {
		// Needs sipProvider and its resolved server address to be set, since the host address is
		// read from them directly.
		TopUpLauncher.launch(this, getUsername(), getPassword(), sipProvider.serverAddress.getAddress().getHostAddress(),
				SIPProvider.getStunInfo().mobileTopUpServerPort);
	}

	/**
	 * @category Life Cycle
	 */

	/** release contact data and start the cleanup thread */

	final void cleanupAfterStop() {
		// The shared ContactChecker is released and closed before the cleanup thread starts.
		ContactChecker.getInstance(this).release();
		ContactChecker.getInstance(this).close();
		new CleanupThread(this).start();
	}

	public final void startCallScreen(final String direction, final String number) {

		final Intent intent = new Intent(this, CallFrameGUIActivity.class);
		intent.putExtra("from_dialer", direction);
		intent.putExtra("number", number);
		// setFlags replaces all earlier flags and addFlags adds to them, so this order keeps both
		// flags.
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// commit writes the preference synchronously before the call screen starts.
		prefs.edit().putBoolean(
				"homekeyexit", false).commit();

		startActivity(intent);
	}

	public final void handleIncomingMessage(String msgType, final com.elvalio.itelmobiledialer.newMessaging.Message msg) {
		com.elvalio.itelmobiledialer.data.MessageItem item;

		// If a group message names a group not yet stored, the group is added with privilege 0 and
		// its details are requested from the server.
		if (msg.getGroupId().length() != 0) {
			if (!contactChecker.hasGroup(msg.getGroupId())) {
				msg.getCallID();
				contactChecker.addGroup(msg.getGroupId(), msg.getGroupName(),
						msg.getGroupMembers(), 0);
				sipProvider.requestGroupInfo(msg.getGroupId());
			}
		}
		SendMessageActivity.newMessageArrived = true;
		item = new com.elvalio.itelmobiledialer.data.MessageItem();
		item.content = msg.getMsgContent().toString();
		item.user = msg.getFromUser().toString();
		item.status = 200;
		item.time = msg.getTimeStamp();
		// status 200 and direction 1 mark the message as received. handleOutgoingMessage uses
		// direction 0 and status -1.
		item.direction = 1;
		item.groupId = msg.getGroupId();

		// A message counts as read when the message screen is open on its conversation: the
		// matching sender for one-to-one messages, or the matching group id. Example: with the
		// screen open on group g1, a g1 message is stored with read 1 and a g2 message with read
		// 0.
		if (SendMessageActivity.visible && ((item.groupId.length() == 0 && item.user.equalsIgnoreCase(SendMessageActivity.currentNumber)) || item.groupId.equalsIgnoreCase(
				SendMessageActivity.groupId))) {
			item.read = 1;
		} else {
			item.read = 0;
		}
		// The callId column holds the msgType passed in, not an id taken from the message.
		item.callId = msgType;
		if (msg.getGroupId().length() == 0) {
			contactChecker.addMessage(item);
		} else {
			contactChecker.addGroupMessage(item);
		}

		sendSplashBroadcast("show_tab_notification", "");
		// The single shared MessageUpdater is loaded with sender, text and group and then run on
		// the service thread.
		messageUpdater.setMessage(item.user, item.content, item.groupId);
		serviceHandler.post(messageUpdater);
	}

	public final void handleOutgoingMessage(com.elvalio.itelmobiledialer.newMessaging.Message msg, String text) {
		com.elvalio.itelmobiledialer.data.MessageItem item = new com.elvalio.itelmobiledialer.data.MessageItem();

		item.content = text;
		item.user = msg.getUser();
		item.time = msg.getTimeStamp();
		item.direction = 0;
		item.read = 1;
		// Sent messages start with status -1, direction 0 and read 1. sendFailedMessages builds
		// its resend items with the same values.
		item.status = -1;
		item.callId = msg.getCallID();
		item.groupId = msg.getGroupId();

		if (msg.getGroupId().length() != 0) {
			contactChecker.addGroupMessage(item);
		} else {
			contactChecker.addMessage(item);
		}
	}

	public final void postStatusUpdate(String key) {
		serviceHandler.post(new StatusUpdateTask(this, key));
	}

	public final void updateInfo(String value) {
		sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_info", value);
	}

	public final void updateDisplayStatus(String value) {
		sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_display_status", value);
	}

	/**
	 * Uses the dialpad action but carries a boolean extra, so it cannot go through
	 * sendDialpadBroadcast, which only takes strings.
	 */
	public final void updateRegistrationImage(boolean on) {
		Intent intent = new Intent("com.elvalio.dialer.dialpad_intent_filter");
		intent.putExtra("com.elvalio.itelmobiledialer.message.update_registration_image", on);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Uses the same key as updateNumber with an empty value.
	 */
	public final void clearNumber() {
		sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_number", "");
	}

	public final void stopSoundPlayer() {
		soundPlayer.stop();
	}

	public final void setSoundPlayerMode(boolean ring) {
		soundPlayer.setMode(ring);
	}

	public final void updateBalance(String value) {
		sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_balance", value);
		Log.d("DialerService", "called update blance: " + value);
	}

	public final void updateNumber(String number) {
		sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_number", number);
	}

	public final void setOperatorName(String name) {
		operatorName = name;
	}

	public final void setOperatorWebsite(String website) {
		operatorWebsite = website;
	}

	/**
	 * Sends an empty value. The operator website itself reaches the splash screen in
	 * onStunProcessed.
	 */
	public final void updateOperatorWebsite() {
		sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.update_operator_website", "");
	}

	public final void resetText() {
		sendDialpadBroadcast("com.elvalio.itelmobiledialer.message.reset_text", "");
	}

	public final void getOperator() {
		sendSplashBroadcast("get_operator", "");
	}

	/**
	 * All dialpad updates share one local action. The extra key decides which field the dialpad
	 * changes.
	 */
	private void sendDialpadBroadcast(String key, String value) {
		Intent intent = new Intent("com.elvalio.dialer.dialpad_intent_filter");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void sendDialerBroadcast(String key, String value) {
		Intent intent = new Intent("com.elvalio.dialer.broadcastfromdialer");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public final void addNumber(String number) {
		if (number.length() > 0 && !number.equals(getUsername())) {
			contactChecker.addContact(number);
		}
	}

	public final void updateStatus(String number, int code, String caller) {
		contactChecker.updateStatus(number, code, caller);
		// status_changed goes only to an open chat with this number. The changestatus broadcast
		// below is sent for every update.
		if (number.equals(SendMessageActivity.currentNumber)) {
			Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
			intent.putExtra("status_changed", code);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
		intent.putExtra("changestatus", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void sendMessageIntent(String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
		intent.putExtra(key, value);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public final void onSignupSuccess() {
		// Copies the PIN that onPinReceived saved under TEMP_PIN into password. If no PIN was
		// saved, an empty password is stored.
		String password = prefs.getString("TEMP_PIN", "");
		prefs.edit().putString("password", password).commit();

		sendSignupBroadcast("requesttype", "success");
	}

	public final void onSignupFailed() {
		sendSignupBroadcast("requesttype", "failed");
	}

	public final void onSmsAck() {
		sendSignupBroadcast("requesttype", "sms_ack");
	}

	private void sendSignupBroadcast(String key, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.signupintent");
		intent.putExtra(key, value);

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void sendSplashBroadcast(String key, String value) {
		Intent intent = new Intent("splash_intent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public final void stopDialogue() {
		sendDialerBroadcast("stop_dialogue", "");
	}

	public final void onCallFinish() {
		sendDialerBroadcast("call_finish", "Call End");

		// A service started by a push stops itself after the call ends and clears the flag, so the
		// next call does not stop it again.
		if (GCMMessageReceiver.startedByPush) {
			GCMMessageReceiver.startedByPush = false;
			instance.stopSelf();
		}
	}

	public final void setDisplayDuration(String value) {
		sendDialerBroadcast("display_duration", value);
	}

	public final void setDisplayStatus(String value) {
		sendDialerBroadcast("display_status", value);
	}

	public final String getSwitchIp() {
		return prefs.getString("switch_ip", "0.0.0.0");
	}

	public final byte[] getIvr() {
		// The stored string is converted with the platform's default charset. An unset value gives
		// an empty array.
		String ivr = prefs.getString("ivr", "");
		return ivr.getBytes();
	}

	public final int getSwitchPort() {
		// The port is stored as a string. The default "0" gives 0, and a non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(prefs.getString("switch_port", "0"));
	}

	public final String getUsername() {
		return prefs.getString("username", "");
	}

	public final String getPassword() {
		return prefs.getString("password", "");
	}

	public final String getPhone() {
		return prefs.getString("phone", "");
	}

	private String getAccess() {
		return prefs.getString("access", "");
	}

	public final String getOpCode() {
		return prefs.getString("op_code", "");
	}

	public final void onStunProcessed() {

		String user = getUsername();
		String passwd = getPassword();
		String access = getAccess();

		stunInfo = SIPProvider.getStunInfo();

		boolean enterSignup = false;

		// Credentials count as empty when either the username or the password is null or empty.
		boolean credsEmpty = (user == null || user.length() == 0 || passwd == null || passwd.length() == 0);
		if (!signupPrompted) {

			// After the first call in this service instance, enterSignup stays false whatever the
			// credentials.
			enterSignup = credsEmpty;

		}

		if (enterSignup) {

			// A signup screen opens only when the server allows auto-provisioning and VoIP. The
			// SMS variant is chosen when the server lists at least one signup number.
			if (stunInfo.AUTO_PROVISION && stunInfo.VOIP) {
				Intent signup;
				if (stunInfo.signupNumbers.size() > 0) {
					signup = new Intent(this, SignupActivityWithSMS.class);
				} else {
					signup = new Intent(this, SignupActivity.class);
				}
				signup.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				signup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				startActivity(signup);

			}

			// Set even when no signup screen opened, so the check is not repeated.
			signupPrompted = true;

		}

		if (enterSignup) {
			// Registration is stopped while signup is pending. Example: on a first run with no
			// saved password and two signup numbers, SignupActivityWithSMS opens and registration
			// stops.
			sipProvider.stopRegistration();
		}

		// The operator name and website are whatever the setters last stored, and may be null.
		Intent i = new Intent("splash_intent");
		i.putExtra("operator_name", operatorName);
		i.putExtra("operator_website", operatorWebsite);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);

		sendDialerBroadcast("broadcast_message_stun_processed", "");
		// Set last, after the splash and dialer screens have been notified.
		stunProcessed = true;
	}

	public final void showNotification(String sender, String body, String groupId) {

		// Uses the same open-conversation test as handleIncomingMessage, so no notification is
		// shown for a chat already on screen.
		if (SendMessageActivity.visible && ((groupId.length() == 0 && sender.equalsIgnoreCase(SendMessageActivity.currentNumber)) || groupId.equalsIgnoreCase(
				SendMessageActivity.groupId))) {
			return;
		}

		notificationHelper = com.elvalio.itelmobiledialer.util.NotificationHelper.getInstance(this);

		notificationHelper.showMessageNotification(sender, body);
	}

	public final void requestPresence(String userId) {
		if (SIPProvider.presenceEnabled) {

			serviceHandler.post(new PresenceRequestTask(this, userId));

		}
	}

	public final void showRateDuration(String msg) {

		sendDialpadBroadcast("rate_duration", msg);
	}

	public final String getGcmRegistrationId() {
		return prefs.getString("gcm_registration_id", "");
	}

	public final String getLoginName() {
		return prefs.getString("username", "");
	}

	public final void saveAccess(String access) {
		// Only the first access value is kept. Later calls do nothing once a non-empty value is
		// stored.
		if (getAccess().length() == 0) {
			prefs.edit().putString("access", access).commit();
		}
	}

	public final void updatePicHash(String hash) {
		// When the hash differs, the download task is queued and the new hash is saved at once,
		// before the download has run.
		String myPicHash = prefs.getString("mypichash", "");
		if (!hash.equals(myPicHash)) {
			Log.i("MobileDialer", "in downloaing pro pic");
			serviceHandler.post(new OwnPictureTask(this));
			prefs.edit().putString("mypichash", hash).commit();

		}
	}

	public final void updateContactPic(String user, String contactPicHash) {
		// The new hash is compared with the one ContactChecker holds. It is not saved here.
		String contactOldPicHash = contactChecker.getPicHash(user);
		if (!contactPicHash.equals(
				contactOldPicHash)) {
			Log.i("MobileDialer", "in downloaing pro pic");
			serviceHandler.post(new ContactPictureTask(this, user, contactPicHash));
		}
	}

	public final void onGroupCreated(String senderId, String time, String groupId,
			String groupName, String members,
			int privilege) {

		Intent i = new Intent("com.elvalio.itelmobiledialer.messageintent");
		i.putExtra("com.elvalio.itelmobiledialer.message.group_created", groupId);
		// The id goes to the chat waiting for it only when this user asked for the group.
		if (senderId.equals(getUsername())) {
			LocalBroadcastManager.getInstance(this).sendBroadcast(i);
		}

		// The group is stored before the notice that refers to it is added.
		contactChecker.addGroup(groupId, groupName, members, privilege);
		if (senderId.equals(getUsername())) {
			contactChecker.addGroupNotice(time, groupId, "Group has been created");
		} else {
			// Another user's id is replaced by their contact name when one is found. Example: with
			// a contact "Ann" for sender 123, the notice reads "Ann has added you to the group".
			String name = ContactHelper.getContactName(this, senderId);
			if (name != null) {
				senderId = name;
			}

			contactChecker.addGroupNotice(
					time, groupId, senderId + " has added you to the group");
		}
	}

	public final void onGroupUpdated(String groupId, String groupName, String groupMembers,
			int privilege, int calledAPI) {
		// The UI broadcast is sent before the stored group is updated.
		Intent i = new Intent("com.elvalio.itelmobiledialer.messageintent");
		i.putExtra("update_group_info", groupId);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);

		contactChecker.updateGroup(groupId, groupName, groupMembers,
				privilege, calledAPI);
	}

	public final void onGroupMembersUpdated(String groupId) {
		sendMessageIntent("update_group_members", groupId);
	}

	public final void onGroupLeft(String groupId) {
		sendMessageIntent("group_left", groupId);
	}

	public final void onGroupJoined(String groupId) {
		sendMessageIntent("group_joined", groupId);
	}

	public final void onGroupNameUpdated(String groupId) {
		sendMessageIntent("update_group_name", groupId);
	}

	public final void addAccount() {
		// Adds an account only when both username and password are set. The package name is used
		// as the account type.
		if (!getUsername().equals("") && !getPassword().equals("")) {
			Account account = new Account(getUsername(), getPackageName());
			AccountManager am = AccountManager.get(this);
			am.addAccountExplicitly(account, getPassword(), null);

		}
	}

	public final void onPinReceived(String username, String pin) {

		// An empty or null username leaves the stored one unchanged. The PIN is always saved under
		// TEMP_PIN for onSignupSuccess.
		if (username != null && username.length() != 0) {
			prefs.edit().putString("username", username).commit();
		}
		prefs.edit().putString("TEMP_PIN", pin).commit();

		sendSignupBroadcast("requesttype", "pin_received");

	}

	public final void postLoginTask() {
		serviceHandler.post(new LoginTask(this));
	}

	/**
	 * @category logout works
	 */

	public final void postLogoutTask() {

		serviceHandler.post(new LogoutTask(this));

	}

	public final void postTaskWithArg(String number) {
		serviceHandler.post(new NumberTask(this, number));
	}

	public final void sendVideoAccept(int flag) {
		sendDialerBroadcast("video_accept", String.valueOf(flag));
	}
	public final void sendFailedMessages(String user) {
		// Each row is rebuilt as a one-to-one outgoing item and handed to the provider's message
		// sender. When sipProvider is null, the rows are read but nothing is sent.
		Cursor cursor = contactChecker.getFailedMessages(user);
		if (cursor != null) {
			Log.d("DialerService", "Failed File Count for " + user + " is : " + cursor.getCount());
			if (cursor.moveToFirst()) {
				do {
					try {

						final com.elvalio.itelmobiledialer.data.MessageItem item = new com.elvalio.itelmobiledialer.data.MessageItem();
						// getColumnIndex returns -1 for a missing column, which makes the getter
						// throw. The catch below handles that.
						item.time = cursor.getLong(cursor.getColumnIndex("date"));
						item.user = user;
						item.groupId = "";
						item.read = 1;
						item.content = cursor.getString(
								cursor.getColumnIndex("messagecontent"));
						item.direction = 0;
						item.callId = cursor.getString(cursor.getColumnIndex("callerid"));
						item.status = -1;
						if (sipProvider != null) {
							sipProvider.messageSender.sendMessage(item);
						}
					} catch (Exception e) {
						// A failing row is logged and the loop moves to the next row. The cursor
						// is closed after the loop.
						e.printStackTrace();

					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}


	/* Dialer Service variables */
	ContactChecker contactChecker;
	/**
	 * May be null. Most methods here check it before use, but openTopUp and parts of the message
	 * handling do not.
	 */
	SIPProvider sipProvider;
	boolean stunProcessed = false;

	private String operatorName, operatorWebsite;

	/* Wake Locks */
	private PowerManager.WakeLock wakeLock;
	private WifiManager.WifiLock wifiLock;

	/* Listeners */
	private BroadcastReceiver newOutgoingCallReceiver = new NewOutgoingCallReceiver(this);

	private BroadcastReceiver shutdownReceiver = new ShutdownReceiver(this);

	/**
	 * One object shared between placeCallThrough, which writes it, and the CallLogObserver, which
	 * receives it in onCreate.
	 */
	private com.elvalio.itelmobiledialer.data.CallThroughState callThroughState = new com.elvalio.itelmobiledialer.data.CallThroughState();
	long lastRetryTime = 0;
	long retryCount = 0;
	/**
	 * The interval starts at 2 * 1000 = 2000 ms.
	 */
	long retryIntervalMs = 2 * 1000;

	/* GUI interaction */

	private final ContentObserver contactsObserver = new ContactsObserver(this);

	private BroadcastReceiver dialerGuiReceiver = new DialerGuiReceiver(this);
	/**
	 * One instance is reused for every incoming message through setMessage.
	 */
	MessageUpdater messageUpdater = new MessageUpdater(this);

	/**
	 * Maps status codes 1 to 22 to string resources. Any other code returns "". Example:
	 * pauseRegistration passes 2 and gets the unregistered text.
	 */
	public final String getStatusText(int code) {

		String str = "";
		switch (code) {
			case 1: {
				str = getString(R.string.registering);
			}
			break;
			case 2: {
				str = getString(R.string.unregistered);
			}
			break;
			case 3: {
				str = getString(R.string.registered);
			}
			break;
			case 4: {
				str = getString(R.string.connected);
			}
			break;
			case 5: {
				str = getString(R.string.invalid_code);
			}
			break;
			case 6: {
				str = getString(R.string.incoming_call);
			}
			break;
			case 7: {
				str = getString(R.string.invalid_login);
			}
			break;
			case 8: {
				str = getString(R.string.call_progressing);
			}
			break;
			case 9: {
				str = getString(R.string.group_has_been_created);
			}
			break;
			case 10: {
				str = getString(R.string.someone_has_added_you_to_this_group);
			}
			break;
			case 11: {
				str = getString(R.string.you_have_left_the_group);
			}
			break;
			case 12: {
				str = getString(R.string.someone_has_added_someone_to_group);
			}
			break;
			case 13: {
				str = getString(R.string.you_have_changed_group_name);
			}
			break;
			case 14: {
				str = getString(R.string.someone_has_changed_group_name);
			}
			break;
			case 15: {
				str = getString(R.string.you_have_added_someone_to_this_group);
			}
			break;
			case 16: {
				str = getString(R.string.someone_has_removed_you_from_the_group);
			}
			break;
			case 17: {
				str = getString(R.string.you_left_the_group);
			}
			break;
			case 18: {
				str = getString(R.string.someone_left_group);
			}
			break;
			case 19: {
				str = getString(R.string.you_have_removed_someone_from_group);
			}
			break;
			case 20: {
				str = getString(R.string.someone_has_removed_someone_from_the_group);
			}
			break;
			case 21: {
				str = getString(R.string.balance_colon);
			}
			break;

			case 22: {
				str = getString(R.string.opcode);
			}
			break;
		}
		return str;
	}

	// chooses voip or call through depending on the network and the user's settings
	final void makeCall(String number, int callType) {
		int callState = 0;
		try {
			// With no provider, callState stays 0 and the call is handled as a new call. The
			// callType is stored only when the provider reports state 0.
			if (sipProvider != null) {
				callState = sipProvider.getCallState();
				// a call in progress keeps its own type (ActiveCallThread and its answer read it)
				if (callState == 0)
					sipProvider.callType = callType;
			}
			// State 0 places a new call, and state 1 hands over to ActiveCallThread. Other states
			// are ignored.
			switch (callState) {
				case 0:
					// VoIP is used directly only when the network is up, call-through is off and
					// VoIP is on. If call-through is also off, nothing below places a call.
					if (DialerUtils.isNetworkAvailable(this) && !SIPProvider.getStunInfo().CALLTHROUGH
							&& SIPProvider.getStunInfo().VOIP) {
						placeVoipCall(number);
						break;
					}
					if (SIPProvider.getStunInfo().CALLTHROUGH) {
						// && binds tighter than ||. Call-through is used when a provider exists
						// but is not registered, or when there is no network at all.
						if (sipProvider != null && !SIPProvider.registered || !DialerUtils.isNetworkAvailable(this)) {
							placeCallThrough(number);
							break;
						}
						// The Wi-Fi and mobile choices read radio-group ids saved in preferences.
						// An unset preference defaults to VoIP. Example: registered, on Wi-Fi,
						// with no saved "wifion" value, the call goes over VoIP.
						if (DialerUtils.isWifiConnected(this)
								&& prefs.getInt("wifion", R.id.wifi_on_voip) == R.id.wifi_on_voip) {
							placeVoipCall(number);
							break;
						}
						if (DialerUtils.isWifiConnected(this)
								&& prefs.getInt("wifion", R.id.wifi_on_voip) == R.id.wifi_on_call_through) {
							placeCallThrough(number);
							break;
						}
						// Reached only when Wi-Fi is not connected or its saved choice matches
						// neither option. The mobile data preference is then checked.
						if (DialerUtils.isMobileNetworkConnected(this)
								&& prefs.getInt("gon", R.id.g_on_voip) == R.id.g_on_voip) {
							placeVoipCall(number);
							break;
						}
						if (DialerUtils.isMobileNetworkConnected(this)
								&& prefs.getInt("gon", R.id.g_on_voip) == R.id.g_on_call_through) {
							placeCallThrough(number);
						}
					}
					// If no branch matched, no call is placed and nothing is reported.
					break;
				case 1:
					new ActiveCallThread(this).start();
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void openSmsScreen(String number) {
		// Registration is required first. A null provider or SMS address then does nothing,
		// without a message.
		if (!SIPProvider.registered) {
			Toast.makeText(this, R.string.dialer_not_registered, Toast.LENGTH_LONG).show();
		} else if (sipProvider != null && sipProvider.smsAddress != null) {
			// An SMS address with port 0 shows a prompt instead of opening the SMS screen.
			if (sipProvider.smsAddress.getPort() == 0) {
				Toast.makeText(this, getText(R.string.sms_missing_prompt), Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(this, NewSMSActivity.class);
				intent.putExtra("to1", number);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}
	}
}
