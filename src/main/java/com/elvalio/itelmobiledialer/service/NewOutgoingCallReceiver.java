/*
 * Decides each native outgoing call from two static DialerService flags that are set elsewhere.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * NEW_OUTGOING_CALL: the app's own call-through passes unchanged; any other native call is
 * cancelled while a call-through holds the line (canDial false).
 */
final class NewOutgoingCallReceiver extends BroadcastReceiver {
	private final DialerService service;

	NewOutgoingCallReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// callThrough is one-shot: OutgoingCallReceiver sets it, it lets exactly the next outgoing
		// call through, and it is cleared here.
		if (DialerService.callThrough) {
			DialerService.callThrough = false;
		} else if (!DialerService.canDial) {
			// Null result data makes the system drop the outgoing call.
			setResultData(null);
		}
	}
}
