/*
 * Stops the service on the shutdown broadcast.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Device shutdown: stop the service; onDestroy unregisters through CleanupTask. */
final class ShutdownReceiver extends BroadcastReceiver {
	private final DialerService service;

	ShutdownReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// stopSelf returns at once; the service's onDestroy runs afterwards.
		service.stopSelf();
	}
}
