package com.elvalio.itelmobiledialer.signalling;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.CallState;

/**
 * Signalling with the operator's switch over one UDP socket (see DESIGN.md "Signalling").
 * CONTRACT SKELETON: the signatures below are what the rest of the app calls; bodies are filled in
 * by the signalling work. Add members only where a caller needs them.
 */
public class SIPProvider {
	/* State read by the screens and the service */
	public static DatagramSocket socket;
	public static volatile boolean registered;
	public static volatile boolean published;
	public static volatile boolean callInProgress;
	public static volatile boolean presenceEnabled;
	public static volatile boolean freeCallEnabled;
	/** One of util.CallState; READY when no call. */
	public static volatile int callState = CallState.READY;

	private static StunInfo stunInfo = new StunInfo();

	/** The operator's settings from the STUN answer; never null (defaults before the answer). */
	public static StunInfo getStunInfo() {
		return stunInfo;
	}

	/** Video codec of the current call: 264, 263 or 2631998. */
	public static int getVideoCodecType() {
		return 264;
	}

	/** Receives the video payloads of the current call; set by video.receiver. */
	public static volatile VideoSink videoSink;

	public interface VideoSink {
		void onVideoPacket(int seq, byte[] payload);
	}

	/** Sends one video payload of the current call as a MEDIA datagram. */
	public static void sendVideoPacket(int seq, byte[] payload) {
	}

	/* Instance state used by the service */
	public int callType;
	public InetSocketAddress serverAddress;
	/** SMS server; port 0 means the operator has no SMS service. */
	public InetSocketAddress smsAddress;
	public final MessageSender messageSender = new MessageSender(this);

	final DialerService service;

	public SIPProvider(DialerService service) {
		this.service = service;
	}

	/* Provisioning and registration */
	/** STUN with the op code, then REGISTER; answers come back through the service's public methods. */
	public void startRegistration() {
	}

	public void stopRegistration() {
	}

	/** 0 = off (stops the keep-alive). */
	public void setRegistrationStatus(int status) {
	}

	public void unpublish() {
	}

	public void requestBalance() {
	}

	/** 0 = idle, 1 = a call is active. */
	public int getCallState() {
		return callState == CallState.READY ? 0 : 1;
	}

	/** Closes the socket and stops the receive thread. */
	public void close() {
	}

	/* Signup */
	public void signup(String phone) {
	}

	public void confirmPin(String pin) {
	}

	/* Calls (callType 0 audio, otherwise video) */
	public void makeCall(String number) {
	}

	public void acceptCall() {
	}

	/** Declines a ringing call, cancels an unanswered outgoing one, else hangs up. */
	public void rejectCall() {
	}

	public void sendDtmf(String digit) {
	}

	public void setMute(boolean mute) {
	}

	public void setSoundMuted(boolean muted) {
	}

	/* Chat and groups */
	public void sendGroupMessage(String groupId, String text) {
	}

	public void sendFile(String number, String path) {
	}

	public void createGroup(String members, String name) {
	}

	public void renameGroup(String groupId, String name) {
	}

	public void addGroupMembers(String groupId, String members) {
	}

	public void removeGroupMembers(String groupId, String members) {
	}

	public void leaveGroup(String groupId) {
	}

	public void requestGroupInfo(String groupId) {
	}

	/* Presence: 1 online, 2 busy, 3 away, 4 offline */
	public void publish(int status, String note) {
	}

	public void requestPresence(String user) {
	}

	/* SMS */
	public void sendSms(String to, String text) {
	}
}
