/*
 * When the dialpad drawer opens, shows the handle's close icon and gives the keypad button its
 * pressed look, matching what onClick sets when the keypad button opens the drawer.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.customview.DrawerOpenListener;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

final class DialpadDrawerListener implements DrawerOpenListener {
	final VideoCallFrameActivity activity;
	
	DialpadDrawerListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDialpadOpened() {
		this.activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
		this.activity.keypadButton.setBackgroundResource(R.drawable.btn_rec_pressed);
	}
}
