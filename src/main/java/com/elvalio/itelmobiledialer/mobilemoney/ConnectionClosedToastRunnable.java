/*
 * Shows a short connection-closed toast using the context of the owning ConnectionCheckTask; being
 * a Runnable, it can be posted to a handler instead of run inline.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

final class ConnectionClosedToastRunnable implements Runnable
{
	ConnectionClosedToastRunnable(ConnectionCheckTask task)
	{
		this.owner = task;
	}

	final ConnectionCheckTask owner;

	@Override
	public final void run() {
		Toast.makeText(owner.context, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
	}
};
