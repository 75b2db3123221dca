package com.elvalio.itelmobiledialer.signalling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.data.ContactChecker;
import com.elvalio.itelmobiledialer.media.AudioReceiver;
import com.elvalio.itelmobiledialer.media.AudioSender;
import com.elvalio.itelmobiledialer.media.LinkStatistics;
import com.elvalio.itelmobiledialer.testsupport.Peer;
import com.elvalio.itelmobiledialer.testsupport.SwitchHarness;
import com.elvalio.itelmobiledialer.util.CallState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import stubs.SwitchStub;
import stubs.SwitchStub.Msg;

@RunWith(RobolectricTestRunner.class)
public class CallAndMessageTest {
	private Peer bob;

	@Before
	public void setUp() throws Exception {
		SwitchStub stub = SwitchHarness.start("1001:pw", "1002:pw2");
		SwitchHarness.login("1001", "pw");
		SwitchHarness.startService();
		SwitchHarness.awaitRegistered();
		bob = new Peer(stub, "1002", "pw2");
	}

	@After
	public void tearDown() {
		SwitchHarness.stop();
	}

	private static void gui(String key, Object value) {
		Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		if (value instanceof String[]) {
			i.putExtra(key, (String[]) value);
		} else {
			i.putExtra(key, (String) value);
		}
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(i);
	}

	@Test
	public void outgoingCallCarriesAudioBothWaysAndCountsGaps() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				Arrays.fill(buf, off, off + len, (byte) 0x11);
				return len;
			}
		});
		final ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
		AudioReceiver.frameCount = 0;
		gui("startcall", "1002");
		Msg invite = bob.await("INVITE", 5000);
		assertEquals("audio", invite.get("Type"));
		bob.answer(invite, 180, "Ringing");
		bob.answer(invite, 200, "OK");
		SwitchHarness.await(() -> bob.media.size() >= 3, "microphone frames at the far end");
		byte[] frame = new byte[320];
		Arrays.fill(frame, (byte) 0x11);
		assertArrayEquals(frame, bob.media.get(0).body);

		Arrays.fill(frame, (byte) 0x22);
		for (int seq : new int[] { 0, 1, 2, 5 }) {
			bob.sendMedia(invite.get("Call-ID"), seq, frame);
		}
		SwitchHarness.await(() -> AudioReceiver.frameCount == 4 && played.size() == 4 * 320, "frames played");
		assertEquals(0x22, played.toByteArray()[319]);
		assertEquals(4, LinkStatistics.getReceivedCount());
		assertEquals(2, LinkStatistics.getMissingCount());
		LinkStatistics.resetMissingCount();
		assertEquals(0, LinkStatistics.getMissingCount());

		bob.send("BYE", "", "Call-ID", invite.get("Call-ID"));
		SwitchHarness.await(() -> SIPProvider.callState == CallState.READY && !SIPProvider.callInProgress, "call ended");
		int sent = AudioSender.frameCount;
		SwitchHarness.idleFor(100);
		assertEquals(sent, AudioSender.frameCount);
	}

	@Test
	public void incomingCallRingsAndIsDeclined() {
		String id = bob.send("INVITE", "", "To", "1001", "Type", "audio");
		assertNotNull(bob.await("180", 5000));
		final Intent[] started = new Intent[1];
		SwitchHarness.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
				"call screen");
		Intent screen = started[0];
		assertEquals(CallState.INCOMING, SIPProvider.callState);
		assertEquals("incoming", screen.getStringExtra("from_dialer"));
		assertEquals("1002", screen.getStringExtra("number"));
		gui("from_call", "reject");
		Msg declined = bob.await("603", 5000);
		assertEquals(id, declined.get("Call-ID"));
		assertEquals(CallState.READY, SIPProvider.callState);
	}

	@Test
	public void messageStatusFollowsTheSwitchAnswer() {
		gui("outgoingmessage", new String[] { "1002", "hello bob" });
		gui("outgoingmessage", new String[] { "9999", "nobody" });
		assertEquals("hello bob", bob.await("MESSAGE", 5000).text());
		SwitchHarness.await(() -> status("1002") == 200 && status("9999") == 404, "200 and 404 stored");
	}

	@Test
	public void incomingFileIsFetchedIntoAppStorage() throws Exception {
		HttpURLConnection put = (HttpURLConnection) new URL("http://127.0.0.1:" + SwitchHarness.stub.httpPort()
				+ "/file/note.txt").openConnection();
		put.setRequestMethod("PUT");
		put.setDoOutput(true);
		put.getOutputStream().write("file body".getBytes("UTF-8"));
		assertEquals(200, put.getResponseCode());
		bob.send("MESSAGE", "[file]:note.txt", "To", "1001");
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "note.txt");
		SwitchHarness.await(() -> status("1002") == 200 && file.length() == 9, "file fetched");
		Cursor c = ContactChecker.getInstance(RuntimeEnvironment.getApplication()).getMessages("1002", null, 1);
		c.moveToFirst();
		assertEquals("[file]:" + file.getAbsolutePath(), c.getString(c.getColumnIndex("messagecontent")));
		c.close();
	}

	private static int status(String number) {
		Cursor c = ContactChecker.getInstance(RuntimeEnvironment.getApplication()).getMessages(number, null, 10);
		try {
			return c.moveToFirst() ? c.getInt(c.getColumnIndex("deliverystatus")) : 0;
		} finally {
			c.close();
		}
	}
}
