/*
 * Push receiver that forwards each push to DialerService as a start command carrying the push's
 * extras plus "got_push". handlePush saves a registration id into the running service's prefs.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The push broadcast (com.google.android.c2dm.intent.RECEIVE / REGISTRATION): starts the service
 * with "got_push" and the push's extras, marking it push-started when it was not running.
 */
public class GCMMessageReceiver extends BroadcastReceiver {
	/**
	 * Set only when a push arrives while DialerService.instance is null; nothing in this class
	 * clears it.
	 */
	static boolean startedByPush = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (DialerService.instance == null) {
			startedByPush = true;
		}
		Intent service = new Intent(context, DialerService.class);
		service.putExtras(intent);
		service.putExtra("got_push", "");
		context.startService(service);
	}

	/** A registration push carries the id that getGcmRegistrationId hands to signalling. */
	static void handlePush(Intent intent) {
		String id = intent.getStringExtra("registration_id");
		// Ignored when the push carries no id or the service is not running, because the prefs are
		// read through the instance.
		if (id != null && DialerService.instance != null) {
			DialerService.instance.prefs.edit().putString("gcm_registration_id", id).commit();
		}
	}
}
