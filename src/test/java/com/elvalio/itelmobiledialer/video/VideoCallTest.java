/*
 * End-to-end video call tests: DialerService registers user 1001 with SwitchStub, and a Peer plays
 * user 1002. setUp registers one camera with ShadowCamera before the service starts, then brings
 * both users online; tearDown hands everything to SwitchHarness.stop(). The helpers chain
 * together: accepted() has bob send a video INVITE and accepts it on the incoming screen; inCall()
 * opens the call screen and fires its surface callbacks by hand; video() and sendVideo() read and
 * write video media on bob's side. Each test then checks signalling, media and screen behaviour
 * through Peer.await and SwitchHarness.await.
 */
package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.itelmobiledialer.media.AudioSender;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.testsupport.Peer;
import com.elvalio.itelmobiledialer.testsupport.SwitchHarness;
import com.elvalio.itelmobiledialer.video.encoding.Encoder;
import com.elvalio.itelmobiledialer.video.player.FallbackVideoPlayer;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import stubs.SwitchStub;
import stubs.SwitchStub.Msg;

@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
	Context app = RuntimeEnvironment.getApplication();
	Peer bob;

	@Before
	public void setUp() throws Exception {
		// The camera has to be reported before startService(); videoSupportAtStart shows that
		// without it VideoSupport.enabled ends up false.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// Order matters: the switch and preferences first, then the service registers 1001, then
		// bob registers 1002.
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

	Intent next(Class<?> c) {
		Intent[] n = new Intent[1];
		// getNextStartedActivity removes each intent it returns, so started activities of other
		// classes are thrown away while waiting for c.
		SwitchHarness.await(() -> (n[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
				&& n[0].getComponent().getClassName().equals(c.getName()), c.getSimpleName());
		return n[0];
	}

	static <T extends Activity> T open(Class<T> c, Intent i) {
		// setup() runs the activity through its normal start-up callbacks to resumed, so its views
		// exist on return.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** bob video-calls; the call is accepted on the incoming screen. */
	Intent accepted(String codec) {
		// The Codec header is passed through to the app; the ringing intent's codec_type is
		// expected to echo it unchanged.
		String id = bob.send("INVITE", "", "To", "1001", "Type", "video", "Codec", codec);
		Intent ring = next(IncomingVideoCallAcitivity.class);
		assertEquals(codec, ring.getStringExtra("codec_type"));
		assertEquals("1002", ring.getStringExtra("number"));
		// The accept click is expected to answer 200 through SwitchStub with the same Call-ID,
		// which the next line checks.
		open(IncomingVideoCallAcitivity.class, ring).findViewById(R.id.accept_button).performClick();
		assertEquals(id, bob.await("200", 5000).get("Call-ID"));
		// The Call-ID is added as "id" so tests can address MEDIA datagrams to this call.
		return next(VideoCallFrameActivity.class).putExtra("id", id);
	}

	static void surfaceCreated(SurfaceView v) {
		// Robolectric never creates surfaces by itself; invoking every registered callback lets
		// the activity start its preview and player.
		for (SurfaceHolder.Callback cb : shadowOf(v).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(v.getHolder());
		}
	}

	VideoCallFrameActivity inCall(Intent va) {
		VideoCallFrameActivity a = open(VideoCallFrameActivity.class, va);
		// cameraPreview is a static field of the activity, not a field of a.
		surfaceCreated(VideoCallFrameActivity.cameraPreview);
		surfaceCreated(a.videoPlayerView);
		return a;
	}

	List<Msg> video() {
		synchronized (bob.media) {
			// Audio MEDIA also lands in bob.media, so only Kind video is kept; the lock guards
			// against the receiver thread appending during the stream.
			return bob.media.stream().filter(m -> "video".equals(m.get("Kind"))).collect(Collectors.toList());
		}
	}

	/**
	 * Each int is cut to its low byte, e.g. 0x85 becomes (byte) -123.
	 */
	void sendVideo(String id, int seq, int... payload) throws Exception {
		byte[] b = new byte[payload.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) payload[i];
		}
		// raw is private in Peer, and sendMedia always sets Kind audio, so reflection is used to
		// send Kind video.
		Method raw = Peer.class.getDeclaredMethod("raw", Msg.class);
		raw.setAccessible(true);
		raw.invoke(bob, new Msg("MEDIA " + id + " " + seq, "Kind", "video").body(b));
	}

	@Test
	public void placeVideoCallFromTheMembersDialog() {
		assertTrue(VideoSupport.enabled);
		SendMessageActivity chat = open(SendMessageActivity.class, new Intent(app, SendMessageActivity.class).putExtra("number", "1002"));
		chat.findViewById(R.id.contact_info_bar).performClick();
		View[] button = new View[1];
		// The dialog is found by tag "dialog"; the button is kept in an array because the lambda
		// cannot assign a local.
		SwitchHarness.await(() -> chat.getSupportFragmentManager().findFragmentByTag("dialog") != null
				&& (button[0] = chat.getSupportFragmentManager().findFragmentByTag("dialog").getView()
						.findViewById(R.id.imageButtonVideoCall)) != null, "members dialog");
		assertEquals(View.VISIBLE, button[0].getVisibility());
		button[0].performClick();
		Msg invite = bob.await("INVITE", 5000);
		assertEquals("video", invite.get("Type"));
		OutgoingVideoCallerAcitivity ringing = open(OutgoingVideoCallerAcitivity.class, next(OutgoingVideoCallerAcitivity.class));
		// dialing again while it rings brings back the ringing screen, and the call stays video
		LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startcall", "1003"));
		next(OutgoingVideoCallerAcitivity.class);
		// SwitchStub relays both answers to the app by Call-ID; the 200 is what is expected to
		// open the call screen.
		bob.answer(invite, 180, "Ringing");
		bob.answer(invite, 200, "OK");
		Intent va = next(VideoCallFrameActivity.class);
		// The intent carries the provider's video codec type as a string.
		assertEquals("" + SIPProvider.getVideoCodecType(), va.getStringExtra("codec_type"));
		assertEquals("1002", va.getStringExtra("number"));
		assertTrue(ringing.isFinishing());
	}

	@Test
	public void receiveVideoCallAcceptOrDecline() {
		// The codec value is only checked for being echoed through the ringing intent.
		String id = accepted("2631998").getStringExtra("id");
		bob.send("BYE", "", "Call-ID", id);
		// The second INVITE is sent only after the app has cleared callInProgress for the first
		// call.
		SwitchHarness.await(() -> !SIPProvider.callInProgress, "first call over");
		id = bob.send("INVITE", "", "To", "1001", "Type", "video", "Codec", "264");
		open(IncomingVideoCallAcitivity.class, next(IncomingVideoCallAcitivity.class))
				.findViewById(R.id.decline_button).performClick();
		// Declining answers 603 carrying the second call's Call-ID.
		assertEquals(id, bob.await("603", 5000).get("Call-ID"));
	}

	@Test
	public void videoBothWays() throws Exception {
		VideoCallFrameActivity.onHold = true; // left by an earlier call ended on hold
		Intent va = accepted("264");
		String id = va.getStringExtra("id");
		VideoCallFrameActivity a = inCall(va);
		// A 320 x 240 frame at 1.5 bytes per pixel is 115200 bytes; the null Camera argument is
		// not needed by the callback.
		a.camera.onPreviewFrame(new byte[320 * 240 * 3 / 2], null);
		SwitchHarness.await(() -> {
			List<Msg> v = video();
			// A first body byte with bit 0x80 set marks the frame's last datagram, so the whole
			// frame has been sent.
			return v.size() > 0 && (v.get(v.size() - 1).body[0] & 0x80) != 0;
		}, "a whole frame");
		int data = 1;
		for (Msg m : video()) {
			// No datagram may exceed the encoder's payload limit, so the frame must be split.
			assertTrue(m.body.length <= Encoder.MAX_PAYLOAD);
			// Seven bytes per datagram are not frame data: the five-byte header, as built in
			// sendVideo, plus two more. The 1 added here and in the expected value cancel, so the
			// check is that these payloads sum to exactly 115200 bytes.
			data += m.body.length - 7;
		}
		assertEquals(320 * 240 * 3 / 2 + 1, data);

		// Two datagrams, sequence 0 without and 1 with the 0x80 marker, carry one frame, so
		// exactly one frame is expected to be shown.
		sendVideo(id, 0, 0, 0, 0, 0, 0, 0x7C, 0x85, 1, 2);
		sendVideo(id, 1, 0x80, 0, 0, 0, 0, 0x7C, 0x45, 3);
		SwitchHarness.await(() -> a.videoPlayer.framesShown == 1, "frame shown");
		// A one-datagram frame whose first payload byte is 0x00 is expected to make the activity
		// replace its player with a FallbackVideoPlayer.
		sendVideo(id, 2, 0x80, 0, 0, 0, 0, 0x00, 9);
		SwitchHarness.await(() -> a.videoPlayer instanceof FallbackVideoPlayer, "fallback decoder");
	}

	@Test
	public void controls() throws Exception {
		VideoCallFrameActivity a = inCall(accepted("264"));
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// setUp registers a single camera, and the switch button is expected to be GONE.
		assertEquals(View.GONE, a.findViewById(R.id.cameraSwitchButton).getVisibility());
		a.findViewById(R.id.mute_button).performClick();
		assertEquals("Mute on", ShadowToast.getTextOfLatestToast());
		SwitchHarness.await(() -> AudioSender.muted, "muted");
		// The speaker is expected to turn on by itself in a video call, so the click below turns
		// it off.
		SwitchHarness.await(audio::isSpeakerphoneOn, "speaker on");
		a.findViewById(R.id.speaker_button).performClick();
		SwitchHarness.await(() -> !audio.isSpeakerphoneOn(), "speaker off");

		a.findViewById(R.id.keypad_button).performClick();
		ImageView handle = a.findViewById(R.id.handle);
		// Opening the keypad swaps the handle's drawable to the close icon.
		assertEquals(R.drawable.ic_callframe_dtmfpad_close, shadowOf(handle.getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.cp_five).performClick();
		// The digit reaches bob as an INFO with a Digit header, relayed by SwitchStub within the
		// call.
		assertEquals("5", bob.await("INFO", 5000).get("Digit"));

		a.findViewById(R.id.hold_button).performClick();
		// While on hold, a preview frame must produce no video datagrams within 300 ms.
		a.camera.onPreviewFrame(new byte[320 * 240 * 3 / 2], null);
		SwitchHarness.idleFor(300);
		assertEquals(0, video().size());

		SurfaceView preview = VideoCallFrameActivity.cameraPreview;
		long t = SystemClock.uptimeMillis();
		// Dragging from (10, 10) to (40, 70) moves the preview 30 px on x from its starting x of
		// 0, within 0.5 px.
		preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		preview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 40, 70, 0));
		assertEquals(30f, preview.getX(), 0.5f);

		a.controlsLayout.setVisibility(View.INVISIBLE);
		// A short tap (50 ms between down and up) on the hidden bar is expected to show it again
		// after up to 1 s of looper time.
		a.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		a.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, a.controlsLayout.getVisibility());

		// A camera failure ends the screen, shows its text as a toast, sends BYE to bob and clears
		// the static AudioSender.muted.
		VideoCallFrameActivity.sendVideoCrashed(a, "camera failed");
		SwitchHarness.await(a::isFinishing, "screen ends");
		assertEquals("camera failed", ShadowToast.getTextOfLatestToast());
		assertNotNull(bob.await("BYE", 5000));
		SwitchHarness.await(() -> !AudioSender.muted, "next call unmuted");
	}

	@Test
	public void videoSupportAtStart() {
		ShadowCamera.clearCameraInfo();
		// The service is rebuilt so it checks video support again at start; startService()
		// replaces SwitchHarness.controller, so stop() destroys the newest one.
		SwitchHarness.controller.destroy();
		SwitchHarness.startService();
		assertFalse(VideoSupport.enabled);
		assertEquals(app.getString(R.string.video_calling_is_not_supported), ShadowToast.getTextOfLatestToast());
		// With a camera present but video_enabled false in the preferences, video support must
		// still be off.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		SwitchHarness.prefs().putBoolean("video_enabled", false).commit();
		SwitchHarness.controller.destroy();
		SwitchHarness.startService();
		assertFalse(VideoSupport.enabled);
	}
}
