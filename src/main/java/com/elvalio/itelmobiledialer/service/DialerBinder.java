/*
 * Binder holding the service it was created with; a client bound in the same process can cast the
 * IBinder it gets to DialerBinder and call getService.
 */
package com.elvalio.itelmobiledialer.service;

import android.os.Binder;

/** Returned by onBind: lets bound screens reach the service's public methods. */
public final class DialerBinder extends Binder {
	private final DialerService service;

	DialerBinder(DialerService service) {
		this.service = service;
	}

	public DialerService getService() {
		return service;
	}
}
