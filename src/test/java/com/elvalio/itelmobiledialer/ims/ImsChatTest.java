/*
 * Runs one-to-one and group chat with the app logged in as 1001 on SwitchHarness, while `bob`, a
 * Peer logged in as 1002, sends and awaits signalling messages. Setup starts three accounts, adds
 * a camera, starts the service and waits for registration. Activities are built through `open` so
 * that tearDown can pause, stop and destroy them before stopping the harness. Messages are seeded
 * straight into the ContactChecker database with `msg`, and results are read back through
 * adapters, cursors and bob's received headers.
 */
package com.elvalio.itelmobiledialer.ims;

import static com.elvalio.itelmobiledialer.testsupport.SwitchHarness.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.*;

import com.elvalio.itelmobiledialer.data.ContactChecker;
import com.elvalio.itelmobiledialer.data.MessageItem;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.testsupport.*;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** One-to-one and group chat against the switch stand-in; the test plays 1002. */
@RunWith(RobolectricTestRunner.class)
public class ImsChatTest {
    Application app = RuntimeEnvironment.getApplication();
    ContactChecker db;
    Peer bob;
    /**
     * One timestamp for the whole test keeps the seeded message times fixed relative to each
     * other.
     */
    long now = System.currentTimeMillis();
    /**
     * Every controller built through `open`, in order; some tests reach in by index to pause or
     * resume the chat beneath another.
     */
    List<org.robolectric.android.controller.ActivityController<?>> built = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SwitchHarness.start("1001:pw", "1002:pw2", "1003:pw3");
        SwitchHarness.login("1001", "pw");
        ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        SwitchHarness.startService();
        SwitchHarness.awaitRegistered();
        bob = new Peer(SwitchHarness.stub, "1002", "pw2");
        db = ContactChecker.getInstance(app);
    }

    @After
    public void tearDown() {
        for (var c : built) c.pause().stop().destroy();
        SwitchHarness.stop();
    }

    static void frames() {
        // Advances the main looper's clock by 100 ms so posted UI work, such as list loads, runs
        // before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    void msg(String user, String text, int direction, long time) {
        MessageItem m = new MessageItem();
        m.user = user;
        m.content = text;
        m.direction = direction;
        m.time = time;
        db.addMessage(m);
    }

    Intent nextChat() {
        Intent[] n = new Intent[1];
        // Other started activities are consumed and skipped until one targets SendMessageActivity.
        await(() -> (n[0] = shadowOf(app).getNextStartedActivity()) != null
                && SendMessageActivity.class.getName().equals(n[0].getComponent().getClassName()));
        return n[0];
    }

    SendMessageActivity open(Intent i) {
        var c = Robolectric.buildActivity(SendMessageActivity.class, i).setup();
        built.add(c);
        return c.get();
    }

    SendMessageActivity chat(String number) {
        // The peer's number goes in the "number" extra, and one frame lets the chat load its
        // history.
        var a = open(new Intent(app, SendMessageActivity.class).putExtra("number", number));
        frames();
        return a;
    }

    SendMessageActivity groupChat(String gid) {
        // The intent has no component because Robolectric builds the class directly; the members
        // come from the database in "selectednumbers".
        return open(new Intent().putExtra("groupid", gid).putExtra("selectednumbers", db.getGroupMembers(gid)));
    }

    static int n(SendMessageActivity a) {
        return a.messageAdapter.getCount();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static View row(ListAdapter a, int p) {
        // No parent and no recycled view, so each call renders from current data. Rendering row 49
        // or 59 is also how the history tests trigger paging.
        return a.getView(p, null, null);
    }

    ImsHistoryFragment history() {
        var ims = Robolectric.buildActivity(IMSFragmentActivity.class).setup().get();
        frames();
        return ims.primaryFragment;
    }

    String group(String members) {
        SIPProvider.current.createGroup(members, "Team");
        // Bob's GROUP-CREATED carries the new group's id, and the test waits until the database
        // knows it before returning it.
        var gid = bob.await("GROUP-CREATED", 5000).get("Group");
        await(() -> db.hasGroup(gid));
        return gid;
    }

    String notices(String gid) {
        var all = "";
        // Reads up to 99 messages of the group and joins the content of those with messagetype 2,
        // each followed by "|", e.g. "Group has been created|".
        for (Cursor c = db.getMessages(null, gid, 99); c.moveToNext(); ) {
            all += c.getInt(c.getColumnIndex("messagetype")) == 2 ? c.getString(c.getColumnIndex("messagecontent")) + "|" : "";
        }
        return all;
    }

    @Test
    public void startimsOpensTheChat() {
        // A local broadcast on the dialer GUI action with "startims" must open a chat whose number
        // extra is 1002.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startims", "1002"));
        assertEquals("1002", nextChat().getStringExtra("number"));
    }

    @Test
    public void sendsATextAndShowsItDelivered() {
        var a = chat("1002");
        // This first click has an empty input; the 300 ms wait for another MESSAGE below checks
        // that it sent nothing.
        a.sendButton.performClick();
        a.messageInput.setText("hi");
        a.sendButton.performClick();
        assertEquals("hi", bob.await("MESSAGE", 5000).text());
        await(() -> n(a) == 1 && text(row(a.messageAdapter, 0), R.id.message_info).endsWith("Delivered"));
        assertNull("an empty input sends nothing", bob.await("MESSAGE", 300));
        // 1999 is not one of the three harness accounts, and the test expects its message to end
        // as Failed.
        var b = chat("1999");
        b.messageInput.setText("anyone?");
        var ime = new android.view.inputmethod.EditorInfo();
        b.messageInput.onCreateInputConnection(ime);
        // The message is sent through the keyboard's own action: the input must not set
        // IME_FLAG_NO_ENTER_ACTION, and the masked action is passed to onEditorAction.
        assertEquals("the keyboard shows Send", 0, ime.imeOptions & ime.IME_FLAG_NO_ENTER_ACTION);
        b.messageInput.onEditorAction(ime.imeOptions & ime.IME_MASK_ACTION);
        await(() -> n(b) == 1 && text(row(b.messageAdapter, 0), R.id.message_info).endsWith("Failed"));
        var failed = new MessageItem();
        failed.user = "1002";
        failed.content = "retry";
        // A stored message with status 404 counts as failed for 1002. Requesting 1002's presence
        // must resend it and leave no failed messages.
        failed.status = 404;
        failed.callId = "c404";
        db.addMessage(failed);
        SIPProvider.current.requestPresence("1002");
        assertEquals("resent once 1002 is online", "retry", bob.await("MESSAGE", 5000).text());
        await(() -> db.getFailedMessages("1002").getCount() == 0);
    }

    @Test
    public void receivesUnreadUnlessChatOpen() {
        var root = Robolectric.buildActivity(com.elvalio.itelmobiledialer.dialer.RootActivity.class,
                com.elvalio.itelmobiledialer.StartApp.launcherIntent()).setup();
        built.add(root);
        // With only the root open, an incoming message must count as unread, relabel the chats tab
        // and post a notification.
        bob.send("MESSAGE", "hello", "To", "1001");
        await(() -> db.getUnreadMessageCount("1002") == 1);
        await(() -> text(root.get().getWindow().getDecorView(), R.id.tab_chats).equals(app.getString(R.string.tab_chats_new)));
        await(() -> shadowOf((NotificationManager) app.getSystemService("notification")).size() > 0);
        var a = chat("1002");
        // Opening the chat shows the message and clears the count. A message arriving while the
        // chat is open must not count as unread.
        await(() -> n(a) == 1 && db.getUnreadMessageCount("1002") == 0);
        bob.send("MESSAGE", "again", "To", "1001");
        await(() -> n(a) == 2);
        assertEquals(0, db.getUnreadMessageCount("1002"));
    }

    @Test
    public void listsConversationsSearchesAndOpensOne() {
        msg("1003", "old", 0, now - 1000);
        // Both 1003 messages share one time, and the row must show the one stored last.
        msg("1003", "newer", 0, now - 1000);
        msg("1002", "hello", 1, now);
        var f = history();
        // Two conversations: 1002, the newest, comes first with a Today header and a notification
        // count of 1.
        await(() -> f.cursorCount == 2);
        var first = row(f.adapter, 0);
        assertEquals("Today", text(first, R.id.pcl_header));
        assertEquals("1", text(first, R.id.notification));
        assertEquals("of two in one millisecond, the last stored shows", "newer", text(row(f.adapter, 1), R.id.pcl_duration));
        first.findViewById(R.id.pcl_content).performClick();
        assertEquals("1002", nextChat().getStringExtra("number"));
        // A search that matches nothing empties the list.
        f.searchEdit.setText("zzz");
        await(() -> f.cursorCount == 0);
        var ims = (IMSFragmentActivity) f.getActivity();
        ims.pager.setCurrentItem(2);
        // On page 2 of the pager the delete button is hidden.
        assertEquals(GONE, ims.findViewById(R.id.delete_ims_log).getVisibility());
    }

    @Test
    public void historyPagesBy50UntilTheEnd() {
        for (int i = 0; i < 60; i++) {
            // Sixty distinct users with times one ms apart make sixty conversations, newest first.
            msg("2" + i, "m", 1, now - i);
        }
        var f = history();
        await(() -> f.cursorCount == 50);
        // Rendering row 49, the last of the first page of 50, loads the rest. reachedEnd is set
        // only once rendering row 59 finds nothing further.
        row(f.adapter, 49);
        await(() -> f.cursorCount == 60 && !f.reachedEnd);
        row(f.adapter, 59);
        await(() -> f.reachedEnd);
    }

    @Test
    public void deletesSelectedOrAllConversations() {
        msg("1003", "old", 0, now - 1000);
        msg("1002", "hello", 1, now);
        var f = history();
        await(() -> f.cursorCount == 2);
        // Delete enters selection mode: checking row 0 and taking action removes only that
        // conversation, then select-all removes the rest.
        f.getActivity().findViewById(R.id.delete_ims_log).performClick();
        ((CheckBox) row(f.adapter, 0).findViewById(R.id.item_select)).setChecked(true);
        f.getView().findViewById(R.id.take_action).performClick();
        await(() -> f.cursorCount == 1);
        f.getActivity().findViewById(R.id.delete_ims_log).performClick();
        f.selectAllCheckBox.performClick();
        f.getView().findViewById(R.id.take_action).performClick();
        await(() -> f.cursorCount == 0);
    }

    @Test
    public void longPressCopiesForwardsAndDeletes() {
        msg("1002", "copy me", 1, now);
        var a = chat("1002");
        await(() -> n(a) == 1);
        var row = row(a.messageAdapter, 0);
        row.performLongClick();
        a.optionsPopup.copyButton.performClick();
        assertEquals("copy me", ((ClipboardManager) app.getSystemService("clipboard")).getPrimaryClip().getItemAt(0).getText());
        row.performLongClick();
        // Forward starts a contact pick and keeps the text in the static composeText.
        a.optionsPopup.forwardButton.performClick();
        assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
        assertEquals("copy me", SendMessageActivity.composeText);
        // The first chat is paused before a chat for 1003 opens with the composed text, and its
        // send button must then be visible.
        built.get(0).pause();
        var fwd = open(new Intent(app, SendMessageActivity.class).putExtra("number", "1003").putExtra("compose", "copy me"));
        assertEquals("the composed text can be sent", VISIBLE, fwd.sendButton.getVisibility());
        // The forwarded chat leaves `built` and is taken down here, and the first chat is resumed.
        // The delete then runs on the foreground chat, and tearDown does not close the forwarded
        // chat twice.
        var top = built.remove(1).pause();
        built.get(0).resume();
        top.stop().destroy();
        row.performLongClick();
        a.optionsPopup.deleteButton.performClick();
        await(() -> n(a) == 0);
    }

    @Test
    public void emoticonsAndOlderMessages() {
        for (int i = 0; i < 60; i++) {
            msg("1002", "m" + i + " :)", 1, now - 100 + i);
        }
        var a = chat("1002");
        // The chat first loads the newest 50, whose last row shows m59 with ":)" drawn as U+263A.
        await(() -> n(a) == 50 && !a.reachedEnd);
        assertEquals("m59 \u263A", text(row(a.messageAdapter, 49), R.id.message_text));
        // Scrolling to the top loads the older ten; a second scroll to the top finds no more and
        // sets reachedEnd.
        a.messageList.setSelection(0);
        frames();
        await(() -> n(a) == 60 && !a.reachedEnd);
        a.messageList.setSelection(0);
        frames();
        await(() -> a.reachedEnd);
        a.findViewById(R.id.button_emoticon).performClick();
        frames();
        var pad = (GridView) a.getSupportFragmentManager().findFragmentByTag("emopadfragment").getView();
        // The first emoticon in the pad inserts its text ":)" into the input.
        pad.performItemClick(null, 0, 0);
        assertEquals(":)", a.messageInput.getText().toString());
    }

    @Test
    public void createsAGroupFromTheChatList() {
        db.addContact("1002");
        db.addContact("1003");
        var f = history();
        f.getView().findViewById(R.id.create_group_button).performClick();
        var pick = shadowOf(f.getActivity()).getNextStartedActivityForResult().intent;
        var p = Robolectric.buildActivity(IMSPeopleSelectionActivity.class, pick).setup().get();
        await(() -> p.adapter.getCount() == 2);
        p.findViewById(R.id.people_done).performClick();
        // Done with nothing selected only shows no_contacts_selected.
        assertEquals(app.getString(R.string.no_contacts_selected), ShadowToast.getTextOfLatestToast());
        row(p.adapter, 0).performClick();
        ((EditText) p.findViewById(R.id.people_group_name)).setText("Team");
        p.findViewById(R.id.people_done).performClick();
        // The selection's result goes back to the history's activity, which must start a group
        // chat.
        shadowOf(f.getActivity()).receiveResult(pick, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        var a = open(nextChat());
        // The input stays disabled until the group id arrives, and bob's GROUP-CREATED must carry
        // the name Team.
        assertFalse(a.messageInput.isEnabled());
        frames();
        assertEquals("Team", bob.await("GROUP-CREATED", 5000).get("Name"));
        await(() -> SendMessageActivity.groupId != null && a.messageInput.isEnabled());
        // The group chat is paused and resumed before its notices are read, and the creation
        // notice must be the only one.
        built.get(built.size() - 1).pause().resume();
        assertEquals("Group has been created|", notices(SendMessageActivity.groupId));
        var gid = a.getIntent().getStringExtra("groupid");
        var one = chat("1002");
        // Adding 1003 from the one-to-one chat with 1002 must close that chat and open a new one
        // that waits for its group.
        one.findViewById(R.id.textViewAddPeople).performClick();
        result(one, "1003");
        assertTrue(one.isFinishing());
        var c = open(nextChat());
        // Bob meanwhile creates a group 1001 did not ask for, and the pending chat must not take
        // it. The next GROUP-CREATED, for the requested group, must list 1001, 1003 and 1002.
        bob.send("GROUP-CREATE", "", "Members", "1001", "Name", "Bobs");
        var bobs = bob.await("200", 5000).get("Group");
        bob.await("GROUP-CREATED", 5000);
        await(() -> db.hasGroup(bobs), "a group 1001 did not ask for");
        frames();
        assertEquals("from a chat, its partner is in", "1001;1003;1002", bob.await("GROUP-CREATED", 5000).get("Members"));
        await(() -> c.messageInput.isEnabled(), "the chat that asked has its group");
        // The earlier group chat keeps its own groupid, and the new chat's group has three
        // members.
        assertEquals("the group chat below keeps its own", gid, a.getIntent().getStringExtra("groupid"));
        assertEquals(3, db.getGroupMembers(c.getIntent().getStringExtra("groupid")).length);
    }

    @Test
    public void groupMessagesAndAnUnknownGroup() {
        var gid = group("1002");
        var a = groupChat(gid);
        a.messageInput.setText("hi all");
        a.sendButton.performClick();
        assertEquals(gid, bob.await("MESSAGE", 5000).get("Group"));
        bob.send("MESSAGE", "hey", "Group", gid);
        // The third row, bob's message, must name 1002 as its sender.
        await(() -> n(a) == 3 && text(row(a.messageAdapter, 2), R.id.message_sender).equals("1002"));
        // Emptying chatgroups makes the group unknown. A message to it must recreate the group
        // with admin state 1 and two members.
        db.getWritableDatabase().delete("chatgroups", null, null);
        bob.send("MESSAGE", "who?", "Group", gid);
        await(() -> db.hasGroup(gid) && db.getAdminState(gid) == 1 && db.getGroupMembers(gid).length == 2);
    }

    @Test
    public void renameAddRemoveLeaveAndNotices() {
        var gid = group("1002");
        var a = groupChat(gid);
        a.findViewById(R.id.textViewChangeGroupName).performClick();
        var d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText("Crew");
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Renaming through the dialog must send GROUP-UPDATED carrying the new name.
        assertEquals("Crew", bob.await("GROUP-UPDATED", 5000).get("Name"));
        a.findViewById(R.id.textViewAddPeople).performClick();
        // Adding and then removing 1003 through the picker must move the member count to 3 and
        // back to 2.
        result(a, "1003");
        await(() -> db.getGroupMembers(gid).length == 3);
        a.findViewById(R.id.textViewRemovePeople).performClick();
        result(a, "1003");
        await(() -> db.getGroupMembers(gid).length == 2);
        // Changes made by bob arrive too: a rename updates the title, and an add raises the member
        // count to 3.
        bob.send("GROUP-RENAME", "", "Group", gid, "Name", "Bobs");
        await(() -> a.nameView.getText().toString().equals("Bobs"));
        bob.send("GROUP-ADD", "", "Group", gid, "Members", "1003");
        await(() -> db.getGroupMembers(gid).length == 3);
        // Leaving sets membership state 0 and closes the chat; a reopened group chat then hides
        // its sending layout.
        a.findViewById(R.id.textViewLeaveChat).performClick();
        await(() -> db.getMembershipState(gid) == 0);
        assertTrue(a.isFinishing());
        // Every change leaves one notice, in order, worded by whether 1001, bob or an unnamed
        // member acted.
        assertEquals("Group has been created|You have changed group name|You have added someone to this group|"
                + "You have removed someone from group|Someone has changed group name|1002 has added someone to the group|"
                + "You have left the group|", notices(gid));
        assertEquals(GONE, groupChat(gid).findViewById(R.id.message_sending_layout).getVisibility());
    }

    void result(SendMessageActivity a, String number) {
        // Answers the latest start-for-result with one number in "selectednumbers", as the people
        // picker does.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectednumbers", new ArrayList<String>(Arrays.asList(number))));
    }

    @Test
    public void membersDialogCallsAndAdminRemoves() {
        var gid = group("1002");
        var a = groupChat(gid);
        var list = members(a);
        // Row 1 is bob: his call button must send an audio INVITE, and his remove button a
        // GROUP-UPDATED with Change remove.
        var bobRow = row(list.getAdapter(), 1);
        assertEquals(VISIBLE, bobRow.findViewById(R.id.imageButtonVideoCall).getVisibility());
        bobRow.findViewById(R.id.imageButtonCall).performClick();
        assertEquals("audio", bob.await("INVITE", 5000).get("Type"));
        bobRow.findViewById(R.id.imageButtonRemove).performClick();
        assertEquals("remove", bob.await("GROUP-UPDATED", 5000).get("Change"));
        await(() -> list.getAdapter().getCount() == 1);
        // In a group bob created, the test expects 1001 to see neither the remove-people action
        // nor per-member remove buttons.
        bob.send("GROUP-CREATE", "", "Members", "1001", "Name", "Bobs");
        var other = bob.await("200", 5000).get("Group");
        await(() -> db.hasGroup(other));
        var b = groupChat(other);
        assertEquals(GONE, b.findViewById(R.id.textViewRemovePeople).getVisibility());
        assertEquals(GONE, row(members(b).getAdapter(), 0).findViewById(R.id.imageButtonRemove).getVisibility());
    }

    ListView members(SendMessageActivity a) {
        // Tapping the info bar shows GroupMembersFragment under the tag "dialog"; the wait for two
        // rows fits the two-member groups these tests create.
        a.findViewById(R.id.contact_info_bar).performClick();
        frames();
        var f = (GroupMembersFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
        var list = (ListView) f.getView().findViewById(R.id.listViewContacts);
        await(() -> list.getAdapter().getCount() == 2);
        return list;
    }
}
