/*
 * Swaps the dial-pad handle image to the close icon once the drawer opens, mirroring the close
 * listener's swap.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.DrawerOpenListener;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

final class DialpadDrawerOpenListener implements DrawerOpenListener {
	final CallFrameGUIActivity activity;

	DialpadDrawerOpenListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDialpadOpened() {
		activity.dialpadHandle.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
	}
}
