/*
 * Hosts the video call screen. onCreate picks a 640x480 or 320x240 frame from the saved bitrate,
 * sizes the remote video view to fit the screen at that aspect, and registers local broadcast
 * receivers. It also hooks the two surface callbacks that start the camera encoder and the video
 * player. createEncoder builds the sender side for the call's codec, and startPlaying builds a
 * decoder-backed player with a receiver that feeds it. Buttons talk to the dialer through local
 * broadcasts on one action. The helper classes read several static fields, and onDestroy undoes
 * the registrations made in onCreate.
 */
package com.elvalio.itelmobiledialer.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.customview.PreviewTouchListener;
import com.elvalio.itelmobiledialer.customview.VideoCamera;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ActivityHelper;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.VideoBitrates;
import com.elvalio.itelmobiledialer.video.encoding.Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H264Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H264ParameterSets;
import com.elvalio.itelmobiledialer.video.encoding.H2631998Encoder;
import com.elvalio.itelmobiledialer.video.player.FallbackVideoPlayer;
import com.elvalio.itelmobiledialer.video.player.PrimaryVideoPlayer;
import com.elvalio.itelmobiledialer.video.player.RenderingSurface;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;
import com.elvalio.itelmobiledialer.video.receiver.H263Receiver;
import com.elvalio.itelmobiledialer.video.receiver.H2631998Receiver;
import com.elvalio.itelmobiledialer.video.receiver.H264Receiver;
import com.elvalio.itelmobiledialer.video.receiver.VideoReceiver;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class VideoCallFrameActivity extends Activity implements SensorEventListener {
	static String						TAG							= "VideoCallFrameActivity";

	/**
	 * Set in onCreate; CameraPreviewCallback reads it in surfaceChanged.
	 */
	public static SurfaceView			cameraPreview;
	/**
	 * Overwritten by CameraPreviewCallback with 1 or 0, depending on whether camera 1 exists.
	 */
	public static int					cameraId					= 1;
	/**
	 * Replaced in onCreate by the current configuration's orientation and passed to the camera's
	 * open and switch calls.
	 */
	public static int					orientation					= Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Set true at the end of createEncoder unless an exception is thrown first.
	 */
	public static boolean				encodingStarted				= false;
	/**
	 * Flipped only by the hold button; reset in onCreate for each new call.
	 */
	public static boolean				onHold						= false;

	/**
	 * Screen size in pixels, filled in onCreate.
	 */
	public static double				screenWidth					= 1.0;
	public static double				screenHeight				= 1.0;
	/**
	 * Size given to the remote video view in onCreate; these defaults hold only until then.
	 */
	public static double				layoutWidth					= 240.0;
	public static double				layoutHeight				= 320.0;

	SurfaceView							videoPlayerView;

	/**
	 * Assigned in startPlaying; rejectCall stops it.
	 */
	VideoReceiver						mediaController;
	private String						phoneNumber;
	/**
	 * Chosen in onCreate from the bitrate label, then used for the camera preview size, the
	 * encoder and the player.
	 */
	int									frameWidth, frameHeight;

	private ImageView					muteButton;
	private ImageView					speakerButton;
	ImageView							keypadButton;
	private ImageView					holdButton;
	ImageView							handleImage;
	private MultiDirectionSlidingDrawer	dialpadDrawer;
	private WifiManager.WifiLock		wifiLock;

	/**
	 * Display scale used to turn dp sizes into pixels in setMediumSize and setSmallSize.
	 */
	float								density;

	/**
	 * Daemon timer that hides the controls; restartHideTimer replaces it, because a cancelled
	 * Timer cannot take new tasks.
	 */
	Timer								hideTimer;
	TimerTask							hideTask;

	GestureDetectorCompat				gestureDetector;

	Animation							buttonsSlideDownAnim;
	Animation							buttonsSlideUpAnim;
	Animation							durationSlideUpAnim;
	Animation							durationSlideDownAnim;

	/**
	 * Wall-clock milliseconds of the last toggleControls call, zero until then.
	 */
	long								lastTouchTime;

	SurfaceHolder.Callback				videoSurfaceCallback;
	SurfaceHolder.Callback				previewSurfaceCallback;
	VideoCamera							camera;
	PreviewTouchListener				touchListener;
	Animation.AnimationListener			slideInListener;
	Animation.AnimationListener			slideOutListener;

	TextView							nameView;
	TextView							timerView;

	SharedPreferences					prefs;
	/**
	 * Tracks which preview size was last applied, "MEDIUM" or "SMALL".
	 */
	public String						videoQuality				= "MEDIUM";

	LinearLayout						controlsLayout				= null;
	LinearLayout						durationLayout				= null;
	/**
	 * Started in onCreate and cancelled in onDestroy.
	 */
	KeepAliveThread						keepAliveTask				= new KeepAliveThread(this);
	String								videoBitrate				= VideoBitrates.LABELS[2];
	VideoPlayer							videoPlayer					= null;
	private H264ParameterSets			h264Params					= null;
	Encoder								encoder						= null;

	/**
	 * Volatile so a write from another thread through markMediaStarted is seen by every reader.
	 */
	volatile boolean					mediaStarted				= false;
	/**
	 * Holds 264, 263 or 2631998, parsed from the codec_type intent extra.
	 */
	int									codecType					= 264;

	/**
	 * Bound to the main looper, so work posted through it runs on the UI thread.
	 */
	Handler								mainHandler					= null;

	private BroadcastReceiver			killReceiver				= new KillVideoReceiver(this);

	private BroadcastReceiver			openDecoderReceiver			= new OpenDecoderReceiver(
																			this);
	
	BroadcastReceiver					dialerReceiver				= new DialerBroadcastReceiver(this);

	private boolean						muted						= false;
	private boolean						speakerOn					= false;

	/**
	 * Volume stream in force before this screen, restored in onDestroy.
	 */
	private int							previousVolumeStream;

	/**
	 * Sets the flag and always returns true.
	 */
	static boolean markMediaStarted(VideoCallFrameActivity activity) {
		activity.mediaStarted = true;
		return true;
	}

	/**
	 * Closes the screen through killReceiver, which onCreate registers for kill_video_activity;
	 * msg travels as the video_crashed extra.
	 */
	public static void sendVideoCrashed(Context context, String msg) {
		Intent closeIntent = new Intent("kill_video_activity");
		closeIntent.putExtra("video_crashed", msg);
		LocalBroadcastManager.getInstance(context).sendBroadcast(closeIntent);
	}

	/**
	 * Picked up by openDecoderReceiver, which onCreate registers for open_ffmpeg_decoder.
	 */
	public static void sendOpenDecoder(Context context) {
		Intent openIntent = new Intent("open_ffmpeg_decoder");
		LocalBroadcastManager.getInstance(context).sendBroadcast(openIntent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("VideoCallFrameActivity", "onCreate");
		// A new call is not on hold, whatever the static kept from the last one.
		onHold = false;

		// Window features must be requested before setContentView adds content, so this line must
		// stay first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.video_main);
		mainHandler = new Handler(this.getMainLooper());

		// Lets the call screen show over the lock screen, dismiss the keyguard, turn the screen on
		// and keep it on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// A full-mode Wi-Fi lock is held for the whole call; if it cannot be taken, that is only
		// logged, and releaseWifiLock copes with a null lock.
		try {
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL,
					"MobileDialer");
			wifiLock.acquire();
		} catch (Exception e) {
			android.util.Log.e("MobileDialer", "WifiLock: ", e);
		}
		LocalBroadcastManager.getInstance(this).registerReceiver(killReceiver,
				new IntentFilter("kill_video_activity"));
		LocalBroadcastManager.getInstance(this).registerReceiver(openDecoderReceiver,
				new IntentFilter("open_ffmpeg_decoder"));

		prefs = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		// The stored value is an index into VideoBitrates.LABELS, 2 by default, so it must lie
		// within that array.
		int selectedIndex = prefs.getInt("video_bitrate", 2);
		videoBitrate = VideoBitrates.LABELS[selectedIndex];

		// Labels 0 and 1 both give 640x480; any other label gives 320x240.
		if (videoBitrate
				.equalsIgnoreCase(VideoBitrates.LABELS[0])) {
			frameWidth = 640;
			frameHeight = 480;
		} else if (videoBitrate
				.equalsIgnoreCase(VideoBitrates.LABELS[1])) {
			frameWidth = 640;
			frameHeight = 480;
		} else {
			frameWidth = 320;
			frameHeight = 240;
		}

		WindowManager wm = getWindowManager();
		// getSize exists from API 13; older systems use the deprecated width and height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			Display d = wm.getDefaultDisplay();
			screenWidth = d.getWidth();
			screenHeight = d.getHeight();
		}

		orientation = getResources().getConfiguration().orientation;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		density = metrics.density;

		videoPlayerView = (SurfaceView) findViewById(R.id.videoPlayer);
		cameraPreview = (SurfaceView) findViewById(R.id.cameraPreview);
		controlsLayout = (LinearLayout) findViewById(R.id.view);
		durationLayout = (LinearLayout) findViewById(R.id.durationView);
		nameView = (TextView) findViewById(R.id.nametview);
		timerView = (TextView) findViewById(R.id.timertview);
		speakerButton = (ImageView) findViewById(R.id.speaker_button);
		keypadButton = (ImageView) findViewById(R.id.keypad_button);
		muteButton = (ImageView) findViewById(R.id.mute_button);
		holdButton = (ImageView) findViewById(R.id.hold_button);
		dialpadDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.dialpad_drawer);
		handleImage = (ImageView) findViewById(R.id.handle);
		dialpadDrawer.setOnDrawerOpenListener(new DialpadDrawerListener(this));
		dialpadDrawer.setOnDrawerCloseListener(new DialpadDrawerCloseListener(this));

		videoPlayerView.getParent();

		ViewGroup.LayoutParams videoViewLayoutParams = videoPlayerView
				.getLayoutParams();
		// The view is sized as a portrait frame, with height = width * frameWidth / frameHeight.
		// For a 720x1280 screen and a 320x240 frame, 1280/720 = 1.78 > 1.33, so the view is 720
		// wide by 960 high. For a 1080x1440 screen, 1.33 is not greater, so it is 1440 high by
		// 1080 wide.
		if (screenHeight / screenWidth > (double) frameWidth
				/ frameHeight) {
			layoutWidth = screenWidth;
			layoutHeight = layoutWidth * frameWidth / frameHeight;
		} else {
			layoutHeight = screenHeight;
			layoutWidth = layoutHeight * frameHeight
					/ frameWidth;
		}

		videoViewLayoutParams.width = (int) layoutWidth;
		videoViewLayoutParams.height = (int) layoutHeight;
		videoPlayerView.setLayoutParams(videoViewLayoutParams);

		// Puts the preview at the video view's x and at half its y.
		try {
			float videoViewX = videoPlayerView.getX();
			float videoViewY = videoPlayerView.getY();
			cameraPreview.setY(videoViewY / 2);
			cameraPreview.setX(videoViewX);
		} catch (Exception e) {
			e.printStackTrace();
		}


		// The launching intent must carry extras with codec_type as a decimal string; a missing or
		// non-numeric value throws here.
		codecType = Integer.parseInt(getIntent().getExtras().getString(
				"codec_type"));
		phoneNumber = getIntent().getExtras().getString("number");
		nameView.setText(phoneNumber);

		// Falls back to the raw number when no contact name is found.
		String name = ContactHelper.getContactName(this, phoneNumber);
		if (name == null)
			name = phoneNumber;
		nameView.setText(name);
		keepAliveTask.start();

		// These callbacks start the camera and encoder, and the player, when their surfaces are
		// created.
		previewSurfaceCallback = new CameraPreviewCallback(this);
		videoSurfaceCallback = new VideoSurfaceCallback(this);

		cameraPreview.getHolder().addCallback(previewSurfaceCallback);

		videoPlayerView.getHolder().addCallback(
				videoSurfaceCallback);

		slideInListener = new SlideInListener(this);
		slideOutListener = new SlideOutListener(this);

		// slideInListener watches buttonsSlideDown and durationSlideUp; slideOutListener watches
		// buttonsSlideUp and durationSlideDown.
		buttonsSlideDownAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.buttons_slide_down);
		buttonsSlideUpAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.buttons_slide_up);
		buttonsSlideDownAnim.setAnimationListener(slideInListener);
		buttonsSlideUpAnim.setAnimationListener(slideOutListener);

		durationSlideUpAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.duration_slide_up);
		durationSlideDownAnim = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.duration_slide_down);
		durationSlideUpAnim.setAnimationListener(slideInListener);
		durationSlideDownAnim.setAnimationListener(slideOutListener);

		lastTouchTime = 0;
		// The first hide runs 5000 ms after creation through InitialHideTask; later hides go
		// through restartHideTimer.
		hideTimer = new Timer(true);
		hideTask = new InitialHideTask(this);
		hideTimer.schedule(hideTask, 5000);
		
		LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver,
				new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
		RelativeLayout mainRelativeLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
		// Touches on the preview go to the PreviewTouchListener; touches elsewhere reach
		// onTouchEvent and the gesture detector.
		touchListener = new PreviewTouchListener(this, this, cameraPreview, mainRelativeLayout);
		cameraPreview.setOnTouchListener(touchListener);
		gestureDetector = new GestureDetectorCompat(this, new VideoGestureListener(
				this));

		// Hardware volume keys control call volume while this screen is up, and the speaker is
		// switched on at start.
		previousVolumeStream = getVolumeControlStream();
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		setSpeaker(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Gestures are detected first; the default handling's result is still returned.
		gestureDetector.onTouchEvent(e);
		return super.onTouchEvent(e);
	}

	@Override
	protected void onResume() {
		Log.i("VideoCallFrameActivity", "onResume");
		super.onResume();
		ActivityHelper.activityResumed();
		// The screen closes itself on resume if SIPProvider reports CallState.READY.
		if (SIPProvider.callState == CallState.READY) {
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		WindowManager wm = getWindowManager();
		Display d = wm.getDefaultDisplay();
		int rotation = d.getRotation();
		// Passes the display's current rotation and the frame size to the camera.
		camera.updateRotation(rotation, frameWidth, frameHeight);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		Log.i("VideoCallFrameActivity", "onPause");
		ActivityHelper.activityPaused();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.i("VideoCallFrameActivity", "onDestroy");
		// Undoes what onCreate set up: the keep-alive task, the hide timer, the three receivers,
		// the speaker and the volume stream.
		keepAliveTask.cancel();
		hideTimer.cancel();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(killReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(openDecoderReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);

		setSpeaker(false);
		setVolumeControlStream(previousVolumeStream);
		// Releases the Wi-Fi lock taken in onCreate, only if it is still held.
		releaseWifiLock();
		super.onDestroy();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}


	/**
	 * Builds and starts the encoder for codecType: H264Encoder for 264, H2631998Encoder for
	 * 2631998. Any other value, such as 263, returns null, which CameraPreviewCallback treats as
	 * video not available. On an exception the activity finishes and whatever encoder was assigned
	 * so far is returned.
	 */
	protected final Encoder createEncoder() {
		Encoder encoder = null;
		try {
			if (codecType == 264) {
				// This preference is only logged; it does not change which encoder is built.
				String selectedCodecForNextRunForH264Library = prefs
						.getString(
								"video_selected_codec_for_next_run_for_h264",
								"video_codec_library_undefined");
				Log.i("VideoCallFrameActivity",
						"VIDEO_SELECTED_CODEC_LIBRARY_FOR_NEXT_RUN_FOR_H264 : "
								+ selectedCodecForNextRunForH264Library);

				encoder = new H264Encoder(frameWidth,
						frameHeight, this);
                ColorFormatAndRotationHandler.setFrameSize(frameHeight, frameWidth);
				// Start time in microseconds, from nanoTime divided by 1000.
				encoder.setStartTime(System.nanoTime() / 1000);
				encoder.start();
			} else if (codecType == 2631998) {
				encoder = new H2631998Encoder(frameWidth,
						frameHeight, this);
                ColorFormatAndRotationHandler.setFrameSize(frameHeight, frameWidth);
				encoder.setStartTime(System.nanoTime() / 1000);
				encoder.start();
			}

			encodingStarted = true;
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		return encoder;
	}
	
	/**
	 * Tells the dialer to start or stop the speaker and keeps speakerOn and the button's look in
	 * step, so the speaker button can toggle.
	 */
	private void setSpeaker(boolean on) {
		if (on) {
			sendDialerGuiExtra("from_call", "start_speaker");
			speakerOn = true;
			speakerButton.setBackgroundResource(R.drawable.btn_rec_pressed);
		} else {
			sendDialerGuiExtra("from_call", "stop_speaker");
			speakerOn = false;
			speakerButton.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
		}
	}

	/**
	 * Posts EndCallRunnable to the main looper, so it runs on the UI thread whichever thread calls
	 * this.
	 */
	final void postAction() {
		mainHandler.post(new EndCallRunnable(this));
	}
	
	/**
	 * Every dialer command uses the same action with one string extra, such as from_call or
	 * send_dtmf.
	 */
	private void sendDialerGuiExtra(String extra, String extraStr) {
		Intent in = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		in.putExtra(extra, extraStr);
		LocalBroadcastManager.getInstance(this).sendBroadcast(in);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.endcall_button:
			rejectCall();
			break;
		case R.id.mute_button:
			// Each press flips muted, tells the dialer, and updates the toast and the button's
			// look.
			if (!muted) {
				Toast.makeText(this, getString(R.string.mute_on), Toast.LENGTH_SHORT).show();
				sendDialerGuiExtra("from_call", "start_mute");
				muted = true;
				muteButton.setBackgroundResource(R.drawable.btn_rec_pressed);
			} else {
				Toast.makeText(this, getString(R.string.mute_off), Toast.LENGTH_SHORT).show();
				sendDialerGuiExtra("from_call", "stop_mute");
				muted = false;
				muteButton.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
			}
			break;
		case R.id.speaker_button:
			setSpeaker(!speakerOn);
			break;
		case R.id.keypad_button:
			if (!dialpadDrawer.isOpened()) {
				dialpadDrawer.open();
				keypadButton.setBackgroundResource(R.drawable.btn_rec_pressed);
			} else {
				dialpadDrawer.close();
				keypadButton.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
			}
			break;
		case R.id.hold_button:
			// Flips only the static flag; no broadcast is sent from here.
			onHold = onHold ? false : true;
			break;
		case R.id.cameraSwitchButton:
			Toast.makeText(getApplicationContext(), "Switching Camera",
					Toast.LENGTH_SHORT).show();
			// The camera switches using the current frame size and the orientation read in
			// onCreate.
			camera.switchCamera(frameWidth,
					frameHeight, orientation);
			break;
		// The keys of the drawer send their digit as DTMF, as in the voice call screen.
		case R.id.cp_one: case R.id.cp_two: case R.id.cp_three: case R.id.cp_four:
		case R.id.cp_five: case R.id.cp_six: case R.id.cp_seven: case R.id.cp_eight:
		case R.id.cp_nine: case R.id.cp_zero: case R.id.cp_star: case R.id.cp_hash:
			sendDialerGuiExtra("send_dtmf", ((TextView) view).getText().toString());
		default:
			break;
		}
	}

	/**
	 * Sets the preview to 120x160 dp in pixels, rounding to nearest with +0.5; at density 2 that
	 * is 240x320. If the preview sits at or left of, or at or above, its parent's position, it is
	 * moved in by 45 dp and 60 dp.
	 */
	public final void setMediumSize() {

		View videoView = (View) cameraPreview.getParent();
		ViewGroup.LayoutParams cameraPreviewLayoutParams = cameraPreview
				.getLayoutParams();
		cameraPreviewLayoutParams.width = (int) (120 * density + 0.5f);
		cameraPreviewLayoutParams.height = (int) (160 * density + 0.5f);

		cameraPreview.setLayoutParams(cameraPreviewLayoutParams);
		try {
			float videoViewX = videoView.getX();
			float videoViewY = videoView.getY();
			float cameraPreviewX = cameraPreview.getX();
			float cameraPreviewY = cameraPreview.getY();

			if (cameraPreviewX <= videoViewX)
				cameraPreview.setX(videoViewX + (45 * density + 0.5f));
			if (cameraPreviewY <= videoViewY)
				cameraPreview.setY(videoViewY + (60 * density + 0.5f));
		} catch (Exception e) {
			e.printStackTrace();
		}

		videoQuality = "MEDIUM";
	}

	/**
	 * Sets the preview to 75x100 dp in pixels; at density 1.5 that is 113x150 after the +0.5
	 * rounding.
	 */
	public final void setSmallSize() {
		ViewGroup.LayoutParams vlp = cameraPreview
				.getLayoutParams();
		vlp.width = (int) (75 * density + 0.5f);
		vlp.height = (int) (100 * density + 0.5f);
		cameraPreview.setLayoutParams(vlp);

		videoQuality = "SMALL";
	}

	/**
	 * DEL and any key that maps to a digit, '#' or '*' are consumed and do nothing; every other
	 * key returns false without calling the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		KeyCharacterMap chrmap = KeyCharacterMap.load(event.getDeviceId());
		if (keyCode == KeyEvent.KEYCODE_DEL)
			return true;
		char ch = chrmap.getNumber(keyCode);
		if ((ch >= '0' && ch <= '9') || ch == '#' || ch == '*'
				|| keyCode == KeyEvent.KEYCODE_DEL) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tells the dialer to reject, queues the end-call work on the main thread, then stops the
	 * receiver built in startPlaying.
	 */
	final void rejectCall() {
		sendDialerGuiExtra("from_call", "reject");
		postAction();
		mediaController.stopReceiving();
	}

	public final void releaseWifiLock() {
		// The isHeld check is needed because releasing a reference-counted WifiLock that is not
		// held throws.
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();

		ViewGroup root = (ViewGroup) window.getDecorView().findViewById(
				android.R.id.content);
		View view = root.getChildAt(0);

		// A reading above 0 shows the layout and leaves full screen; 0 or below hides the layout's
		// root view and sets the full-screen flag.
		if (event.values[0] > 0) {
			params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			view.setVisibility(View.VISIBLE);
		} else {
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			view.setVisibility(View.INVISIBLE);
		}

		window.setAttributes(params);
	}

	/**
	 * Cancels the given timer and task, then schedules a DelayedHideTask 5000 ms later on a new
	 * daemon timer, and keeps both in the fields for the next call.
	 */
	public final void restartHideTimer(Timer hideTimer, TimerTask hideTask) {
		// A cancelled Timer cannot schedule again, so a fresh daemon timer is always made.
		if (hideTimer != null) {
			hideTimer.cancel();
		}
		this.hideTimer = hideTimer = new Timer(true);
		if (hideTask != null) {
			hideTask.cancel();
		}
		hideTimer.schedule(this.hideTask = new DelayedHideTask(this), 5000);
	}

	/**
	 * Records the touch time. Hidden controls are shown with their slide animations; visible ones
	 * only push the hide back to 5000 ms from now. A GONE layout is left unchanged.
	 */
	public final void toggleControls() {
		lastTouchTime = System.currentTimeMillis();
		Log.w("SingleTap", "visilibility : " + controlsLayout.getVisibility());
		if (controlsLayout.getVisibility() == View.INVISIBLE) {
			controlsLayout.setVisibility(View.VISIBLE);
			controlsLayout.startAnimation(buttonsSlideUpAnim);
			durationLayout.setVisibility(View.VISIBLE);
			durationLayout.startAnimation(durationSlideDownAnim);
		} else if (controlsLayout.getVisibility() == View.VISIBLE) {
			restartHideTimer(hideTimer, hideTask);
		}
	}

	/**
	 * Stops and releases any previous player, ignoring errors, then builds a primary or fallback
	 * player. Codec 264 gets an H.264 player; every other codec gets a 263 player. The receiver is
	 * picked by codecType: for example, 2631998 gives a 263 player fed by an H2631998Receiver.
	 * Only NumberFormatException is caught.
	 */
	static void startPlaying(VideoCallFrameActivity activity, RenderingSurface surface, boolean primaryDecoder) {
		Log.d("VideoCallFrameActivity", "startPlaying() function called");
		try {
			try {
				if (activity.videoPlayer != null) {
					activity.videoPlayer.stop();
					activity.videoPlayer.release();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (activity.codecType == 264) {
				Log.d(TAG, "H.264");
				if (primaryDecoder) {
					activity.videoPlayer = new PrimaryVideoPlayer(264, activity);
				} else {
					activity.videoPlayer = new FallbackVideoPlayer(264, activity);
				}
				// The player is sized and given its surface before the receiver that feeds it is
				// created.
				activity.videoPlayer.setVideoSize(activity.frameWidth, activity.frameHeight);
				activity.videoPlayer.setRenderingSurface(surface);
				activity.mediaController = new H264Receiver(activity.videoPlayer);
			} else {
				Log.d(TAG, "H.263");
				if (primaryDecoder) {
					activity.videoPlayer = new PrimaryVideoPlayer(263, activity);
				} else {
					activity.videoPlayer = new FallbackVideoPlayer(263, activity);
				}
				activity.videoPlayer.setVideoSize(activity.frameWidth, activity.frameHeight);
				activity.videoPlayer.setRenderingSurface(surface);
				if (activity.codecType == 263) {
					activity.mediaController = new H263Receiver(activity.videoPlayer);
				} else if (activity.codecType == 2631998) {
					activity.mediaController = new H2631998Receiver(activity.videoPlayer);
				}
			}
			// The receiver starts only after the player it feeds is fully set up.
			activity.mediaController.start();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
}
