/*
 * Receiver for the screens' local command broadcast. onReceive tests extras in a fixed order and
 * acts on the first one present, so only one command runs per intent. Call, video call, SMS and
 * chat screens, balance, registration, logout, status and signup go to the service; the rest need
 * a SIP provider, with call controls handled in fromCall and two-string commands in array.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.elvalio.itelmobiledialer.data.MessageItem;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/** Local "com.elvalio.itelmobiledialer.dialerguiintent": the screens' commands to the service. */
final class DialerGuiReceiver extends BroadcastReceiver {
	private final DialerService service;

	DialerGuiReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Read once, so every branch below uses the same provider value.
		SIPProvider sip = service.sipProvider;
		if (intent.hasExtra("startcall")) {
			// The second argument is 0 here and 1 in the video call branch; that is the only
			// difference between the two.
			service.makeCall(intent.getStringExtra("startcall"), 0);
		} else if (intent.hasExtra("startvideocall")) {
			service.makeCall(intent.getStringExtra("startvideocall"), 1);
		} else if (intent.hasExtra("startsms")) {
			service.openSmsScreen(intent.getStringExtra("startsms"));
		} else if (intent.hasExtra("startims")) {
			service.openMessageScreen(intent.getStringExtra("startims"));
		} else if (intent.hasExtra("refreshbalance")) {
			service.refreshBalance();
		} else if (intent.hasExtra("register")) {
			service.checkAndRegister();
		} else if (intent.hasExtra("logout")) {
			service.postLogoutTask();
		} else if (intent.hasExtra("changestatus")) {
			service.postStatusUpdate("changestatus");
		} else if (intent.hasExtra("signup")) {
			// The phone number is committed before signupTask is posted, so it is already in prefs
			// when the task runs.
			service.prefs.edit().putString("phone", intent.getStringExtra("signup")).commit();
			service.serviceHandler.post(service.signupTask);
		} else if (sip == null) {
			// Every command from here on goes to the SIP provider, so without one the intent is
			// dropped.
			return;
		} else if (intent.hasExtra("opentopup")) {
			// openTopUp needs the switch address of the STUN answer
			if (sip.serverAddress != null) {
				service.openTopUp();
			}
		} else if (intent.hasExtra("from_call")) {
			fromCall(sip, intent.getStringExtra("from_call"));
		} else if (intent.hasExtra("send_dtmf")) {
			sip.sendDtmf(intent.getStringExtra("send_dtmf"));
		} else if (intent.hasExtra("confirmpin")) {
			sip.confirmPin(intent.getStringExtra("confirmpin"));
		} else if (intent.hasExtra("leavegroup")) {
			sip.leaveGroup(intent.getStringExtra("leavegroup"));
		} else {
			// Only intents carrying none of the single-string extras above reach the array
			// commands.
			array(sip, intent);
		}
	}

	private void array(SIPProvider sip, Intent intent) {
		// Each array command needs at least two entries, read as a[0] and a[1]; a shorter array
		// throws. For example, outgoingmessage {user, text} becomes a MessageItem with user and
		// content.
		String[] a;
		if ((a = intent.getStringArrayExtra("outgoingmessage")) != null) {
			MessageItem item = new MessageItem();
			item.user = a[0];
			item.content = a[1];
			sip.messageSender.sendMessage(item);
		} else if ((a = intent.getStringArrayExtra("outgoinggroupmessage")) != null) {
			sip.sendGroupMessage(a[0], a[1]);
		} else if ((a = intent.getStringArrayExtra("outgoingfile")) != null) {
			sip.sendFile(a[0], a[1]);
		} else if ((a = intent.getStringArrayExtra("changegroupname")) != null) {
			sip.renameGroup(a[0], a[1]);
		} else if ((a = intent.getStringArrayExtra("addgroupmember")) != null) {
			sip.addGroupMembers(a[0], a[1]);
		} else if ((a = intent.getStringArrayExtra("removegroupmember")) != null) {
			sip.removeGroupMembers(a[0], a[1]);
		} else if ((a = intent.getStringArrayExtra("creategroup")) != null) {
			sip.createGroup(a[0], a[1]);
		} else if ((a = intent.getStringArrayExtra("sendsms")) != null) {
			sip.sendSms(a[0], a[1]);
		}
	}

	/**
	 * Commands are matched by full name or by suffix. "start_mute" mutes and "stop_mute" unmutes,
	 * but for sound the sense is reversed: "stop_sound" mutes the sound.
	 */
	private void fromCall(SIPProvider sip, String command) {
		AudioManager audio = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
		if ("accept".equals(command)) {
			service.stopSoundPlayer();
			sip.acceptCall();
		} else if ("reject".equals(command)) {
			sip.rejectCall();
		} else if (command.endsWith("_mute")) {
			sip.setMute(command.startsWith("start"));
		} else if (command.endsWith("_sound")) {
			sip.setSoundMuted(command.startsWith("stop"));
		} else if (command.endsWith("_speaker")) {
			// The audio mode is switched to in-communication before the speaker is toggled, for
			// both start and stop.
			audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
			audio.setSpeakerphoneOn(command.startsWith("start"));
		} else if ("start_bluetooth".equals(command)) {
			// The SCO link is started before routing is turned on; the stop branch does the same
			// steps in reverse order.
			audio.startBluetoothSco();
			audio.setBluetoothScoOn(true);
		} else if ("stop_bluetooth".equals(command)) {
			audio.setBluetoothScoOn(false);
			audio.stopBluetoothSco();
		}
	}
}
