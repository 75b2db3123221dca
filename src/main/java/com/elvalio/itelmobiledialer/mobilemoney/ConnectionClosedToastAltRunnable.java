/*
 * Shows a short connection-closed toast using the context of the owning AltConnectionCheckTask;
 * being a Runnable, it can be posted to a handler instead of run inline.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

final class ConnectionClosedToastAltRunnable implements Runnable
{
	ConnectionClosedToastAltRunnable(AltConnectionCheckTask task)
	{
		this.owner = task;
	}

	final AltConnectionCheckTask owner;

	@Override
	public final void run() {
		Toast.makeText(owner.context, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
	}
};
