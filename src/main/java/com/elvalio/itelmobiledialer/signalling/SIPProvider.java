/*
 * Runs the client side of the switch protocol. startRegistration sends STUN to the configured
 * host; the STUN answer supplies the switch address and the operator settings; REGISTER follows,
 * and a timer repeats STUN or REGISTER every keepAliveMs. Each request records its verb, or the
 * Message it carries, in pending under its Call-ID. The ReceiveThread passes every datagram to
 * handle, which matches answers to those entries and dispatches new requests such as INVITE, BYE,
 * MESSAGE, NOTIFY and group events. Call state lives in static fields that the screens read and
 * that synchronized call methods change; results reach the app through DialerService callbacks,
 * the message table and local broadcasts.
 */
package com.elvalio.itelmobiledialer.signalling;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.elvalio.itelmobiledialer.data.ContactChecker;
import com.elvalio.itelmobiledialer.data.MessageItem;
import com.elvalio.itelmobiledialer.media.AudioReceiver;
import com.elvalio.itelmobiledialer.media.AudioSender;
import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

/**
 * Signalling with the operator's switch over one UDP socket: UTF-8 text datagrams (a first line,
 * header lines, a blank line, a body), media datagrams on the same socket.
 */
public class SIPProvider {
	/* State read by the screens and the service */
	public static DatagramSocket socket;
	/**
	 * True from a 200 to REGISTER until a failed REGISTER, stopRegistration or close.
	 */
	public static volatile boolean registered;
	public static volatile boolean published;
	public static volatile boolean callInProgress;
	public static volatile boolean presenceEnabled;
	public static volatile boolean freeCallEnabled;
	/** One of util.CallState; READY when no call. */
	public static volatile int callState = CallState.READY;
	/** Re-REGISTER (keep-alive) interval in ms. */
	public static volatile long keepAliveMs = 30000;
	/** Local broadcast with the SMS server's answer code as int extra "sms_result". */
	public static final String SMS_ACTION = "com.elvalio.itelmobiledialer.smsintent";

	/**
	 * onStun fills a new instance and then replaces this one whole, so readers never see a
	 * half-filled one.
	 */
	private static StunInfo stunInfo = new StunInfo();
	/**
	 * Reset to 264 at the end of each call. An INVITE with a nonzero Codec header overrides it.
	 */
	private static volatile int videoCodec = 264;
	/** The provider the receive thread and the media senders use (the last one started). */
	public static volatile SIPProvider current;

	/** The operator's settings from the STUN answer; never null (defaults before the answer). */
	public static StunInfo getStunInfo() {
		return stunInfo;
	}

	/** Video codec of the current call: 264, 263 or 2631998. */
	public static int getVideoCodecType() {
		return videoCodec;
	}

	/** Receives the video payloads of the current call; set by video.receiver. */
	public static volatile VideoSink videoSink;

	public interface VideoSink {
		void onVideoPacket(int seq, byte[] payload);
	}

	/** Sends one video payload of the current call as a MEDIA datagram. */
	public static void sendVideoPacket(int seq, byte[] payload) {
		sendMedia("video", seq, payload);
	}

	/** Sends one audio frame of the current call as a MEDIA datagram. */
	public static void sendAudioPacket(int seq, byte[] payload) {
		sendMedia("audio", seq, payload);
	}

	private static void sendMedia(String kind, int seq, byte[] payload) {
		SIPProvider p = current;
		// With no provider or no current call (callId null), the frame is dropped. The first line
		// is "MEDIA <callId> <seq>", which onMedia on the far side splits.
		String id = p == null ? null : p.callId;
		if (id != null) {
			p.send(p.serverAddress, "MEDIA " + id + " " + seq, payload, "Kind", kind);
		}
	}

	/* Instance state used by the service */
	public int callType;
	/**
	 * Null until the STUN answer, so send drops everything addressed to the switch before then.
	 */
	public InetSocketAddress serverAddress;
	/** SMS server; port 0 means the operator has no SMS service. */
	public InetSocketAddress smsAddress;
	public final MessageSender messageSender = new MessageSender(this);

	final DialerService service;

	/**
	 * Maps a Call-ID to the verb String of a request, or to the Message of a MESSAGE. An answer
	 * with code 200 or higher removes the entry; provisional answers keep it.
	 */
	private final Map<String, Object> pending = new ConcurrentHashMap<String, Object>();
	private final Random random = new Random();
	private Timer timer;
	private TimerTask keepAlive, ticker;
	private InetSocketAddress stunAddress;
	/**
	 * active means registration is wanted and is cleared by stopRegistration and close. stunDone
	 * means a STUN answer was processed, so the keep-alive can send REGISTER.
	 */
	private volatile boolean active, stunDone;
	/**
	 * Call-ID of the current call, null when idle. It is volatile because the media path reads it
	 * outside the lock.
	 */
	private volatile String callId;
	private String peer, signupPhone, signupPin;
	/**
	 * Set by the SIGNUP answer. It decides whether a later CONFIRM success also reports the phone
	 * and PIN.
	 */
	private boolean smsSignup;
	private AudioSender audioSender;
	private AudioReceiver audioReceiver;

	public SIPProvider(DialerService service) {
		this.service = service;
	}

	/* Provisioning and registration */
	/** STUN with the op code, then REGISTER; answers come back through the service's public methods. */
	public void startRegistration() {
		// This provider becomes current first, so the receive thread routes the STUN answer and
		// everything after it here.
		current = this;
		active = true;
		try {
			// The socket is static and shared. A new socket gets its own receive thread, which
			// ends when close closes the socket.
			if (socket == null || socket.isClosed()) {
				socket = new DatagramSocket();
				new ReceiveThread(socket).start();
			}
			SharedPreferences prefs = prefs();
			// Values in prefs override the built-in STUN host and port.
			stunAddress = new InetSocketAddress(prefs.getString("stun_host", service.getString(R.string.stun_host)),
					Integer.parseInt(prefs.getString("stun_port", service.getString(R.string.stun_port))));
		} catch (IOException e) {
			Log.e("SIPProvider", "socket", e);
			return;
		}
		// A fresh start forgets the old STUN answer, so the keep-alive retries STUN until the new
		// answer arrives.
		stunDone = false;
		stun();
		// Starts the keep-alive; its first run comes keepAliveMs from now.
		setRegistrationStatus(1);
	}

	private void stun() {
		String id = newId();
		pending.put(id, "STUN");
		send(stunAddress, "STUN", new byte[0], "Call-ID", id, "Op", service.getOpCode());
	}

	private void register() {
		// the push id ("" while the device has none) lets the switch wake the app by a push
		request("REGISTER", "", "Password", service.getPassword(), "Push-Id", service.getGcmRegistrationId());
	}

	public void stopRegistration() {
		// Cleared first, so neither the keep-alive nor a late STUN answer registers again.
		active = false;
		setRegistrationStatus(0);
		if (registered) {
			request("UNREGISTER", "");
		}
		registered = false;
	}

	/** 0 = off (stops the keep-alive); otherwise re-REGISTERs every keepAliveMs while registration is on. */
	public synchronized void setRegistrationStatus(int status) {
		// Any old keep-alive is cancelled first, so repeated calls never stack timers.
		if (keepAlive != null) {
			keepAlive.cancel();
			keepAlive = null;
		}
		if (status != 0) {
			keepAlive = new TimerTask() {
				@Override
				public void run() {
					// Until a STUN answer arrives, each tick resends STUN instead of REGISTER.
					// After stopRegistration, ticks do nothing.
					if (active && stunDone) {
						register();
					} else if (active) {
						stun();
					}
				}
			};
			// keepAliveMs is read here, so a new value applies from the next call. Example: 30000
			// gives runs at 30 s, 60 s, 90 s and so on.
			timer().schedule(keepAlive, keepAliveMs, keepAliveMs);
		}
	}

	public void unpublish() {
		publish(4, "");
		published = false;
	}

	public void requestBalance() {
		request("BALANCE", "");
	}

	/** 0 = idle, 1 = a call is active. */
	public int getCallState() {
		// Any state other than READY (outgoing, incoming or active) counts as 1.
		return callState == CallState.READY ? 0 : 1;
	}

	/** Closes the socket and stops the receive thread. */
	public void close() {
		active = false;
		// false means no call-finish callbacks while shutting down.
		endCall(false);
		synchronized (this) {
			if (timer != null) {
				// Cancelling the timer also ends the keep-alive and the call-duration ticker.
				timer.cancel();
				timer = null;
			}
		}
		if (socket != null) {
			// Closing the socket ends the receive thread; the next startRegistration opens a new
			// socket.
			socket.close();
			socket = null;
		}
		registered = false;
		// current is cleared only if no newer provider has taken over.
		if (current == this) {
			current = null;
		}
	}

	/* Signup */
	public void signup(String phone) {
		// The phone is kept because CONFIRM must repeat it.
		signupPhone = phone;
		request("SIGNUP", "", "Phone", phone);
	}

	public void confirmPin(String pin) {
		signupPin = pin;
		request("CONFIRM", "", "Phone", signupPhone, "Pin", pin);
	}

	/* Calls (callType 0 audio, otherwise video) */
	public synchronized void makeCall(String number) {
		// Only one call at a time: while any call state is set, this returns without sending.
		if (callState != CallState.READY) {
			return;
		}
		callId = newId();
		peer = number;
		callState = CallState.OUTGOING;
		callInProgress = true;
		// The answers to this INVITE come back under this Call-ID and go to onInviteAnswer.
		pending.put(callId, "INVITE");
		send(serverAddress, "INVITE", new byte[0], "Call-ID", callId, "From", service.getUsername(), "To", number,
				"Type", callType == 0 ? "audio" : "video", "Codec", "" + videoCodec);
	}

	public synchronized void acceptCall() {
		if (callState == CallState.INCOMING) {
			// Sends 200 OK under the caller's Call-ID; connected then starts audio and the
			// duration timer.
			answer(callId, 200, "OK");
			service.stopSoundPlayer();
			connected();
		}
	}

	/** Declines a ringing call, cancels an unanswered outgoing one, else hangs up. */
	public synchronized void rejectCall() {
		// Sends 603 to a ringing call, or BYE with the same Call-ID for an outgoing or active
		// call. In READY only the local reset runs.
		if (callState == CallState.INCOMING) {
			answer(callId, 603, "Declined");
		} else if (callState != CallState.READY) {
			request("BYE", "", "Call-ID", callId, "To", peer);
		}
		// endCall(true) notifies the service only if a call existed.
		endCall(true);
	}

	public void sendDtmf(String digit) {
		// only in an answered call: while it rings, the INFO's entry in pending (same Call-ID) would
		// take the INVITE's place, and the far end's 200 to the INFO would pass for the answer
		if (callId != null && callState == CallState.ACTIVE) {
			request("INFO", "", "Call-ID", callId, "To", peer, "Digit", digit);
		}
	}

	public void setMute(boolean mute) {
		AudioSender.muted = mute;
	}

	public void setSoundMuted(boolean muted) {
		AudioReceiver.muted = muted;
	}

	/**
	 * Created lazily as a daemon timer, so it never keeps the process alive. close discards it,
	 * and the next schedule creates a new one.
	 */
	private synchronized Timer timer() {
		if (timer == null) {
			timer = new Timer("SIPTimer", true);
		}
		return timer;
	}

	private void connected() {
		callState = CallState.ACTIVE;
		service.setDisplayStatus(service.getStatusText(4));
		// The audio objects exist only between connected and endCall, and onMedia hands frames to
		// audioReceiver only while it is set.
		audioReceiver = new AudioReceiver();
		audioSender = new AudioSender();
		audioSender.start();
		final long start = System.currentTimeMillis();
		ticker = new TimerTask() {
			@Override
			public void run() {
				// Shows elapsed whole seconds as mm:ss: 125 s gives "02:05". Minutes are not
				// capped, so 3725 s gives "62:05".
				long s = (System.currentTimeMillis() - start) / 1000;
				service.setDisplayDuration(String.format("%02d:%02d", s / 60, s % 60));
			}
		};
		// Starts at once, then runs every second on the shared timer.
		timer().schedule(ticker, 0, 1000);
	}

	private synchronized void endCall(boolean finish) {
		if (ticker != null) {
			ticker.cancel();
			ticker = null;
		}
		if (audioSender != null) {
			audioSender.stopSending();
			audioSender = null;
		}
		if (audioReceiver != null) {
			audioReceiver.stop();
			audioReceiver = null;
		}
		// callId shows whether there was a call, so onCallFinish runs only once even if endCall is
		// called twice.
		boolean wasInCall = callId != null;
		callId = null;
		videoCodec = 264;
		callState = CallState.READY;
		callInProgress = false;
		// the next call starts unmuted at unity gain, as its screen shows
		AudioSender.muted = AudioReceiver.muted = false;
		AudioSender.gainLevel = AudioReceiver.gainLevel = 1;
		if (finish && wasInCall) {
			service.stopSoundPlayer();
			service.onCallFinish();
		}
	}

	/* Chat and groups */
	public void sendGroupMessage(String groupId, String text) {
		MessageItem item = new MessageItem();
		// user is set to the group as well. sendMessageRequest uses a Group header instead of To
		// because groupId is not empty.
		item.user = groupId;
		item.groupId = groupId;
		item.content = text;
		messageSender.sendMessage(item);
	}

	/** Uploads the file to the switch's HTTP side, then sends "[file]:name"; the row keeps the local path. */
	public void sendFile(final String number, final String path) {
		final String id = newId();
		final File file = new File(path);
		// Prefixing the id keeps same-named files from different messages apart on the server.
		final String name = id + "-" + file.getName();
		Message msg = new Message(id, service.getUsername(), number, "", "", "", "[file]:" + path, System.currentTimeMillis());
		// The row is stored at once with the local path, before the upload starts.
		service.handleOutgoingMessage(msg, msg.getMsgContent());
		new Thread() {
			@Override
			public void run() {
				if (http("PUT", fileUrl(name), file)) {
					// The MESSAGE carries only the server file name. Its answer sets the row
					// status through the pending Message entry.
					sendMessageRequest(new Message(id, service.getUsername(), number, "", "", "", "[file]:" + name, 0));
				} else {
					// If the upload fails, the row is marked 404 and no MESSAGE is sent.
					setMessageStatus(id, 404);
				}
			}
		}.start();
	}

	public void createGroup(String members, String name) {
		request("GROUP-CREATE", "", "Members", members, "Name", name);
	}

	public void renameGroup(String groupId, String name) {
		request("GROUP-RENAME", "", "Group", groupId, "Name", name);
	}

	public void addGroupMembers(String groupId, String members) {
		request("GROUP-ADD", "", "Group", groupId, "Members", members);
	}

	public void removeGroupMembers(String groupId, String members) {
		request("GROUP-REMOVE", "", "Group", groupId, "Members", members);
	}

	public void leaveGroup(String groupId) {
		request("GROUP-LEAVE", "", "Group", groupId);
	}

	public void requestGroupInfo(String groupId) {
		request("GROUP-INFO", "", "Group", groupId);
	}

	/* Presence: 1 online, 2 busy, 3 away, 4 offline */
	public void publish(int status, String note) {
		request("PUBLISH", "", "Status", "" + status, "Note", note);
		// Status 4 counts as unpublished; any other status counts as published.
		published = status != 4;
	}

	public void requestPresence(String user) {
		request("SUBSCRIBE", "", "To", user);
	}

	/* SMS */
	/** SMS to smsAddress; the answer goes out as local SMS_ACTION, int "sms_result" (200 = sent), shown by sms.NewSMSActivity. */
	public void sendSms(String to, String text) {
		// With no SMS address, or port 0 (no Sms-Port in the STUN answer), nothing is sent and no
		// broadcast follows.
		if (smsAddress != null && smsAddress.getPort() != 0) {
			String id = newId();
			pending.put(id, "SMS");
			send(smsAddress, "SMS", text.getBytes(StandardCharsets.UTF_8), "Call-ID", id, "From", service.getUsername(), "To", to);
		}
	}

	/* Wire */
	void sendMessageRequest(Message msg) {
		// The Message itself is stored, so handle sets the row's status from the answer instead of
		// calling onAnswer.
		pending.put(msg.getCallID(), msg);
		boolean group = msg.getGroupId().length() != 0;
		send(serverAddress, "MESSAGE", msg.getMsgContent().getBytes(StandardCharsets.UTF_8), "Call-ID", msg.getCallID(),
				"From", service.getUsername(), group ? "Group" : "To", group ? msg.getGroupId() : msg.getUser());
	}

	String newId() {
		// Masking the sign bit gives a non-negative value, so an id is 1 to 16 hex digits with no
		// minus sign.
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	/** Sends a request with a new Call-ID (unless the headers carry one) and From; remembers its verb for the answer. */
	private void request(String verb, String body, String... headers) {
		// A Call-ID passed by the caller is reused, so the answer matches that call's entry (as
		// for BYE and INFO); otherwise a new one is made. Call-ID and From are appended after the
		// caller's headers, so a passed Call-ID appears twice with the same value.
		int i = Arrays.asList(headers).indexOf("Call-ID");
		String id = i >= 0 ? headers[i + 1] : newId();
		// A reused Call-ID replaces the earlier pending entry under that id.
		pending.put(id, verb);
		String[] all = Arrays.copyOf(headers, headers.length + 4);
		System.arraycopy(new String[] { "Call-ID", id, "From", service.getUsername() }, 0, all, headers.length, 4);
		send(serverAddress, verb, body.getBytes(StandardCharsets.UTF_8), all);
	}

	private void answer(String id, int code, String reason) {
		send(serverAddress, code + " " + reason, new byte[0], "Call-ID", id, "From", service.getUsername());
	}

	private void send(InetSocketAddress to, String first, byte[] body, String... headers) {
		DatagramSocket s = socket;
		// With no socket yet, or no address (before STUN), the datagram is dropped silently.
		if (s == null || to == null) {
			return;
		}
		try {
			byte[] data = Packet.build(first, body, headers);
			s.send(new DatagramPacket(data, data.length, to));
		} catch (IOException e) {
			Log.e("SIPProvider", "send " + first, e);
		}
	}

	private SharedPreferences prefs() {
		return service.getSharedPreferences("MobileDialer", 0);
	}

	/* Inbound */
	void handle(Packet p) {
		String verb = p.verb();
		String id = p.get("Call-ID");
		// A leading digit means an answer to one of our requests; anything else is a new request
		// from the far end.
		if (Character.isDigit(verb.charAt(0))) {
			int code = Integer.parseInt(verb);
			// Provisional answers (below 200, such as 180 Ringing) leave the entry in place, so
			// the final answer still finds it.
			Object req = code < 200 ? pending.get(id) : pending.remove(id);
			if (req instanceof Message) {
				// Any code other than 200 marks the message as failed (404).
				setMessageStatus(id, code == 200 ? 200 : 404);
			} else if (req != null) {
				onAnswer((String) req, code, p);
			}
		} else if (verb.equals("MEDIA")) {
			onMedia(p);
		} else if (verb.equals("INVITE")) {
			onInvite(p);
		} else if (verb.equals("BYE")) {
			onBye(p);
		} else if (verb.equals("INFO")) {
			answer(id, 200, "OK");
		} else if (verb.equals("MESSAGE")) {
			// Acknowledged before processing, so the sender gets 200 even if handling fails.
			answer(id, 200, "OK");
			onMessage(p);
		} else if (verb.equals("PIN")) {
			// PIN arrives as a request. Removing its id drops any pending entry under the same
			// Call-ID.
			pending.remove(id);
			service.onPinReceived(p.get("Username"), p.get("Pin"));
		} else if (verb.equals("GROUP-CREATED")) {
			String me = service.getUsername();
			// The last argument is 1 when the Admin header names this user.
			service.onGroupCreated(p.get("From"), p.get("Time"), p.get("Group"), p.get("Name"), p.get("Members"),
					me.equals(p.get("Admin")) ? 1 : 0);
		} else if (verb.equals("GROUP-UPDATED")) {
			onGroupUpdated(p);
		} else if (verb.equals("NOTIFY")) {
			String from = p.get("From");
			service.updateStatus(from, p.num("Status"), p.get("Note"));
			if (p.get("Pic-Hash").length() != 0) {
				service.updateContactPic(from, p.get("Pic-Hash"));
			}
			// When a contact comes online (status 1), messages that failed to reach them are sent
			// again.
			if (p.num("Status") == 1) {
				service.sendFailedMessages(from);
			}
		}
	}

	private void onAnswer(String req, int code, Packet p) {
		if (req.equals("STUN")) {
			onStun(code, p);
		} else if (req.equals("REGISTER")) {
			onRegister(code, p);
		} else if (req.equals("BALANCE") && code == 200) {
			service.updateBalance(service.getStatusText(21) + " " + p.get("Balance"));
		} else if (req.equals("SIGNUP")) {
			// Remembered for CONFIRM: only after a successful SIGNUP does a CONFIRM success also
			// pass the stored phone and PIN to onPinReceived.
			smsSignup = code == 200;
			if (smsSignup) {
				service.onSmsAck();
			} else {
				service.onSignupFailed();
			}
		} else if (req.equals("CONFIRM")) {
			if (code == 200) {
				if (smsSignup) {
					service.onPinReceived(signupPhone, signupPin);
				}
				service.onSignupSuccess();
			} else {
				service.onSignupFailed();
			}
		} else if (req.equals("INVITE")) {
			onInviteAnswer(code, p);
		} else if (req.equals("SMS")) {
			Intent i = new Intent(SMS_ACTION);
			i.putExtra("sms_result", code);
			LocalBroadcastManager.getInstance(service).sendBroadcast(i);
		}
	}

	private void onStun(int code, Packet p) {
		// A failed STUN leaves stunDone false, so the keep-alive keeps retrying STUN.
		if (code != 200) {
			service.updateDisplayStatus(service.getStatusText(5));
			return;
		}
		StunInfo s = new StunInfo();
		s.VOIP = p.flag("Voip");
		s.IM = p.flag("Im");
		s.CALLTHROUGH = p.flag("Callthrough");
		s.VIDEO = p.flag("Video");
		s.FILE_TRANSFER = p.flag("File-Transfer");
		s.AUTO_PROVISION = p.flag("Auto-Provision");
		// The list is split on ";" and empty parts are skipped, so "a;;b" gives two numbers and a
		// missing header gives none.
		for (String n : p.get("Signup-Numbers").split(";")) {
			if (n.length() != 0) {
				s.signupNumbers.add(n);
			}
		}
		s.mobileTopUpServerPort = p.num("Topup-Port");
		s.mobileMoneyServerPort = p.num("Money-Port");
		s.httpPort = p.num("Http-Port");
		s.callThroughNumber = p.get("Access-Number");
		s.operatorName = p.get("Operator-Name");
		s.operatorWebsite = p.get("Operator-Website");
		s.profilePictureBaseUrl = p.get("Pic-Url");
		presenceEnabled = p.flag("Presence");
		freeCallEnabled = p.flag("Free-Call");
		String ip = p.get("Switch-Ip");
		serverAddress = new InetSocketAddress(ip, p.num("Switch-Port"));
		// Uses the same host as the switch. A missing Sms-Port gives port 0, which sendSms treats
		// as no SMS service.
		smsAddress = new InetSocketAddress(ip, p.num("Sms-Port"));
		// The switch address is also saved to prefs, committed synchronously.
		prefs().edit().putString("switch_ip", ip).putString("switch_port", p.get("Switch-Port")).commit();
		stunInfo = s;
		stunDone = true;
		service.setOperatorName(s.operatorName);
		service.setOperatorWebsite(s.operatorWebsite);
		service.onStunProcessed();
		// If stopRegistration ran between STUN and its answer, active is false and no REGISTER
		// follows.
		if (active) {
			register();
		}
	}

	private void onRegister(int code, Packet p) {
		if (code == 200) {
			// first is true only on the change from unregistered, so keep-alive re-REGISTERs do
			// not repeat the setup below.
			boolean first = !registered;
			registered = true;
			service.updateRegistrationImage(true);
			service.updateDisplayStatus(service.getStatusText(3));
			service.updateBalance(service.getStatusText(21) + " " + p.get("Balance"));
			service.updatePicHash(p.get("Pic-Hash"));
			service.saveAccess(p.get("Access"));
			if (first) {
				service.updateInfo(service.getUsername());
				service.postStatusUpdate("presence_status");
				// Contacts loaded before the STUN answer enabled presence are subscribed now.
				android.database.Cursor c = ContactChecker.getInstance(service).getContacts(null);
				// Column 1 of the contact cursor is passed as the user to subscribe.
				while (c.moveToNext()) {
					service.requestPresence(c.getString(1));
				}
				c.close();
			}
		} else {
			registered = false;
			service.updateRegistrationImage(false);
			service.updateDisplayStatus(service.getStatusText(7));
		}
	}

	private synchronized void onInvite(Packet p) {
		String id = p.get("Call-ID");
		if (callState != CallState.READY) {
			// If another call is in progress, 486 goes out under the new Call-ID and the current
			// call is left untouched.
			answer(id, 486, "Busy");
			return;
		}
		callId = id;
		peer = p.get("From");
		callType = "video".equals(p.get("Type")) ? 1 : 0;
		// A missing or zero Codec keeps the value endCall reset, 264.
		if (p.num("Codec") != 0) {
			videoCodec = p.num("Codec");
		}
		callState = CallState.INCOMING;
		callInProgress = true;
		answer(id, 180, "Ringing");
		service.setSoundPlayerMode(true);
		if (callType == 0) {
			service.startCallScreen("incoming", peer);
		} else {
			service.startVideoCall("incoming", peer, "" + videoCodec);
		}
	}

	private synchronized void onInviteAnswer(int code, Packet p) {
		// Answers to an older call's INVITE are ignored.
		if (!p.get("Call-ID").equals(callId)) {
			return;
		}
		// For a provisional answer, its reason text, such as "Ringing", is shown.
		if (code < 200) {
			service.setDisplayStatus(p.reason());
			service.setSoundPlayerMode(false);
		} else if (code == 200) {
			service.stopSoundPlayer();
			if (callType != 0) {
				service.sendVideoAccept(1);
			}
			connected();
		} else {
			if (callType != 0) {
				service.sendVideoAccept(0);
			}
			endCall(true);
			// after the call's end, so the call screen keeps the reason (busy, declined) till it closes
			service.setDisplayStatus(p.reason());
		}
	}

	private synchronized void onBye(Packet p) {
		String id = p.get("Call-ID");
		// Every BYE gets 200, even one for an unknown call; only a matching Call-ID ends the
		// current call.
		answer(id, 200, "OK");
		if (id.equals(callId)) {
			endCall(true);
		}
	}

	private void onMedia(Packet p) {
		String[] f = p.first.split(" ");
		// The first line is "MEDIA <Call-ID> <seq>". Fewer fields, or another call's id, drop the
		// frame.
		if (f.length < 3 || !f[1].equals(callId)) {
			return;
		}
		int seq = Integer.parseInt(f[2]);
		// Kind "video" goes to videoSink; any other Kind, or none, counts as audio.
		if ("video".equals(p.get("Kind"))) {
			VideoSink sink = videoSink;
			if (sink != null) {
				sink.onVideoPacket(seq, p.body);
			}
		} else {
			AudioReceiver r = audioReceiver;
			if (r != null) {
				r.onFrame(seq, p.body);
			}
		}
	}

	private void onMessage(Packet p) {
		final String id = p.get("Call-ID");
		String body = p.text();
		// Uses the Time header in ms if present, otherwise the arrival time.
		long time = p.get("Time").length() != 0 ? Long.parseLong(p.get("Time")) : System.currentTimeMillis();
		if (!body.startsWith("[file]:")) {
			service.handleIncomingMessage(id, new Message(id, p.get("From"), service.getUsername(), p.get("Group"),
					p.get("Group-Name"), p.get("Members"), body, time));
			return;
		}
		// Drops the 7-character "[file]:" prefix. The rest is the server file name, for example
		// "ab12-photo.jpg", which is saved under the app's files directory.
		final String name = body.substring(7);
		final File file = new File(service.getFilesDir(), name);
		service.handleIncomingMessage(id, new Message(id, p.get("From"), service.getUsername(), p.get("Group"),
				p.get("Group-Name"), p.get("Members"), "[file]:" + file.getAbsolutePath(), time));
		// 1000 marks the row as downloading until the GET ends with 200 or 404.
		setMessageStatus(id, 1000);
		new Thread() {
			@Override
			public void run() {
				setMessageStatus(id, http("GET", fileUrl(name), file) ? 200 : 404);
			}
		}.start();
	}

	private void onGroupUpdated(Packet p) {
		String me = service.getUsername(), gid = p.get("Group"), by = p.get("By"), change = p.get("Change");
		// Who is a ";"-separated list. Wrapping it in ";" matches whole names only: Who "12;345"
		// matches user "345" but not "34".
		boolean byMe = me.equals(by), meAffected = (";" + p.get("Who") + ";").contains(";" + me + ";");
		int privi = me.equals(p.get("Admin")) ? 1 : 0;
		// Being added is handled as joining a new group, and nothing else follows.
		if (change.equals("add") && meAffected) {
			service.onGroupCreated(by, p.get("Time"), gid, p.get("Name"), p.get("Members"), privi);
			service.onGroupJoined(gid);
			return;
		}
		// The last argument is 1 only for an info change.
		service.onGroupUpdated(gid, p.get("Name"), p.get("Members"), privi, change.equals("info") ? 1 : 0);
		String notice = null;
		if (change.equals("add")) {
			service.onGroupMembersUpdated(gid);
			notice = byMe ? service.getStatusText(15) : by + " " + service.getStatusText(12);
		} else if (change.equals("remove")) {
			if (meAffected) {
				service.onGroupLeft(gid);
			} else {
				service.onGroupMembersUpdated(gid);
			}
			notice = service.getStatusText(meAffected ? 16 : byMe ? 19 : 20);
		} else if (change.equals("leave")) {
			if (byMe) {
				service.onGroupLeft(gid);
			} else {
				service.onGroupMembersUpdated(gid);
			}
			notice = byMe ? service.getStatusText(11) : by + " " + service.getStatusText(18);
		} else if (change.equals("rename")) {
			service.onGroupNameUpdated(gid);
			notice = service.getStatusText(byMe ? 13 : 14);
		}
		// info changes and unknown changes add no notice row.
		if (notice != null) {
			ContactChecker.getInstance(service).addGroupNotice(p.get("Time"), gid, notice);
		}
	}

	void setMessageStatus(String id, int status) {
		ContactChecker.getInstance(service).updateMessageStatus(id, status);
	}

	private String fileUrl(String name) {
		// Needs serverAddress, so it only works after a STUN answer. The port is the STUN answer's
		// Http-Port.
		return "http://" + serverAddress.getHostString() + ":" + stunInfo.httpPort + "/file/" + name;
	}

	/** PUT the file's bytes, or GET into the file; true on HTTP 200. */
	private static boolean http(String method, String url, File file) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod(method);
			// PUT sends the file before reading the response code. GET opens the file only after a
			// 200, so a failed download creates no new file.
			if (method.equals("PUT")) {
				c.setDoOutput(true);
				copy(new FileInputStream(file), c.getOutputStream());
			}
			if (c.getResponseCode() != 200) {
				return false;
			}
			if (method.equals("GET")) {
				copy(c.getInputStream(), new FileOutputStream(file));
			}
			return true;
		} catch (IOException e) {
			Log.e("SIPProvider", method + " " + url, e);
			return false;
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		// Both streams are closed after the copy, including the connection's streams.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		out.close();
	}
}
