/*
 * Builds the dial string for call-through, an outgoing call made through the operator's access
 * number.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

public final class NumberUtils {

	private NumberUtils() {
	}

	/**
	 * Dial string of a call-through: the operator's access number (STUN answer, else prefs "ivr"),
	 * a pause, then the number as digits for the IVR. Without an access number, the number itself.
	 */
	public static String toCallThroughNumber(String number, SharedPreferences prefs) {
		// A non-empty access number from the STUN answer wins; the "ivr" preference is only the
		// fallback.
		String access = SIPProvider.getStunInfo().callThroughNumber;
		if (access == null || access.length() == 0) {
			access = prefs.getString("ivr", "");
		}
		// Keeps digits, '+' and '*', so "+880 17-12" gives "+8801712"; with access "123" the
		// result is "123,+8801712".
		String digits = number.replaceAll("[^0-9+*]", "");
		return access.length() == 0 ? digits : access + "," + digits;
	}
}
