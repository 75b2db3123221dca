package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * Shows the connection-closed toast using the owning ConnectionCheckTask's context.
 */
final class ConnectionClosedToastRunnable implements Runnable
{
	ConnectionClosedToastRunnable(ConnectionCheckTask task)
	{
		this.owner = task;
	}

	final ConnectionCheckTask owner;

	@Override
	public final void run() {
		// A duration of 0 is Toast.LENGTH_SHORT.
		Toast.makeText(owner.context, R.string.connection_closed_alert, 0).show();
	}
};
