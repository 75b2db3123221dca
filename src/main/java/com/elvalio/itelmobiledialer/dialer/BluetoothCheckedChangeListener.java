/*
 * Passes each toggle of the Bluetooth button straight to the call screen's setBluetoothAudio, with
 * the new checked state.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class BluetoothCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final CallFrameGUIActivity activity;

	BluetoothCheckedChangeListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		activity.setBluetoothAudio(isChecked);
	}
}
