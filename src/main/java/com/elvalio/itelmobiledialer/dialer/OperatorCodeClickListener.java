/*
 * Handles OK on the operator-code dialog: saves the trimmed code as op_code, then asks the service
 * to register through a local broadcast.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

final class OperatorCodeClickListener implements DialogInterface.OnClickListener {
	final RootActivity activity;

	OperatorCodeClickListener(RootActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// commit writes synchronously, so the code is stored before the register broadcast goes
		// out.
		activity.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
				.putString("op_code", activity.opCodeField.getText().toString().trim()).commit();
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("register", "");
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}
}
