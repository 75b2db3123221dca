/*
 * Runs the in-call screen for one call. onCreate reads the "from_dialer" direction, "number" and
 * "fromDialogue" extras, fills in the contact's name and photo, and takes a wake lock, a Wi-Fi
 * lock and a proximity-sensor listener, which onDestroy gives back. The screen and the dialer talk
 * only through local broadcasts. A DialerBroadcastReceiver registered for
 * "com.elvalio.dialer.broadcastfromdialer" brings messages in. User actions go out through
 * sendDialerCommand as intents whose single extra is keyed "from_call" or "send_dtmf". Listener
 * classes built with a reference to this activity reach back into it through its package-visible
 * fields and static helpers.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityHelper;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

@SuppressLint("NewApi")
public class CallFrameGUIActivity extends Activity implements SensorEventListener {
    /**
     * Set by setSpeaker and reset in onCreate. Being static, it outlives any one screen, and
     * volatile makes each write visible to readers on other threads at once.
     */
    public static volatile boolean speakerOn;
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private ImageView contactImage;
    private ImageView soundControlButton;
    private ViewGroup soundControlPanel;
    TextView linkQualityText;
    ImageView linkQualityImage;
    private BluetoothProfile.ServiceListener headsetProfileListener;
    BluetoothHeadset bluetoothHeadset;
    private SeekBar inControlBar;
    private SeekBar outControlBar;
    /**
     * Volume stream in effect before onCreate switched it to ring or voice call. onDestroy
     * restores it.
     */
    private int savedVolumeStream;
    int inControlLevel;
    int outControlLevel;
    private WifiManager.WifiLock wifiLock;
    PowerManager.WakeLock wakeLock;
    com.elvalio.itelmobiledialer.util.DtmfTonePlayer dtmfTonePlayer;
    ImageView dialpadHandle;
    private MultiDirectionSlidingDrawer dialpadDrawer;
    private Handler handler;
    private ToggleButton muteButton;
    ToggleButton bluetoothButton;
    private ToggleButton speakerButton;
    private ToggleButton soundButton;
    private LinearLayout muteButtonBack;
    private LinearLayout bluetoothButtonBack;
    private LinearLayout speakerButtonBack;
    private LinearLayout soundButtonBack;
    TextView timerText;
    private TextView enterNumberText;
    private TextView numberText;
    private TextView nameText;
    TextView statusText;
    private LinearLayout endCallButtonSpace;
    private LinearLayout acceptDeclineButtonSpace;
    LinearLayout qualityBar;
    private int mode = 1;
    private final boolean bluetoothEnabledAtStart;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Raised by setPendingBluetoothRestore. The next onResume reads it once and clears it.
     */
    boolean pendingBluetoothRestore;
    int bluetoothState;
    @SuppressWarnings("unused")
    private BluetoothDevice bluetoothDevice;
    private boolean soundPanelVisible;
    /**
     * Resource name of the level label currently coloured on each bar. Both bars start at level 1,
     * so clearLevelHighlight has a valid name even before any highlight.
     */
    String inControlId;
    String outControlId;
    int sliderLevel;
    private final int maxLevel;
    /**
     * Created in the constructor so that onCreate registers, and onDestroy unregisters, the very
     * same instance.
     */
    private BroadcastReceiver dialerReceiver;

    public CallFrameGUIActivity() {
        this.bluetoothEnabledAtStart = false;
        this.bluetoothAdapter = null;
        this.pendingBluetoothRestore = false;
        this.bluetoothState = 0;
        this.bluetoothDevice = null;
        this.soundPanelVisible = false;
        this.inControlId = "in_control_1";
        this.outControlId = "out_control_1";
        this.sliderLevel = 0;
        this.maxLevel = 5;
        this.dialerReceiver = new DialerBroadcastReceiver(this);
    }

    // Restores the default colour of the level label highlighted last on the given bar
    static void clearLevelHighlight(CallFrameGUIActivity activity, SeekBar bar) {
        // Any bar whose id is not in_control is treated as the out bar.
        String labelId;
        if (bar.getId() == R.id.in_control) {
            labelId = activity.inControlId;
        } else {
            labelId = activity.outControlId;
        }
        if (labelId != null) {
            ((TextView) activity.findViewById(activity.getResources().getIdentifier(labelId, "id",
                    activity.getPackageName()))).setTextColor(Color.WHITE);
        }
    }

    // Highlights the label of the selected level and remembers it
    static void highlightLevel(CallFrameGUIActivity activity, SeekBar bar, int level) {
        // The level must match an existing label; for example, level 4 on the out bar needs a view
        // named out_control_4. The name is stored so that a later clearLevelHighlight call turns
        // exactly this label back to white.
        String labelId;
        if (bar.getId() == R.id.in_control) {
            labelId = "in_control_" + level;
            activity.inControlId = labelId;
        } else {
            labelId = "out_control_" + level;
            activity.outControlId = labelId;
        }
        ((TextView) activity.findViewById(activity.getResources().getIdentifier(labelId, "id",
                activity.getPackageName()))).setTextColor(Color.GREEN);
    }

    static int resetSliderLevel(CallFrameGUIActivity activity) {
        // Zeroes the level and returns the new value.
        activity.sliderLevel = 0;
        return 0;
    }

    static boolean setPendingBluetoothRestore(CallFrameGUIActivity activity) {
        // Marks that the next onResume must redo the Bluetooth headset setup, and returns the
        // flag's new value.
        activity.pendingBluetoothRestore = true;
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static speaker flag and the audio frame counters would otherwise carry over from an
        // earlier call, so each new call screen starts them at zero and false.
        speakerOn = false;
        this.sliderLevel = 0;
        com.elvalio.itelmobiledialer.media.AudioSender.frameCount = 0;
        com.elvalio.itelmobiledialer.media.AudioReceiver.frameCount = 0;
        // Saved before the direction branch below changes the stream.
        this.savedVolumeStream = this.getVolumeControlStream();
        setContentView(R.layout.callframe);

        // Created on the main thread. It receives the proximity events and the delayed
        // EndCallRunnable, so both of them may touch views.
        handler = new Handler();

        this.qualityBar = (LinearLayout) findViewById(R.id.quality_bar);
        this.qualityBar.setVisibility(View.INVISIBLE);
        this.linkQualityText = (TextView) findViewById(R.id.link_quality);
        this.linkQualityImage = (ImageView) findViewById(R.id.link_quality_image);

        this.soundControlButton = (ImageView) findViewById(R.id.sound_control_button);
        this.soundControlPanel = (LinearLayout) findViewById(R.id.sound_control_panel);
        this.dialpadDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.dialpad_drawer);
        this.dialpadHandle = (ImageView) findViewById(R.id.handle);

        // Each listener gets this activity so it can act on the dialpad handle and the drawer
        // state.
        this.dialpadDrawer.setOnDrawerOpenListener(new DialpadDrawerOpenListener(this));
        this.dialpadDrawer.setOnDrawerCloseListener(new DialpadDrawerCloseListener(this));

        this.endCallButtonSpace = (LinearLayout) findViewById(R.id.endcall_button_space);
        this.acceptDeclineButtonSpace = (LinearLayout) findViewById(R.id.accept_decline_button_space);

        this.statusText = (TextView) findViewById(R.id.statustview);
        this.timerText = (TextView) findViewById(R.id.timertview);
        this.numberText = (TextView) findViewById(R.id.numtview);
        this.nameText = (TextView) findViewById(R.id.nametview);
        this.enterNumberText = (TextView) findViewById(R.id.enternumber);

        this.contactImage = (ImageView) findViewById(R.id.contact_image);

        this.muteButton = (ToggleButton) findViewById(R.id.mute_button);

        // Each toggle's listener holds this activity so it can call back into it when the checked
        // state changes.
        this.muteButton.setOnCheckedChangeListener(new MuteCheckedChangeListener(this));
        this.bluetoothButton = (ToggleButton) findViewById(R.id.bluetooth_button);
        this.bluetoothButton.setOnCheckedChangeListener(new BluetoothCheckedChangeListener(this));
        this.speakerButton = (ToggleButton) findViewById(R.id.speaker_button);
        this.speakerButton.setOnCheckedChangeListener(new SpeakerCheckedChangeListener(this));
        this.soundButton = (ToggleButton) findViewById(R.id.sound_button);
        this.soundButton.setOnCheckedChangeListener(new SoundCheckedChangeListener(this));

        this.muteButtonBack = (LinearLayout) findViewById(R.id.mute_button_back);
        this.bluetoothButtonBack = (LinearLayout) findViewById(R.id.bluetooth_button_back);
        this.speakerButtonBack = (LinearLayout) findViewById(R.id.speaker_button_back);
        this.soundButtonBack = (LinearLayout) findViewById(R.id.sound_button_back);

        // sound control panel
        this.inControlBar = (SeekBar) findViewById(R.id.in_control);

        this.inControlBar.setOnSeekBarChangeListener(new InControlSeekBarListener(this));

        this.outControlBar = (SeekBar) findViewById(R.id.out_control);

        this.outControlBar.setOnSeekBarChangeListener(new OutControlSeekBarListener(this));

        this.linkQualityText.setVisibility(View.GONE);
        this.linkQualityImage.setVisibility(View.GONE);

        // The buttons shown depend on the API level. Below 9 the screen shows mute and sound; 9
        // and 10 show mute and Bluetooth; 11 and above show mute, speaker and Bluetooth. For
        // example, API 10 hides both speaker and sound. Each background layout follows its button.
        if (Build.VERSION.SDK_INT < 9) {
            this.muteButtonBack.setVisibility(View.VISIBLE);
            this.soundButtonBack.setVisibility(View.VISIBLE);
            this.speakerButtonBack.setVisibility(View.GONE);
            this.bluetoothButtonBack.setVisibility(View.GONE);

            this.muteButton.setVisibility(View.VISIBLE);
            this.soundButton.setVisibility(View.VISIBLE);
            this.speakerButton.setVisibility(View.GONE);
            this.bluetoothButton.setVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 9 && Build.VERSION.SDK_INT < 11) {
            this.muteButton.setVisibility(View.VISIBLE);
            this.speakerButton.setVisibility(View.GONE);
            this.bluetoothButton.setVisibility(View.VISIBLE);
            this.soundButton.setVisibility(View.GONE);

            this.muteButtonBack.setVisibility(View.VISIBLE);
            this.speakerButtonBack.setVisibility(View.GONE);
            this.bluetoothButtonBack.setVisibility(View.VISIBLE);
            this.soundButtonBack.setVisibility(View.GONE);

        } else {
            this.muteButton.setVisibility(View.VISIBLE);
            this.speakerButton.setVisibility(View.VISIBLE);
            this.bluetoothButton.setVisibility(View.VISIBLE);
            this.soundButton.setVisibility(View.GONE);

            this.muteButtonBack.setVisibility(View.VISIBLE);
            this.speakerButtonBack.setVisibility(View.VISIBLE);
            this.bluetoothButtonBack.setVisibility(View.VISIBLE);
            this.soundButtonBack.setVisibility(View.GONE);

        }

        this.dtmfTonePlayer = new com.elvalio.itelmobiledialer.util.DtmfTonePlayer();

        // Null on a device without Bluetooth; setBluetoothAudio checks for that case.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Accept/decline is the default layout; the direction extra below may replace it.
        this.acceptDeclineButtonSpace.setVisibility(View.VISIBLE);
        this.endCallButtonSpace.setVisibility(View.GONE);

        LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver,
                new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));

        // "incoming" keeps accept/decline and routes the volume keys to the ring stream.
        // "outgoing" switches to the end-call layout. A missing or other value keeps the default
        // layout with no status text.
        String direction = this.getIntent().getStringExtra("from_dialer");
        if (direction != null) {
            if (direction.compareTo("incoming") == 0) {
                statusText.setText(getString(R.string.incoming_call));
                this.setVolumeControlStream(AudioManager.STREAM_RING);
                findViewById(R.id.endcall_button_space).setVisibility(View.INVISIBLE);
                findViewById(R.id.accept_decline_button_space).setVisibility(View.VISIBLE);
            } else if (direction.compareTo("outgoing") == 0) {
                this.statusText.setText(getString(R.string.calling));
                showOutgoingCallLayout();
            }
        }

        String number = this.getIntent().getStringExtra("number");
        this.numberText.setText(number);

        // Falls back to the "unknown" string when the number matches no contact.
        String name = ContactHelper.getContactName(this, number);
        if (name == null)
            name = this.getString(R.string.unknown);
        this.nameText.setText(name);

        // A stored photo bitmap comes first, then a photo URI. If neither exists, the layout's
        // default image stays.
        Bitmap bitmap = ContactHelper.getContactPhoto(this, number);
        if (bitmap == null) {
            Uri uri = ContactHelper.getContactPhotoUri(this, number);
            if (uri != null)
                this.contactImage.setImageURI(uri);
        } else
            this.contactImage.setImageBitmap(bitmap);

        PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
        try {
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. If creation
            // throws, wakeLock stays null, and the null checks at acquire and release cover that.
            this.wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK,
                    "MobileDialer");
        } catch (Exception pe) {

        }

        this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        this.proximitySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        Intent intent = getIntent();
        // Coming from the dialogue, the call is accepted at once, so the accept command goes out
        // before the sensor and the locks are set up.
        if (intent.getBooleanExtra("fromDialogue", false)) {
            this.acceptCall();
        }
        // The handler overload delivers proximity events on the main thread, which onSensorChanged
        // needs because it changes window flags and view visibility.
        this.sensorManager.registerListener(this, this.proximitySensor, SensorManager.SENSOR_DELAY_NORMAL,
                this.handler);

        if (this.wakeLock != null)
            this.wakeLock.acquire();
        // These flags let the call screen appear over the keyguard and keep the display on for the
        // call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The Wi-Fi lock keeps the radio in full mode during the call. A failure is only logged,
        // which may leave wifiLock null; onDestroy checks for that.
        try {
            WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            this.wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "MobileDialer");
            this.wifiLock.acquire();
        } catch (Exception e) {
            Log.e("MobileDialer", "WifiLock: ", e);
        }
    }

    public void onClick(View v) {
        // Dispatches on view id. The end-call and decline buttons share one path, and so do the
        // sound-control and close buttons.
        switch (v.getId()) {
            case R.id.accept_button:
                acceptCall();
                break;
            case R.id.endcall_button:
            case R.id.decline_button:
                rejectCall();
                break;
            case R.id.sound_control_button:
            case R.id.close_button:
                // The icon is chosen from the old state before the flag flips. Example: with the
                // panel hidden, gain_on is set, the flag becomes true and the panel shows.
                if (!soundPanelVisible)
                    this.soundControlButton.setImageResource(R.drawable.gain_on);
                else
                    this.soundControlButton.setImageResource(R.drawable.gain_off);
                this.soundPanelVisible = !this.soundPanelVisible;
                if (this.soundPanelVisible)
                    this.soundControlPanel.setVisibility(View.VISIBLE);
                else
                    this.soundControlPanel.setVisibility(View.GONE);
                break;
            // Each key sends its character as DTMF to the dialer, appends it to the entered-number
            // text and plays a local tone. Digits play the tone of their own value, star plays 10
            // and hash plays 11.
            case R.id.cp_one:
                sendDialerCommand("send_dtmf", "1");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "1");
                dtmfTonePlayer.playTone(1);
                break;
            case R.id.cp_two:
                sendDialerCommand("send_dtmf", "2");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "2");
                dtmfTonePlayer.playTone(2);
                break;
            case R.id.cp_three:
                sendDialerCommand("send_dtmf", "3");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "3");
                dtmfTonePlayer.playTone(3);
                break;
            case R.id.cp_four:
                sendDialerCommand("send_dtmf", "4");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "4");
                dtmfTonePlayer.playTone(4);
                break;
            case R.id.cp_five:
                sendDialerCommand("send_dtmf", "5");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "5");
                dtmfTonePlayer.playTone(5);
                break;
            case R.id.cp_six:
                sendDialerCommand("send_dtmf", "6");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "6");
                dtmfTonePlayer.playTone(6);
                break;
            case R.id.cp_seven:
                sendDialerCommand("send_dtmf", "7");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "7");
                dtmfTonePlayer.playTone(7);
                break;
            case R.id.cp_eight:
                sendDialerCommand("send_dtmf", "8");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "8");
                dtmfTonePlayer.playTone(8);
                break;
            case R.id.cp_nine:
                sendDialerCommand("send_dtmf", "9");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "9");
                dtmfTonePlayer.playTone(9);
                break;
            case R.id.cp_star:
                sendDialerCommand("send_dtmf", "*");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "*");
                dtmfTonePlayer.playTone(10);
                break;
            case R.id.cp_zero:
                sendDialerCommand("send_dtmf", "0");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "0");
                dtmfTonePlayer.playTone(0);
                break;
            case R.id.cp_hash:
                sendDialerCommand("send_dtmf", "#");
                this.enterNumberText.setText(this.enterNumberText.getText().toString() + "#");
                dtmfTonePlayer.playTone(11);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ActivityHelper.onActivityResume();
        // A READY call state on return means the call ended while the screen was away, so the
        // screen closes instead of restoring anything.
        if (SIPProvider.callState == CallState.READY) {
            this.finish();
        } else {
            // With the restore flag set, API 11 or later with Bluetooth on reopens the headset
            // proxy through ResumeHeadsetServiceListener, and Bluetooth off unchecks the button.
            // Below API 11 with Bluetooth on, nothing is done. In every case the flag is then
            // cleared, so the restore runs at most once.
            if (this.pendingBluetoothRestore && Build.VERSION.SDK_INT >= 11 && this.bluetoothAdapter.isEnabled()) {
                this.headsetProfileListener = new ResumeHeadsetServiceListener(this);
                this.bluetoothAdapter.getProfileProxy(this, this.headsetProfileListener, BluetoothProfile.HEADSET);
            } else if (this.pendingBluetoothRestore && !this.bluetoothAdapter.isEnabled()) {

                this.bluetoothButton.setChecked(false);
            }
            this.pendingBluetoothRestore = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Undoes onCreate's setup in reverse.
        this.setVolumeControlStream(this.savedVolumeStream);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
        // Any toggle still on sends its stop command, so speaker, mute or Bluetooth routing does
        // not outlast the call screen.
        if (this.speakerButton.isChecked()) {
            sendDialerCommand("from_call", "stop_speaker");
        }
        if (muteButton.isChecked()) {
            sendDialerCommand("from_call", "stop_mute");
        }

        if (bluetoothButton.isChecked()) {
            sendDialerCommand("from_call", "stop_bluetooth");
        }
        this.sensorManager.unregisterListener(this);
        // The isHeld checks matter because releasing a lock that is not held throws.
        if (this.wakeLock != null && this.wakeLock.isHeld())
            this.wakeLock.release();
        if (this.wifiLock != null && this.wifiLock.isHeld())
            this.wifiLock.release();

        super.onDestroy();
    }

    final void hideQualityBar() {
        // Hides the bar at once, then runs EndCallRunnable on the main thread 200 ms later.
        this.qualityBar.setVisibility(View.INVISIBLE);
        this.handler.postDelayed(new EndCallRunnable(this), 200L);
    }

    final void sendDialerCommand(String channel, String command) {
        // Builds one intent with a single extra keyed by channel. For example, ("from_call",
        // "accept") gives the extra from_call=accept. LocalBroadcastManager keeps the broadcast
        // inside this process.
        Intent intent = new Intent(
                "com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(channel, command);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    // To control the keys
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // getNumber maps the key to the digit or symbol it produces on that device's keyboard.
        // Dial keys and delete are consumed and do nothing further. The call key accepts and the
        // end-call key rejects. Any other key returns false and counts as not handled.
        KeyCharacterMap kcm = KeyCharacterMap.load(event.getDeviceId());
        char character = kcm.getNumber(keyCode);
        if (character >= '0' && character <= '9' || character == '#'
                || character == '*' || keyCode == KeyEvent.KEYCODE_DEL) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_CALL) {
            acceptCall();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENDCALL) {
            rejectCall();
            return true;
        } else
            return false;
    }

    private void acceptCall() {
        sendDialerCommand("from_call", "accept");
    }

    private void rejectCall() {
        // The reject command goes out first, then hideQualityBar schedules EndCallRunnable.
        sendDialerCommand("from_call", "reject");
        hideQualityBar();
    }

    final void showOutgoingCallLayout() {
        // Routes the volume keys to the voice-call stream and swaps accept/decline for the
        // end-call button.
        this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        findViewById(R.id.accept_decline_button_space).setVisibility(View.INVISIBLE);
        findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Window window = getWindow();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        View contentView = ((ViewGroup) window.getDecorView().findViewById(
                android.R.id.content)).getChildAt(0);
        // Any positive distance counts as far: content shows and fullscreen clears. A zero reading
        // counts as near, with the face at the phone, so content is hidden and fullscreen also
        // hides the status bar. For example, 5.0 shows the screen and 0.0 blanks it. The content
        // view must have at least one child.
        float distance = event.values[0];
        if (distance > 0.0) {
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setVisibility(View.INVISIBLE);
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        window.setAttributes(params);
    }

    final void setBluetoothAudio(boolean on) {
        if (on) {

            // When Bluetooth is off the user is asked to enable it; onActivityResult with request
            // code 100 retries this method or unchecks the button. A device without Bluetooth
            // unchecks it at once.
            if (bluetoothAdapter == null) {
                this.bluetoothButton.setChecked(false);
            } else if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 100);
            } else {
                // API 11 and above go through the headset profile proxy, and
                // HeadsetServiceListener receives the connection. Older APIs show a toast and send
                // the start command straight away.
                if (Build.VERSION.SDK_INT >= 11) {
                    headsetProfileListener = new HeadsetServiceListener(this);
                    bluetoothAdapter.getProfileProxy(this, headsetProfileListener, BluetoothProfile.HEADSET);
                } else {
                    Toast.makeText(this, getString(R.string.bluetooth_on),
                            Toast.LENGTH_LONG).show();
                    sendDialerCommand("from_call", "start_bluetooth");
                }
            }
        } else {
            // Turning off always shows the toast and sends the stop command, whatever the current
            // routing is.
            Toast.makeText(this, getString(R.string.bluetooth_off),
                    Toast.LENGTH_SHORT).show();
            sendDialerCommand("from_call", "stop_bluetooth");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored.
        if (requestCode == 100) { // BT request
            if (resultCode == Activity.RESULT_OK) {
                setBluetoothAudio(true);
            } else {
                this.bluetoothButton.setChecked(false);
            }
        }
    }

    static void setMute(CallFrameGUIActivity activity, boolean on) {
        // Maps the checked state to start_mute or stop_mute.
        if (on) {
            activity.sendDialerCommand("from_call", "start_mute");
        } else {
            activity.sendDialerCommand("from_call", "stop_mute");
        }
    }

    static void setSpeaker(CallFrameGUIActivity activity, boolean on) {
        // speakerOn is updated together with the command so other code can read the current
        // speaker state.
        if (on) {
            activity.sendDialerCommand("from_call", "start_speaker");
            speakerOn = true;
        } else {
            activity.sendDialerCommand("from_call", "stop_speaker");
            speakerOn = false;
        }
    }

    static void setSoundMuted(CallFrameGUIActivity activity, boolean muted) {
        // The mapping is inverted: muted true sends stop_sound, and false sends start_sound.
        if (muted) {
            activity.sendDialerCommand("from_call", "stop_sound");
        } else {
            activity.sendDialerCommand("from_call", "start_sound");
        }
    }

    // Shows the link quality derived from the share of missing packets
    static void updateLinkQuality(CallFrameGUIActivity activity) {
        // With no packets received, the screen shows a network error and both counters keep their
        // values for the next check.
        if (com.elvalio.itelmobiledialer.media.LinkStatistics.getReceivedCount() == 0) {
            activity.linkQualityText.setText(activity.getString(R.string.quality_network_error));
            activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
        } else {
            // Integer division of the missing count by five. Both counters are then reset, so each
            // call measures only the packets since the previous call. Example: 150 missing gives
            // 30, in the medium band of 21 to 40; 99 gives 19, good; 205 gives 41, poor.
            int missingPercent = com.elvalio.itelmobiledialer.media.LinkStatistics.getMissingCount() / 5;
            com.elvalio.itelmobiledialer.media.LinkStatistics.resetMissingCount();
            com.elvalio.itelmobiledialer.media.LinkStatistics.resetReceivedCount();
            Log.i("alex", "missing % is " + missingPercent);
            if (missingPercent <= 20) {
                activity.linkQualityText.setText(activity.getString(R.string.quality_good));
                activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_online);
            } else if (missingPercent <= 40) {
                activity.linkQualityText.setText(activity.getString(R.string.quality_medium));
                activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_away);
            } else {
                activity.linkQualityText.setText(activity.getString(R.string.quality_poor));
                activity.linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
            }
            activity.linkQualityText.setVisibility(View.GONE);
            activity.linkQualityImage.setVisibility(View.GONE);
        }
    }
}
