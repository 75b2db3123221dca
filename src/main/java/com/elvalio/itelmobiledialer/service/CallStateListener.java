package com.elvalio.itelmobiledialer.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/** Follows the GSM call: when it ends, a call-through is over and the dial pad may dial again. */
final class CallStateListener extends PhoneStateListener {
	private final DialerService service;

	CallStateListener(DialerService service) {
		this.service = service;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// Ringing and off-hook changes are ignored. Only the return to idle resets the two static
		// flags, so callThrough stays set and canDial stays as it was for the whole GSM call.
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			DialerService.callThrough = false;
			DialerService.canDial = true;
		}
	}
}
