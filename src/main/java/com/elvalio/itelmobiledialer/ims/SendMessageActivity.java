/*
 * A chat screen for one number or for a group loads the conversation through a loader into a list
 * adapter and tracks paging against a 50-row threshold. It sends text, files and group-management
 * requests to the dialer component as local broadcasts, and it listens for updates through a local
 * broadcast receiver that is registered in onCreate and unregistered in onDestroy. Several static
 * fields (currentNumber, groupId, isGroup, sending, visible, composeText) are shared with listener
 * classes and other chat instances, so onResume restores this screen's own number and group from
 * its intent. The static helpers take the activity as an argument so listener objects can drive
 * it. For attachments, onAttachmentTypeSelected launches another activity with a request code, and
 * onActivityResult routes the result by that code to sendFile.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.afilechooser.FileUtils;
import com.elvalio.itelmobiledialer.asyncloading.ImageCacheParams;
import com.elvalio.itelmobiledialer.asyncloading.DimensionUtils;
import com.elvalio.itelmobiledialer.asyncloading.PlatformUtils;
import com.elvalio.itelmobiledialer.asyncloading.ThumbnailLoader;
import com.elvalio.itelmobiledialer.data.ContactChecker;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityHelper;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.PhoneNumberResolver;
import com.elvalio.itelmobiledialer.util.Emoticon;
import com.elvalio.itelmobiledialer.util.EmoticonStore;
import com.elvalio.itelmobiledialer.util.Utils;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;

public class SendMessageActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks,
        PopupWindow.OnDismissListener, EmoticonListener, AttachmentListener, ConnectionListener {
    /**
     * Page-size threshold: onLoadFinished treats a row count below 50 as meaning the whole history
     * is already in the list.
     */
    private final int pageLimit = 50;
    /**
     * Cursor row count recorded after the previous load that scrolled; compared with currentCount
     * to tell whether a further page actually added rows.
     */
    private int lastCount = 0;
    /**
     * Row count that onLoadFinished compares against pageLimit and lastCount to pick the scroll
     * position and decide reachedEnd.
     */
    int currentCount = 0;
    public static Long selectedMessageId;
    /**
     * Requested page number; lastPage holds the value from the previous finished load, so page !=
     * lastPage in onLoadFinished means a new page was asked for.
     */
    int page = 1;
    private int lastPage = 1;
    /**
     * Becomes true when a load holds fewer than pageLimit rows or when a new page brought no new
     * rows.
     */
    boolean reachedEnd = false;
    MessageAdapter messageAdapter;
    MessageEntry selectedEntry;
    EditText messageInput = null;
    ListView messageList = null;
    private LinearLayout optionsBar = null;
    private ImageView contactIcon = null;
    ImageView stateIcon = null;
    TextView nameView = null;
    private TextView numberView = null;
    private LinearLayout contactInfoBar = null;
    ImageButton sendButton = null;
    private ImageButton emoticonButton = null;
    ImageButton soundButton = null;
    private boolean initialized = false;
    private Handler handler;
    private volatile boolean active = true;

    /**
     * sending is set by sendMessage just before the broadcast, so the next finished load scrolls
     * to the newest message and then clears it; visible is true between onResume and onPause and
     * is checked by onDestroy.
     */
    public static boolean sending = false, visible = false;
    public static boolean newMessageArrived;

    ContactChecker contactChecker;

    public MessageOptionsPopup optionsPopup;

    HashSet seenIds;
    int myId;
    /**
     * Maps a formatted number to its contact name, or to the number itself when no name exists;
     * filled in onCreate for a one-to-one chat and in updateParticipants for a group.
     */
    HashMap nameCache;
    Map pendingMessages = new HashMap();

    /**
     * Static, so a second chat screen opened on top overwrites them; onResume re-reads both from
     * this instance's intent.
     */
    public static String currentNumber = "", groupId;
    /**
     * Formatted member numbers, set only when the screen is opened with "selectednumbers";
     * onResume derives isGroup from whether this is non-null.
     */
    String[] groupNumbers = null;
    public static boolean isGroup = false;
    private boolean isAdmin = true, isMember = true;
    public static boolean openContactPicker = false;
    String groupName;
    /**
     * Request code for the contact picker started in onDismiss and matched in onActivityResult.
     */
    private final int requestContact = 100;
    /**
     * Holds the captured media path across the camera round trip: createImageFile sets it for
     * photos, onAttachmentTypeSelected clears it for video, and a successful video result replaces
     * it with the resolved path.
     */
    private static String capturedPath = null;
    /**
     * Text carried into the chat opened after a contact is picked, passed as the "compose" extra.
     */
    public static String composeText = "";
    private String composeMessage = "";

    public static String selectedText = "";

    Rect anchorRect;
    Rect listRect;
    private int screenWidth;
    int screenHeight;
    int listWidth;
    private static float optionsWidthDp = 150;
    /**
     * These popup values are set in onCreate from dp: margin 5 dp, x offset -40 dp, y offset -190
     * dp.
     */
    int popupMargin;
    int popupWidth;
    int popupOffsetX;
    int popupOffsetY;

    ImageView menuButton;
    View optionsLayout;
    FrameLayout emoPadContainer;
    private ImageButton fileButton;
    Bitmap placeholderBitmap;
    Bitmap videoPlaceholder;
    Bitmap filePlaceholder;
    private Bitmap audioPlaceholder;
    /**
     * A quarter of the screen width, passed to ThumbnailLoader; a 1080-px-wide screen gives 270
     * px.
     */
    int thumbSize;
    /**
     * Id of the button that last opened the pad; togglePad hides the pad only when this same
     * button is pressed while the pad is showing.
     */
    int lastButtonId;

    ThumbnailLoader imageLoader;
    CountDownTimer timer = null;

    int position = 0;
    /**
     * Set by markLoadRequested; onLoadFinished changes the scroll position only when this is true.
     */
    boolean loadRequested = false;

    /**
     * Bound to this activity; it receives the "messageintent" action from onCreate until onDestroy
     * unregisters it.
     */
    private BroadcastReceiver messageReceiver = new MessageReceiver(SendMessageActivity.this);


    /**
     * Brings back the menu button and the input row that onCreate hides when the user is not a
     * member of the group.
     */
    static void showSendingControls(SendMessageActivity activity) {
        activity.menuButton.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.message_sending_layout).setVisibility(View.VISIBLE);
    }

    // Hides the pad when the same button is pressed again, otherwise shows the matching fragment
    static void togglePad(SendMessageActivity activity, View view) {
        if (activity.lastButtonId == view.getId() && activity.emoPadContainer.getVisibility() == View.VISIBLE) {
            activity.emoPadContainer.setVisibility(View.GONE);
        } else {
            activity.lastButtonId = view.getId();
            activity.emoPadContainer.setVisibility(View.VISIBLE);

            // replace swaps whatever pad fragment is in the container for a fresh instance, so
            // only one pad shows at a time; pressing emoticon and then file keeps the pad visible
            // and switches its content, while pressing emoticon twice hides it.
            if (view.getId() == R.id.button_emoticon) {
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.emo_pad_container, new EmoPadFragment(), "emopadfragment").commit();
            } else if (view.getId() == R.id.button_filetransfer) {
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.emo_pad_container, new MultimediaShareFragment(), "filetransferfragment").commit();
            } else if (view.getId() == R.id.button_sound) {
                activity.getSupportFragmentManager().beginTransaction()
                        .replace(R.id.emo_pad_container, new AudioRecorderFragment(), "soundrecorderfragment").commit();
            }
        }
    }

    /**
     * Broadcasts the rename with groupId and then updates the title and groupName at once, without
     * waiting for any reply.
     */
    static void changeGroupName(SendMessageActivity activity, String newName) {
        activity.sendDialerAction("changegroupname", groupId, newName);
        activity.groupName = newName;
        activity.nameView.setText(newName);
    }

    /**
     * Sends a single key/value extra on the dialer action, unlike sendDialerAction, which packs a
     * two-element array.
     */
    static void sendDialerExtra(SendMessageActivity activity, String key, String value) {
        Intent outIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        outIntent.putExtra(key, value);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(outIntent);
    }

    /**
     * Any fragment already tagged "dialog" is removed in the same transaction, so only one members
     * dialog is shown; addToBackStack lets the back key close it.
     */
    static void showMembersDialog(SendMessageActivity activity, String[] numbers) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment previous = activity.getSupportFragmentManager().findFragmentByTag("dialog");

        if (previous != null) {
            transaction.remove(previous);
        }

        transaction.addToBackStack(null);
        GroupMembersFragment.newInstance(numbers, activity.groupName, groupId).show(transaction, "dialog");
    }

    static void createGroup(SendMessageActivity activity, String[] numbers, String name) {
        Intent outIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // Members are joined with ";" into one string, so {"111","222"} becomes "111;222", and the
        // group name follows as the second element.
        outIntent.putExtra("creategroup", new String[]{Utils.join(";", numbers), name});
        LocalBroadcastManager.getInstance(activity).sendBroadcast(outIntent);
    }

    /**
     * Empty input sends nothing; without SIP registration only a toast appears and the typed text
     * stays. A one-to-one message goes to the formatted currentNumber, a group message to groupId,
     * and the input is cleared only after the broadcast.
     */
    static void sendMessage(SendMessageActivity activity) {
        String message = activity.messageInput.getText().toString();

        if (SIPProvider.registered) {
            if (!activity.messageInput.getText().toString().equals("")) {
                // Set before the broadcast so that the reload the sent message causes takes the
                // scroll-to-latest branch in onLoadFinished.
                sending = true;

                if (groupId == null) {
                    activity.sendDialerAction("outgoingmessage",
                            activity.contactChecker.formatNumber(currentNumber), message);
                } else {
                    activity.sendDialerAction("outgoinggroupmessage", groupId, message);
                }

                activity.messageInput.setText("");
            }
        } else {
            Toast.makeText(activity, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always returns true after setting loadRequested.
     */
    static boolean markLoadRequested(SendMessageActivity activity) {
        activity.loadRequested = true;
        return true;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        return new MessageLoader(this, this);
    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        Cursor newCursor = (Cursor) data;

        if (newCursor != null) {
            messageAdapter.swapCursor(newCursor);

            if (currentCount < pageLimit) {
                position = currentCount;
                reachedEnd = true;
            } else {
                position = pageLimit;
                reachedEnd = false;
            }

            Log.d("Position", position + "");

            // After a requested load, an own send scrolls to the newest row, a new page with new
            // rows keeps the reading offset, and a new page with no new rows marks the end and
            // scrolls to the top. Each scroll is posted to the list, so it runs on a later pass of
            // the UI thread after swapCursor has returned.
            if (loadRequested) {
                if (sending) {
                    messageList.post(new ScrollToLatest(this));
                    lastCount = newCursor.getCount();
                } else {
                    if (page != lastPage && currentCount != lastCount) {
                        messageList.post(new ScrollToOffset(this));
                        lastCount = newCursor.getCount();
                    } else if (page != lastPage && currentCount == lastCount) {
                        reachedEnd = true;
                        messageList.post(new ScrollToTop(this));
                    } else if (page == lastPage && currentCount == lastPage) {
                        reachedEnd = true;
                    }
                }
            }

            // Cleared and recorded after every non-null load, so the next load compares its page
            // with this one.
            sending = false;
            lastPage = page;
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // Detaches the adapter from the cursor the loader is releasing.
        messageAdapter.swapCursor(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.ims_message);
        // The keyboard starts hidden even when the input is pre-filled.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        handler = new Handler();

        contactChecker = ContactChecker.getInstance(this);
        groupId = getIntent().getStringExtra("groupid");
        groupName = getIntent().getStringExtra("groupname");

        // A missing or empty "groupname" extra falls back to "Group".
        if (groupName == null || groupName.length() == 0) {
            groupName = "Group";
        }

        currentNumber = getIntent().getStringExtra("number");
        currentNumber = contactChecker.formatNumber(currentNumber);

        boolean createGroupRequested = getIntent().getBooleanExtra("create_group",
                false);

        // dp values become pixels via display density; at density 3.0, -40 dp is -120 px, -190 dp
        // is -570 px and 5 dp is 15 px.
        popupOffsetX = -(int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
                        .getDisplayMetrics());

        popupOffsetY = -(int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 190, getResources()
                        .getDisplayMetrics());

        popupMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
                        .getDisplayMetrics());

        optionsPopup = new MessageOptionsPopup(this);
        optionsPopup.setOnDismissListener(this);

        nameCache = new HashMap();


        // The raw "number" extra decides the mode: null with "selectednumbers" present means a
        // group whose members are formatted one by one, and non-null means a one-to-one chat.
        currentNumber = getIntent().getStringExtra("number");

        if (currentNumber == null) {
            String[] numbers = getIntent().getStringArrayExtra(
                    "selectednumbers");

            if (numbers != null) {
                isGroup = true;
                groupNumbers = new String[numbers.length];

                Log.d("MobileDialer", "Group members ");

                for (int i = 0; i < numbers.length; i++) {
                    groupNumbers[i] = contactChecker.formatNumber(numbers[i]);
                    Log.d("MobileDialer", groupNumbers[i] + "");
                }
            }
        } else {
            isGroup = false;
            currentNumber = contactChecker.formatNumber(currentNumber);
        }

        final Display defaultDisplay = ((WindowManager) this
                .getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int width;
        Point displaySize;
        // Display.getSize exists only from HONEYCOMB_MR2 (API 13), so older devices fall back to
        // the deprecated getWidth.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            width = defaultDisplay.getWidth();
        } else {
            displaySize = new Point();
            defaultDisplay.getSize(displaySize);
            width = displaySize.x;
        }

        screenWidth = width;




        final Display defaultDisplay1 = ((WindowManager) this
                .getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int height;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            height = defaultDisplay1.getHeight();
        } else {
            displaySize = new Point();
            defaultDisplay1.getSize(displaySize);
            height = displaySize.y;
        }

        screenHeight = height;

        // Width left beside the options column: at density 2.0, 150 dp is 300 px, so a 1080-px
        // screen gives 780.
        listWidth = screenWidth
                - DimensionUtils
                .dpToPixels(optionsWidthDp, this);

        optionsBar = (LinearLayout) findViewById(R.id.show_options_layout);
        optionsBar.setVisibility(View.GONE);

        findViewById(R.id.emo_pad_container).setVisibility(View.GONE);

        messageInput = (EditText) findViewById(R.id.message_out);
        messageInput.setOnEditorActionListener(new EditorActionListener(this));

        // Only one-to-one chats with file transfer watch the input, and only in that mode does the
        // send button start hidden, as the end of onCreate shows.
        if (SIPProvider.getStunInfo().FILE_TRANSFER && !isGroup) {
            messageInput.addTextChangedListener(new InputWatcher(this));
        }

        messageList = (ListView) findViewById(R.id.message_list);
        messageList.requestFocus();
        // The adapter must be attached before initLoader, since onLoadFinished swaps its cursor.
        messageAdapter = new MessageAdapter(this);
        messageList.setAdapter(messageAdapter);

        getSupportLoaderManager().initLoader(0, null, this);

        sendButton = (ImageButton) findViewById(R.id.button_send);
        sendButton.setOnClickListener(new SendClickListener(this));

        emoPadContainer = (FrameLayout) findViewById(R.id.emo_pad_container);

        fileButton = (ImageButton) findViewById(R.id.button_filetransfer);
        fileButton.setOnClickListener(new FileClickListener(this));

        emoticonButton = (ImageButton) findViewById(R.id.button_emoticon);
        emoticonButton.setOnClickListener(new EmoticonClickListener(this));

        soundButton = (ImageButton) findViewById(R.id.button_sound);
        soundButton.setOnClickListener(new SoundClickListener(this));

        stateIcon = (ImageView) findViewById(R.id.state);
        nameView = (TextView) findViewById(R.id.name);
        numberView = (TextView) findViewById(R.id.number);

        if (isGroup) {
            stateIcon.setVisibility(View.GONE);
        }

        // The icon is first set from getOnlineState and then overwritten by the presence code (1
        // online, 2 busy, 3 away, 4 offline); any other code keeps the first icon.
        int onlineState = contactChecker.getOnlineState(currentNumber);

        if (onlineState == 1) {
            stateIcon
                    .setImageResource(android.R.drawable.presence_online);
        } else {
            stateIcon
                    .setImageResource(android.R.drawable.presence_offline);
        }

        // With no contact name, the title shows the number and the subtitle shows "unknown";
        // otherwise the name is shown over the number.
        if (!isGroup) {
            String name = ContactHelper.getContactName(SendMessageActivity.this, currentNumber);

            if (name == null || name.equals("")) {
                nameView.setText(currentNumber);
                numberView.setText(R.string.unknown);
                nameCache.put(currentNumber, currentNumber);
            } else {
                nameView.setText(name);
                numberView.setText(currentNumber);
                nameCache.put(currentNumber, name);
            }
        } else {
            updateParticipants();

            // A group without an id yet gets the given name as its title and a disabled input with
            // a wait hint; with an id, the stored group name is used.
            if (groupId == null) {
                nameView.setText(groupName);
                messageInput.setEnabled(false);
                messageInput.setHint("Please wait...");
            } else {
                groupName = ContactChecker.getInstance(this).getGroupName(groupId);
                nameView.setText(groupName);
            }
        }

        int contactState = contactChecker.getPresenceStatus(currentNumber);

        if (contactState == 1) {
            stateIcon
                    .setImageResource(android.R.drawable.presence_online);
        } else if (contactState == 4) {
            stateIcon
                    .setImageResource(android.R.drawable.presence_offline);
        } else if (contactState == 2) {
            stateIcon.setImageResource(android.R.drawable.presence_busy);
        } else if (contactState == 3) {
            stateIcon.setImageResource(android.R.drawable.presence_away);
        }

        contactInfoBar = (LinearLayout) findViewById(R.id.contact_info_bar);
        contactInfoBar
                .setOnClickListener(new ContactInfoClickListener(this));

        menuButton = (ImageView) findViewById(R.id.imageViewMenu);
        menuButton.setOnClickListener(new MenuClickListener(this));

        optionsLayout = findViewById(R.id.include_options_layout);
        TextView addPeople = (TextView) findViewById(R.id.textViewAddPeople);
        TextView leaveChat = (TextView) findViewById(R.id.textViewLeaveChat);
        TextView removePeople = (TextView) findViewById(R.id.textViewRemovePeople);
        TextView changeName = (TextView) findViewById(R.id.textViewChangeGroupName);

        if (!isGroup) {
            leaveChat.setVisibility(View.GONE);
            removePeople.setVisibility(View.GONE);
            changeName.setVisibility(View.GONE);
        }

        // Admin and member flags default to true, so a one-to-one chat or a group without an id
        // keeps every control.
        if (groupId != null) {
            isAdmin = ContactChecker.getInstance(this).getAdminState(groupId) == 1;
            isMember = ContactChecker.getInstance(this).getMembershipState(groupId) == 1;
        }

        // Non-members lose the menu and the input row; showSendingControls restores them.
        if (!isMember) {
            menuButton.setVisibility(View.GONE);
            findViewById(R.id.message_sending_layout).setVisibility(View.GONE);
        }

        if (!isAdmin) {
            removePeople.setVisibility(View.GONE);
        }

        optionsLayout = findViewById(R.id.include_options_layout);

        addPeople.setOnClickListener(new AddPeopleClickListener(this));
        removePeople.setOnClickListener(new RemovePeopleClickListener(this));
        leaveChat.setOnClickListener(new LeaveChatClickListener(this));
        changeName.setOnClickListener(new ChangeNameClickListener(this));

        // Placeholders are decoded once per screen; placeholderBitmap is what the thumbnail loader
        // shows while an image loads.
        placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder_medium);
        videoPlaceholder = BitmapFactory.decodeResource(getResources(), R.drawable.video_placeholder);
        filePlaceholder = BitmapFactory.decodeResource(getResources(), R.drawable.ic_file_icon_big);
        audioPlaceholder = BitmapFactory.decodeResource(getResources(), R.drawable.ic_audio_file_icon);

        final Display defaultDisplay2 = ((WindowManager) this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int width2;
        Point displaySize2;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            width2 = defaultDisplay2.getWidth();
        } else {
            displaySize2 = new Point();
            defaultDisplay2.getSize(displaySize2);
            width2 = displaySize2.x;
        }

        thumbSize = width2 / 4;

        messageList.setOnScrollListener(new ScrollListener(this));

        final ImageCacheParams cacheParams = new ImageCacheParams(this, "thumbs");
        // Memory cache size is in KB: a 10 percent share of the maximum heap, so a 268435456-byte
        // heap gives 26214.
        cacheParams.memoryCacheSize = Math.round(0.1f * Runtime.getRuntime().maxMemory() / 1024.0f);
        (this.imageLoader = new ThumbnailLoader(this, this.thumbSize)).setLoadingImage(this.placeholderBitmap);
        this.imageLoader.addImageCache(this.getSupportFragmentManager(), cacheParams);
        this.imageLoader.initCache();

        // A "compose" extra pre-fills the input, as happens when onActivityResult opens a chat for
        // a picked contact.
        if (getIntent().hasExtra("compose")) {
            composeMessage = getIntent().getStringExtra("compose");
            messageInput.setText(composeMessage);
        }

        // Constructing the intent filter and registering the receiver

        LocalBroadcastManager.getInstance(this).registerReceiver(
                messageReceiver,
                new IntentFilter("com.elvalio.itelmobiledialer.messageintent"));

        // Sent on the same action this screen has just registered for, so its own receiver gets
        // the "changestatus" request too.
        Intent intent = new Intent("com.elvalio.itelmobiledialer.messageintent");
        intent.putExtra("changestatus", true);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        // Both updates go through the handler and run after onCreate returns.
        updateStatusText(ITelMobileDialerGUI.statusText);
        updateStatusIcon(SIPProvider.registered);

        myId = Utils.getOwnId(this);

        // Group creation is posted 100 ms later rather than run inside onCreate.
        if (createGroupRequested) {
            handler.postDelayed(new DelayedStartRunnable(this), 100);
        }

        seenIds = new HashSet();

        if (SIPProvider.getStunInfo().FILE_TRANSFER && !isGroup) {
            // A composed (forwarded) text keeps the send button that InputWatcher showed.
            sendButton.setVisibility(messageInput.length() == 0 ? View.GONE : View.VISIBLE);
        } else {
            // Without file transfer, or in a group, the file and sound buttons are hidden and the
            // send button stays visible.
            fileButton.setVisibility(View.GONE);
            soundButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        visible = true;
        // A chat opened on top (a forward, a notification) changed the statics: this chat's come back.
        currentNumber = contactChecker.formatNumber(getIntent().getStringExtra("number"));
        groupId = getIntent().getStringExtra("groupid");
        // Group mode is recomputed from this instance's member list, not from the shared static.
        isGroup = groupNumbers != null;
        super.onResume();
        optionsBar.setVisibility(View.GONE);
        ActivityHelper.activityResumed();
        // Thumbnail work is allowed again here, while onPause stops it early and flushes the
        // cache; onDestroy closes the cache.
        this.imageLoader.setExitTasksEarly(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        visible = false;
        // Paused work is released so that pending tasks can end once exit-early is set.
        this.imageLoader.setPauseWork(false);
        this.imageLoader.setExitTasksEarly(true);
        this.imageLoader.flushCache();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        ActivityHelper.userLeaving();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before teardown. currentNumber is reset to an empty string,
        // not null, unless a chat below has already resumed with its own.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
        if (!visible) {
            currentNumber = "";
        }
        super.onDestroy();
        this.imageLoader.closeCache();
    }

    /**
     * For each member, the display name or the number is cached in nameCache; the subtitle shows
     * the member count, and the input is hidden when the list is empty. groupNumbers must be
     * non-null, so this runs only in group mode.
     */
    final void updateParticipants() {

        String members = "";

        for (int i = 0; i < groupNumbers.length; i++) {
            String number = groupNumbers[i];
            String name = ContactHelper.getContactName(SendMessageActivity.this, number);
            if (name == null || name.equals("")) {
                members += number;
                nameCache.put(number, number);
            } else {
                members += name;
                nameCache.put(number, name);
            }

            String seperator = "";

            // The separator goes after every member except the last, giving "A, B, C" for three
            // members.
            if (i < groupNumbers.length - 1) {
                seperator = ", ";
            }

            members += seperator;
        }

        numberView.setText(groupNumbers.length + " participants");

        if (groupNumbers.length <= 0) {
            messageInput.setVisibility(View.GONE);
        } else {
            messageInput.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        if (findViewById(R.id.emo_pad_container).getVisibility() == View.VISIBLE) {
            findViewById(R.id.emo_pad_container).setVisibility(View.GONE);
        } else if (optionsBar.getVisibility() == View.VISIBLE) {
            optionsBar.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * File sends always target currentNumber, never groupId; the file and sound buttons are shown
     * only for one-to-one chats.
     */
    private void sendFile(String path) {
        if (SIPProvider.registered) {
            String destination = contactChecker.formatNumber(currentNumber);
            sendDialerAction("outgoingfile", destination, path);
        } else {
            Toast.makeText(this, R.string.dialer_not_registered, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final void insertEmoticon(int id) {
        Emoticon emoticon = EmoticonStore.emoticons.get(id);
        messageInput.setTextKeepState(messageInput.getText()
                + emoticon.text);
    }

    @Override
    public final void onAttachmentTypeSelected(int type) {
        if (type == 0) { //open camera to capture an image

            Intent imageIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

            // The capture starts only if some app can handle it; otherwise nothing happens and no
            // file is created.
            if (imageIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;

                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                    Log.e("MobileDialer", ex + "");
                }

                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The camera writes into the file whose path createImageFile stored in
                    // capturedPath, which is why result 101 reads that field rather than the
                    // returned intent.
                    imageIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                    startActivityForResult(imageIntent, 101);
                }
            }
        } else if (type == 1) {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // The camera app names the video file, so a cancel has no file of this capture to remove.
            capturedPath = null;

            if (intent.resolveActivity(getPackageManager()) != null)
                startActivityForResult(intent, 103);

        } else if (type == 4) {
            // no action for this type

        } else if (type == 3) { //open file manager and then send the file path
            Intent fileManageIntent = new Intent(this, FileChooserActivity.class);
            startActivityForResult(fileManageIntent, 102);
        } else if (type == 2) { //open gallery and then send the file path

            Intent intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            // The exception is caught so that a device with no gallery app leaves the screen
            // running.
            try {
                startActivityForResult(intent, 104);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onAudioFileReady(String path) {
        if (path != null) {
            Log.d("MobileDialer", "Audio file path " + path);
            emoPadContainer.setVisibility(View.GONE);
            sendFile(path);
        }
    }

    /**
     * The action name is the extra key and the value is a two-element array of number (or group
     * id) and message.
     */
    private void sendDialerAction(String action, String number,
                                  String message) {
        Intent outIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        outIntent.putExtra(action, new String[]{number, message});
        LocalBroadcastManager.getInstance(this).sendBroadcast(outIntent);
    }

    /**
     * Posting to the handler, which was created on the main thread in onCreate, lets callers on
     * other threads update the view.
     */
    public final void updateStatusText(final String statusText) {
        handler.post(new StatusTextRunnable(this, statusText));
    }

    public final void updateStatusIcon(final boolean registered) {
        int icon;

        if (registered)
            icon = R.drawable.active;
        else
            icon = R.drawable.inactive;

        handler.post(new StatusIconRunnable(this, icon));
    }

    /**
     * Toggles the included options layout, not optionsBar, which onResume and onBackPressed hide.
     */
    final void toggleOptionsBar() {

        if (optionsLayout.getVisibility() == View.GONE) {
            optionsLayout.setVisibility(View.VISIBLE);
        } else {
            optionsLayout.setVisibility(View.GONE);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {


        if (requestCode == 1001) {

            if (resultCode == RESULT_OK) {

                ArrayList<String> list;
                list = i.getStringArrayListExtra("selectednumbers");

                String newName = i.getStringExtra("groupname");

                // In a group, the picks go out as one ";"-joined addgroupmember request. In a
                // one-to-one chat, this screen finishes and a new one opens with create_group set.
                if (isGroup) {
                    String[] numbers = new String[list.size()];
                    numbers = list.toArray(numbers);

                    sendDialerAction("addgroupmember",
                            groupId, Utils.join(";", numbers));
                } else {
                    finish();
                    // The current peer is appended so that the new group includes the person of
                    // this chat.
                    list.add(currentNumber);

                    Log.d("MobileDialer", "Selected numbers " + list);

                    String[] numbers = new String[list.size()];
                    numbers = list.toArray(numbers);

                    Intent intent = new Intent(SendMessageActivity.this,
                            SendMessageActivity.class);
                    intent.putExtra("selectednumbers", numbers);
                    intent.putExtra("groupname", newName);
                    intent.putExtra("create_group", true);
                    startActivity(intent);
                }
            }
        } else if (requestCode == 1002) {

            if (resultCode == RESULT_OK) {

                ArrayList<String> list;
                list = i.getStringArrayListExtra("selectednumbers");

                String[] numbers = new String[list.size()];
                numbers = list.toArray(numbers);

                sendDialerAction("removegroupmember",
                        groupId, Utils.join(";", numbers));
            }
        } else if (requestCode == requestContact) {
            if (resultCode == RESULT_OK) {
                Uri uri = i.getData();

                String number = PhoneNumberResolver.getInstance().getNumber(this.getApplicationContext(), uri);

                if (number != null) {
                    Intent intent = new Intent(SendMessageActivity.this, SendMessageActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    // Non-digits are stripped, so "+12 (34) 5-6" becomes "123456".
                    intent.putExtra("number", number.replaceAll("\\D", ""));
                    intent.putExtra("compose", composeText);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, R.string.no_number_found, Toast.LENGTH_LONG).show();
                }

            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, R.string.no_contacts_selected, Toast.LENGTH_SHORT).show();
            }
        } else if ((requestCode == 101) && resultCode == RESULT_OK) {
            // Sends the photo only when createImageFile recorded a path, after asking the media
            // scanner to index it.
            if (capturedPath != null) {
                addToGallery(capturedPath);
                Log.d("MobileDialer", "On activity result ok for image capture");
                Log.d("MobileDialer", "Current photo path : " + capturedPath);
                sendFile(capturedPath);
            } else {
                Toast.makeText(this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 101 && resultCode == RESULT_CANCELED) {
            Toast.makeText(getApplicationContext(), R.string.image_capture_cancelled, Toast.LENGTH_SHORT).show();
            // The empty file created before the camera opened is deleted on cancel.
            deleteCapturedFile(capturedPath);
            Log.d("MobileDialer", "Image capture canceled");
        } else if (requestCode == 102) {
            if (resultCode == RESULT_OK) {
                String path = FileUtils.getPath(this, i.getData());
                sendFile(path);

                // The resolved path itself is shown as a toast after the send request.
                Toast.makeText(this, path, Toast.LENGTH_SHORT).show();

            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, R.string.file_selection_cancelled, Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                Log.d("MobileDialer", "On activity result ok for Video capture");

                Uri videoUri = i.getData();
                // The video path is resolved from the returned content Uri through the MediaStore
                // data column and kept in capturedPath.
                capturedPath = getRealPathFromUri(this, videoUri);

                Log.d("MobileDialer", "Current video path " + capturedPath);
                sendFile(capturedPath);

            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), R.string.video_capture_cancelled, Toast.LENGTH_SHORT).show();

                deleteCapturedFile(capturedPath);
                Log.d("MobileDialer", "Video capture canceled");
            }
        } else if (requestCode == 104) {//gallery file
            if (resultCode == RESULT_OK) {

                Uri selectedImageUri = i.getData();
                Log.d("MobileDialer", "Uri " + selectedImageUri);

                String path = FileUtils.getPath(this, selectedImageUri);

                Log.d("MobileDialer", "File path " + path);

                // Only a non-empty local path is sent; anything else gets a toast instead.
                if (path != null && path.length() != 0 && FileUtils.isLocal(path)) {
                    sendFile(path);
                } else {
                    Toast.makeText(this, R.string.selected_file_is_not_locally_stored, Toast.LENGTH_LONG).show();
                }

            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this, R.string.image_selection_cancelled, Toast.LENGTH_SHORT).show();
            }

        }

        // Independent of the request code: a picker result tagged
        // "PickFromMultipleContactsForText" opens a chat with the digits of the picked number and
        // composeText pre-filled.
        if (i != null && i.hasExtra("Return Action") && i.getStringExtra("Return Action").equals("PickFromMultipleContactsForText")) {
            String selectedContactNumber = i.getStringExtra("NumberPicked");
            Intent intent = new Intent(SendMessageActivity.this, SendMessageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("number", selectedContactNumber.replaceAll("\\D", ""));
            intent.putExtra("compose", composeText);
            startActivity(intent);
        }
    }

    /**
     * The name prefix is "JPEG_" plus a GMT timestamp in yyyyMMdd_HHmmss form and a trailing
     * underscore; the Pictures directory is created with mkdir when missing, one level only.
     */
    private File createImageFile() throws IOException {
        // Create time stamp
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        String timeStamp = dateFormatter.format(new Date());

        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir;

        // Create a directory and Use the folder
        if (PlatformUtils.supportsPublicDirectories()) {
            storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!storageDir.exists()) {
                storageDir.mkdir();
            }
        } else {
            storageDir = new File(Environment.getExternalStorageDirectory(), "Pictures");
            if (!storageDir.exists()) {
                storageDir.mkdir();
            }
        }

        // createTempFile puts a generated number between the prefix and ".jpg", so two captures in
        // the same second still get distinct files.
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);

        // Remember the path for the capture result
        capturedPath = imageFile.getAbsolutePath();

        return imageFile;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        toggleOptionsBar();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDismiss() {
        if (openContactPicker) {
            openContactPicker = false;

            Intent intent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);

            startActivityForResult(intent, requestContact);
        }

    }

    /**
     * Returns the view's bounds in screen coordinates, or null when v is null or
     * getLocationOnScreen throws; a view at (10, 200) sized 300x50 gives left 10, top 200, right
     * 310, bottom 250.
     */
    public static Rect getViewRect(View v) {

        int[] pos = new int[2];
        Rect rect = null;

        if (v != null) {
            try {
                v.getLocationOnScreen(pos);
            } catch (NullPointerException e) {
                return rect;
            }

            rect = new Rect();
            rect.left = pos[0];
            rect.top = pos[1];
            rect.right = rect.left + v.getWidth();
            rect.bottom = rect.top + v.getHeight();
        }

        return rect;
    }

    private void addToGallery(String path) {
        // Asks the media scanner to index the file so it appears in gallery apps; failures are
        // only logged.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

        try {
            File file = new File(path);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            Log.e("MobileDialer", "Eexption in adding Image or video to gallery");
            e.printStackTrace();
        }
    }

    /**
     * A null path is skipped, and failures are printed rather than thrown.
     */
    private static void deleteCapturedFile(String path) {
        try {
            if (path != null) {
                File file = new File(path);
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the data-column value of the first row for the Uri; the finally block closes the
     * cursor even when the lookup throws.
     */
    private static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


}
