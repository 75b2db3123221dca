/*
 * Thread that brings the current call's screen back to the front. It picks the screen from the SIP
 * provider's call type and the shared call state, adds the video codec type as an extra, and
 * starts the activity from the service.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Intent;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.video.IncomingVideoCallAcitivity;
import com.elvalio.itelmobiledialer.video.OutgoingVideoCallerAcitivity;
import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/** A call is already active: bring its screen back instead of placing another. */
final class ActiveCallThread extends Thread {
	private final DialerService service;

	ActiveCallThread(DialerService service) {
		this.service = service;
	}

	/**
	 * Call type 0 gets the plain call frame. Any other type is decided by the call state: ACTIVE
	 * opens the video frame, OUTGOING the outgoing caller screen, and anything else the incoming
	 * screen.
	 */
	@Override
	public void run() {
		// a video call still ringing is on its ringing screen; the video screen needs codec_type
		Class<?> screen = service.sipProvider.callType == 0 ? CallFrameGUIActivity.class
				: SIPProvider.callState == CallState.ACTIVE ? VideoCallFrameActivity.class
				: SIPProvider.callState == CallState.OUTGOING ? OutgoingVideoCallerAcitivity.class
				: IncomingVideoCallAcitivity.class;
		Intent intent = new Intent(service, screen).putExtra("codec_type", "" + SIPProvider.getVideoCodecType());
		// NEW_TASK is needed because a service has no task of its own to start an activity in.
		// REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
		service.startActivity(intent);
	}
}
