/*
 * Ties registration to the screen state through the service's alarm and handler.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/** Screen off: pause registration in 3 minutes, never during a call. Screen on: cancel it, reconnect. */
final class ScreenReceiver extends BroadcastReceiver {
	private final DialerService service;

	ScreenReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			// An active call of either kind, or pauseSuppressed, skips the pause. The screen-on
			// branch cancels the alarm even when none was scheduled.
			if (!SIPProvider.callInProgress && !DialerService.callActive && !DialerService.pauseSuppressed) {
				service.schedulePauseRegistration();
			}
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			service.alarmManager.cancel(service.pauseIntent);
			if (!SIPProvider.registered) {
				// connectTask runs on the service handler, not on the receiver's thread.
				service.serviceHandler.post(service.connectTask);
			}
		}
	}
}
