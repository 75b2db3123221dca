/*
 * Sets the static flag that NewOutgoingCallReceiver consumes, so it must arrive before that system
 * broadcast for the next native call to pass.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The service's own "outgoingcall" broadcast: the coming system call is the app's call-through. */
final class OutgoingCallReceiver extends BroadcastReceiver {
	private final DialerService service;

	OutgoingCallReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		DialerService.callThrough = true;
	}
}
