/*
 * Acts on the service's splash broadcasts for the root screen. Only the first matching extra, in
 * the order checked, is handled, so an intent with several extras triggers just one action.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

final class SplashReceiver extends BroadcastReceiver {
	final RootActivity activity;

	SplashReceiver(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("get_operator")) {
			activity.askOperatorCode();
		} else if (intent.hasExtra("exit")) {
			activity.finish();
		} else if (intent.hasExtra("show_tab_notification")) {
			// No mark is set while the chats tab is open, since the user already sees the chats.
			if (activity.currentTab != RootActivity.CHATS_TAB) {
				activity.setChatsFlag(true);
			}
		} else if (intent.hasExtra("newtork_unavialble")) {
			Toast.makeText(activity, R.string.network_unavailable, Toast.LENGTH_LONG).show();
		}
	}
}
