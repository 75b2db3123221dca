/*
 * Drives CallFrameGUIActivity through whole calls against the switch harness, with the peer 1002
 * acting as the far party that sends and answers messages. call logs 1001 in and starts the
 * service. accepted clicks accept on an incoming call, and answered waits for the quality bar and
 * a running timer. The tests cover outgoing and busy calls, key handling, audio in both directions
 * with loss counting, the audio controls and their reset on leaving, DTMF, link quality, and
 * screens opened with no usable call.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.testsupport.SwitchHarness.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.media.AudioReceiver;
import com.elvalio.itelmobiledialer.media.AudioSender;
import com.elvalio.itelmobiledialer.media.LinkStatistics;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.testsupport.Peer;
import com.elvalio.itelmobiledialer.testsupport.SwitchHarness;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToneGenerator;

/** The call screen; the other party, 1002, is a Peer of the switch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CallFrameTest extends DialerTestBase {
	private Peer bob;
	private String callId;

	// 1001 registered, then (ring) 1002 calls and the screen opens
	private CallFrameGUIActivity call(boolean ring) throws Exception {
		SwitchHarness.start("1001:pw", "1002:pw2");
		SwitchHarness.login("1001", "pw");
		SwitchHarness.startService();
		SwitchHarness.awaitRegistered();
		bob = new Peer(SwitchHarness.stub, "1002", "pw2");
		// With ring false, only the peer is created, for tests that place the call themselves.
		if (!ring) {
			return null;
		}
		// The Call-ID of the INVITE is kept, so later checks can match the 200 and send a BYE on
		// the same call.
		callId = bob.send("INVITE", "", "To", "1001", "Type", "audio");
		return next(CallFrameGUIActivity.class);
	}

	private CallFrameGUIActivity accepted() throws Exception {
		CallFrameGUIActivity c = call(true);
		c.findViewById(R.id.accept_button).performClick();
		return answered(c);
	}

	private CallFrameGUIActivity answered(CallFrameGUIActivity c) {
		// A call counts as answered once the quality bar is VISIBLE (0) and the timer text starts
		// with 00:.
		await(() -> c.qualityBar.getVisibility() == 0 && text(c.timerText).startsWith("00:"), "answer");
		assertEquals(View.VISIBLE, c.findViewById(R.id.endcall_button_space).getVisibility());
		return c;
	}

	private static boolean key(CallFrameGUIActivity c, int code) {
		// The return value of onKeyDown tells whether the screen used the key; idleFor(0) then
		// runs whatever the key posted.
		boolean used = c.onKeyDown(code, new KeyEvent(0, code));
		SwitchHarness.idleFor(0);
		return used;
	}

	private static int icon(CallFrameGUIActivity c) {
		// Reads which drawable resource the dialpad handle shows, so tests can tell its open icon
		// from its closed one.
		return shadowOf(c.dialpadHandle.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void outgoingFromTheDialPad() throws Exception {
		call(false);
		ITelMobileDialerGUI pad = Robolectric.buildActivity(ITelMobileDialerGUI.class).setup().get();
		pad.numberField.setText("1002");
		pad.findViewById(R.id.call_button).performClick();
		var invite = bob.await("INVITE", 5000);
		CallFrameGUIActivity c = next(CallFrameGUIActivity.class);
		// Before any answer, the status shows the calling string; after the 180, it shows the
		// reason text Ringing.
		assertEquals(c.getString(R.string.calling), text(c.statusText));
		bob.answer(invite, 180, "Ringing");
		await(() -> text(c.statusText).equals("Ringing"), "ring");
		c.findViewById(R.id.cp_one).performClick(); // a key while it rings keeps the answer coming
		bob.answer(invite, 200, "OK");
		answered(c).findViewById(R.id.endcall_button).performClick();
		assertNotNull(bob.await("BYE", 5000));
		awaitClosed(c);
	}

	@Test
	public void busyAnswerEndsTheCall() throws Exception {
		call(false);
		// Starts the call through the dialer broadcast with a startcall extra instead of the dial
		// pad.
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startcall", "1002"));
		var invite = bob.await("INVITE", 5000);
		CallFrameGUIActivity c = next(CallFrameGUIActivity.class);
		bob.answer(invite, 486, "Busy");
		awaitClosed(c);
		// After a 486, the call is no longer in progress, and the closed screen still shows the
		// reason text Busy.
		assertFalse(SIPProvider.callInProgress);
		assertEquals("Busy", text(c.statusText));
	}

	@Test
	public void incomingTakesTheCallKeyNotDigits() throws Exception {
		CallFrameGUIActivity c = call(true);
		assertEquals(c.getString(R.string.incoming_call) + "1002" + c.getString(R.string.unknown),
				text(c.statusText) + text(c.findViewById(R.id.numtview)) + text(c.findViewById(R.id.nametview)));
		// The digit and delete keys are used but do not answer the call, the volume key is not
		// used, and no 200 reaches the peer within 300 ms.
		assertTrue(key(c, KeyEvent.KEYCODE_5) && key(c, KeyEvent.KEYCODE_DEL) && !key(c, KeyEvent.KEYCODE_VOLUME_UP));
		assertNull(bob.await("200", 300));
		// Only KEYCODE_CALL answers, and the 200 it sends must carry the Call-ID of the INVITE.
		assertTrue(key(c, KeyEvent.KEYCODE_CALL));
		assertEquals(callId, bob.await("200", 5000).get("Call-ID"));
		answered(c);
		// A BYE from the peer alone must close the screen.
		bob.send("BYE", "", "Call-ID", callId);
		awaitClosed(c);
	}

	@Test
	public void audioBothWaysUntilEndCallKey() throws Exception {
		// The test microphone fills every read with 0x11, so the bytes the peer receives can be
		// checked.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				Arrays.fill(buf, off, off + len, (byte) 0x11);
				return len;
			}
		});
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
		// Preset to 7; the wait below needs the count to read 4, so it passes only if the call
		// resets the count.
		AudioReceiver.frameCount = 7;
		CallFrameGUIActivity c = accepted();
		await(() -> bob.media.size() > 2 && AudioSender.frameCount > 2, "far end hears");
		// Byte 319 is the last byte of a 320-byte frame.
		assertEquals("the microphone's bytes", 0x11, bob.media.get(0).body[319]);
		byte[] frame = new byte[320];
		Arrays.fill(frame, (byte) 0x22);
		// Sequence numbers 0, 1, 2 and 5 make four frames, so 4 times 320 = 1280 bytes are played,
		// and seq 3 and 4 count as lost.
		for (int seq : new int[] { 0, 1, 2, 5 }) {
			bob.sendMedia(callId, seq, frame);
		}
		await(() -> AudioReceiver.frameCount == 4 && played.size() == 4 * 320, "played");
		assertEquals(0x22, played.toByteArray()[319]);
		assertEquals("seq 3 and 4 missing", 2, LinkStatistics.getMissingCount());
		// a call asked for during this one brings back its screen
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startvideocall", "1003"));
		Intent[] again = new Intent[1];
		await(() -> (again[0] = shadowOf(app).getNextStartedActivity()) != null, "call screen again");
		assertEquals(CallFrameGUIActivity.class.getName(), again[0].getComponent().getClassName());
		assertTrue(key(c, KeyEvent.KEYCODE_ENDCALL));
		assertNotNull(bob.await("BYE", 5000));
		awaitClosed(c);
		// The frame count taken right after the close must not grow during the next 100 ms.
		int sent = AudioSender.frameCount;
		SwitchHarness.idleFor(100);
		assertEquals("the microphone stops with the call", sent, AudioSender.frameCount);
	}

	@Test
	public void controlsAndGainOffOnLeaving() throws Exception {
		// The Bluetooth adapter is on and a headset device is connected, so the Bluetooth button
		// has a device to use.
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bt).setEnabled(true);
		BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
		shadowOf(headset).addConnectedDevice(bt.getRemoteDevice("00:11:22:33:44:55"));
		shadowOf(bt).setProfileProxy(1, headset);
		AudioManager audio = app.getSystemService(AudioManager.class);
		CallFrameGUIActivity c = accepted();
		// One click each on mute, speaker, sound and Bluetooth, and on the button that opens the
		// sound control panel.
		for (int id : new int[] { R.id.mute_button, R.id.speaker_button, R.id.sound_button, R.id.bluetooth_button, R.id.sound_control_button }) {
			c.findViewById(id).performClick();
		}
		SwitchHarness.idleFor(0);
		assertTrue(AudioSender.muted && AudioReceiver.muted && audio.isSpeakerphoneOn() && audio.isBluetoothScoOn());
		assertEquals(View.VISIBLE, c.findViewById(R.id.sound_control_panel).getVisibility());
		((SeekBar) c.findViewById(R.id.out_control)).setProgress(2);
		SeekBar in = (SeekBar) c.findViewById(R.id.in_control);
		in.setProgress(4);
		// Moving the in bar to 4 first means its fifth label must go dark again when the bar moves
		// back to 1.
		in.setProgress(1);
		String labels = "";
		for (int id : new int[] { R.id.in_control_1, R.id.in_control_2, R.id.in_control_5, R.id.out_control_3 }) {
			labels += ((TextView) c.findViewById(id)).getCurrentTextColor() == Color.GREEN ? "+" : "-";
		}
		// The expected string reads: receiver gain 2 (in bar at 1), sender gain 3 (out bar at 2),
		// and only the labels for those two levels are green.
		assertEquals("23-+-+", "" + AudioReceiver.gainLevel + AudioSender.gainLevel + labels);
		c.findViewById(R.id.close_button).performClick();
		assertEquals(View.GONE, c.findViewById(R.id.sound_control_panel).getVisibility());
		// Leaving the screen must turn off the sender's mute, the speakerphone and Bluetooth SCO.
		screen.pause().stop().destroy();
		SwitchHarness.idleFor(0);
		assertFalse(AudioSender.muted || audio.isSpeakerphoneOn() || audio.isBluetoothScoOn());
	}

	@Test
	public void dtmfDrawerKeys() throws Exception {
		CallFrameGUIActivity c = accepted();
		SlidingDrawer drawer = (SlidingDrawer) c.findViewById(R.id.dialpad_drawer);
		drawer.open();
		// The handle's icon follows the drawer: the close icon while the drawer is open, and the
		// open icon once it is closed.
		assertEquals(R.drawable.ic_callframe_dtmfpad_close, icon(c));
		for (int id : new int[] { R.id.cp_five, R.id.cp_star, R.id.cp_hash }) {
			c.findViewById(id).performClick();
		}
		// Three INFO messages carry the digits 5, * and #, and the entry field shows the same
		// three characters.
		assertEquals("5*#5*#", bob.await("INFO", 5000).get("Digit") + bob.await("INFO", 5000).get("Digit")
				+ bob.await("INFO", 5000).get("Digit") + text(c.findViewById(R.id.enternumber)));
		// Tones of types 5, 10 and 11 were played for those keys, in that order.
		assertEquals("[5, 10, 11]", ShadowToneGenerator.getPlayedTones().stream().map(t -> t.type()).toList().toString());
		drawer.close();
		assertEquals(R.drawable.ic_callframe_dtmfpad_open, icon(c));
	}

	@Test
	public void staleScreenCloses() {
		// Opened without a call under way, the screen finishes itself straight away.
		assertTrue(Robolectric.buildActivity(CallFrameGUIActivity.class).setup().get().isFinishing());
	}

	@Test
	public void bluetoothToggleOnADeviceWithoutBluetoothStaysOff() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		// With callState set to 1, unlike in staleScreenCloses, the screen is built and can be
		// used; the Bluetooth toggle must stay unchecked when the adapter is not supported.
		SIPProvider.callState = 1;
		CallFrameGUIActivity c = Robolectric.buildActivity(CallFrameGUIActivity.class, new Intent()).setup().get();
		c.findViewById(R.id.bluetooth_button).performClick();
		assertFalse(c.bluetoothButton.isChecked());
	}

	@Test
	public void linkQualityEveryTenTicks() {
		SIPProvider.callState = 1;
		CallFrameGUIActivity c = Robolectric.buildActivity(CallFrameGUIActivity.class, new Intent()).setup().get();
		String seen = "";
		// Each round records one frame at seq 0 and one at last, then sends ten duration ticks.
		// After 0 and 105 the screen reads Good, after 106 and 205 Medium, and after 206 Poor. The
		// 0 after each word shows that both counters are zero once the quality has been read.
		for (int last : new int[] { 0, 105, 106, 205, 206 }) {
			LinkStatistics.reset();
			LinkStatistics.onFrame(0);
			LinkStatistics.onFrame(last);
			for (int i = 0; i < 10; i++) {
				new DialerBroadcastReceiver(c).onReceive(c, new Intent().putExtra("display_duration", "00:01"));
			}
			seen += text(c.linkQualityText) + (LinkStatistics.getReceivedCount() + LinkStatistics.getMissingCount());
		}
		assertEquals("Good0Good0Medium0Medium0Poor0", seen);
		// Called again with no frames since the last reading, the update shows Network error.
		CallFrameGUIActivity.updateLinkQuality(c);
		assertEquals("Network error", text(c.linkQualityText));
	}
}
