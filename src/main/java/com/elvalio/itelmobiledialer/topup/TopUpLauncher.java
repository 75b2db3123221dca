/*
 * Static helper that hands the operator's top-up page to whatever app views http links.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class TopUpLauncher {

	private TopUpLauncher() {
	}

	/** Opens the operator's top-up page, http://host:port/topup?user=..&password=.., in the browser. */
	public static void launch(Context context, String user, String password, String host, int port) {
		// appendQueryParameter percent-encodes user and password, so characters such as '&' or ' '
		// cannot break the query.
		Uri uri = Uri.parse("http://" + host + ":" + port + "/topup").buildUpon()
				.appendQueryParameter("user", user).appendQueryParameter("password", password).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// Needed because the context may be a service or the application rather than an Activity;
		// if no app handles the link, startActivity throws ActivityNotFoundException.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
