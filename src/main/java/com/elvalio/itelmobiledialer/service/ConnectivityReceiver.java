package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.DialerUtils;

/** Network lost: show unregistered. Network back: register again through ReconnectTask. */
final class ConnectivityReceiver extends BroadcastReceiver {
	private final DialerService service;

	ConnectivityReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The sticky broadcast replayed at registration reports the existing state, not a change,
		// so it is ignored.
		if (isInitialStickyBroadcast()) {
			return;
		}
		if (DialerUtils.isNetworkAvailable(context)) {
			if (!SIPProvider.registered) {
				// A new network restarts retries from zero. Removing any queued reconnectTask
				// before posting keeps at most one pending on the handler.
				service.retryCount = 0;
				service.serviceHandler.removeCallbacks(service.reconnectTask);
				service.serviceHandler.post(service.reconnectTask);
			}
		} else {
			SIPProvider.registered = false;
			service.updateRegistrationImage(false);
			service.updateDisplayStatus(service.getStatusText(2));
		}
	}
}
