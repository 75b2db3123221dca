/*
 * Receives the headset profile proxy requested for the call screen and decides from its connected
 * devices whether to route audio now.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Toast;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * Routes the call to a connected headset; with none connected it opens the Bluetooth settings
 * and onResume tries again.
 */
final class HeadsetServiceListener implements BluetoothProfile.ServiceListener {
	final CallFrameGUIActivity activity;

	HeadsetServiceListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		activity.bluetoothHeadset = (BluetoothHeadset) proxy;
		if (!activity.bluetoothHeadset.getConnectedDevices().isEmpty()) {
			Toast.makeText(activity, activity.getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
			activity.sendDialerCommand("from_call", "start_bluetooth");
			// The state is marked connected only after the service has been told to start
			// Bluetooth.
			activity.bluetoothState = BluetoothProfile.STATE_CONNECTED;
		} else {
			CallFrameGUIActivity.setPendingBluetoothRestore(activity);
			activity.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
		}
		// The proxy is closed on both branches as soon as the connected-device check is done, so
		// it is held only for this callback.
		activity.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
	}

	@Override
	public void onServiceDisconnected(int profile) {
		activity.bluetoothHeadset = null;
	}
}
