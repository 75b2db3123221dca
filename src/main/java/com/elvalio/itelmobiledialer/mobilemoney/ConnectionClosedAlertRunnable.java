/*
 * Shows the connection-closed message through the owning task's activity showInfo; DataLoadTask
 * posts it to the activity's handler when it cannot connect.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

final class ConnectionClosedAlertRunnable implements Runnable
{
	ConnectionClosedAlertRunnable(DataLoadTask task)
	{
		this.task = task;
	}

	final DataLoadTask task;

	@Override
	public final void run() {
		this.task.activity.showInfo(this.task.activity.getString(R.string.connection_closed_alert));
	}
};
