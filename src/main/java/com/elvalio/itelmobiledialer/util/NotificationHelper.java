/*
 * Builds and posts the app's notifications against the application context. setService puts the
 * service into the foreground with a notification that opens RootActivity. showMessageNotification
 * shows one notification per message that opens SendMessageActivity for the sender. The two ids
 * keep those notifications apart.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

public final class NotificationHelper {
	static final int SERVICE_ID = 1;
	static final int MESSAGE_ID = 2;

	/**
	 * Process-wide instance, replaced by getInstance when a different application context is
	 * passed.
	 */
	private static NotificationHelper instance;
	private final Context context;

	private NotificationHelper(Context context) {
		// The application context is kept so the helper does not hold on to an Activity.
		this.context = context.getApplicationContext();
	}

	public static synchronized NotificationHelper getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new NotificationHelper(context);
		}
		return instance;
	}

	private Notification build(String title, String text, Intent target) {
		// Required because a PendingIntent starts the activity from outside any task.
		target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 is shared. PendingIntents only match when the target class is the same,
		// so the service and message intents stay separate, while FLAG_UPDATE_CURRENT makes a
		// newer message overwrite the older sender extra.
		PendingIntent pending = PendingIntent.getActivity(context, 0, target, PendingIntent.FLAG_UPDATE_CURRENT);
		return new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon).setContentTitle(title)
				.setContentText(text).setContentIntent(pending).build();
	}

	/** Keeps the service in the foreground; its onDestroy calls stopForeground. */
	public void setService(DialerService service) {
		service.startForeground(SERVICE_ID, build(context.getString(R.string.app_name), "",
				new Intent(context, RootActivity.class)));
	}

	public void showMessageNotification(String sender, String body) {
		Notification notification = build(sender, body,
				new Intent(context, SendMessageActivity.class).putExtra("number", sender));
		// Tapping the notification removes it; because MESSAGE_ID is fixed, a new message also
		// replaces the shown one rather than stacking.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(MESSAGE_ID, notification);
	}
}
