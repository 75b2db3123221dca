/*
 * Keeps the signup screen's dialerService reference in step with the binding: it is set from the
 * DialerBinder on connect and cleared on disconnect, so any use must check for null.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elvalio.itelmobiledialer.service.DialerBinder;

final class SignupServiceConnection implements ServiceConnection {
	final SignupActivity activity;

	SignupServiceConnection(SignupActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		activity.dialerService = ((DialerBinder) binder).getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		activity.dialerService = null;
	}
}
