/*
 * Static helpers for connectivity checks and number normalising. The three network checks share
 * activeNetwork, so a network that exists but is not connected counts as none.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class DialerUtils {

	private DialerUtils() {
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Returns null both when there is no active network and when it is still connecting.
		return info != null && info.isConnected() ? info : null;
	}

	public static boolean isNetworkAvailable(Context context) {
		return activeNetwork(context) != null;
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * Digits only; a leading "00" is dropped, and a national number ("0...") takes the country
	 * prefix of the own (international) username, e.g. 01812345678 for user 8801712345678 gives
	 * 8801812345678.
	 */
	public static String normalizeNumber(String number, String ownUsername) {
		// Strips everything but digits, so "+880 17-12" becomes "8801712".
		String digits = number.replaceAll("\\D", "");
		if (digits.startsWith("00")) {
			return digits.substring(2);
		}
		// The number of leading username digits that replace the national '0'; digits longer than
		// the username make it 0 or less, and the number is then returned as is.
		int prefix = ownUsername.length() - digits.length() + 1;
		// The upper bound keeps at least one username digit out of the prefix: with a one-digit
		// number "0", prefix would equal the username length.
		if (digits.startsWith("0") && prefix > 0 && prefix < ownUsername.length()) {
			return ownUsername.substring(0, prefix) + digits.substring(1);
		}
		return digits;
	}
}
