/*
 * Receives the headset proxy on return from the Bluetooth settings. It either starts Bluetooth
 * audio or resets the button, with no second trip to the settings.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.widget.Toast;

import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * The retry after the Bluetooth settings: a connected headset takes the call, else the button is
 * unchecked.
 */
final class ResumeHeadsetServiceListener implements BluetoothProfile.ServiceListener {
	final CallFrameGUIActivity activity;

	ResumeHeadsetServiceListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		activity.bluetoothHeadset = (BluetoothHeadset) proxy;
		if (!activity.bluetoothHeadset.getConnectedDevices().isEmpty()) {
			Toast.makeText(activity, activity.getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
			activity.sendDialerCommand("from_call", "start_bluetooth");
			activity.bluetoothState = BluetoothProfile.STATE_CONNECTED;
		} else {
			// Unlike HeadsetServiceListener, this branch does not open the settings again; it only
			// unchecks the button.
			activity.bluetoothButton.setChecked(false);
		}
		// The proxy is closed on both branches once the device check is done.
		activity.bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
	}

	@Override
	public void onServiceDisconnected(int profile) {
		activity.bluetoothHeadset = null;
	}
}
