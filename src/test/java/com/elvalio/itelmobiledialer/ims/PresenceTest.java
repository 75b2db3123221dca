/*
 * Tests presence, the status note and profile pictures by clicking through the UI. Each test then
 * polls either the SwitchStub's account record or the app's ContactChecker database with await
 * until the expected value appears. statusTab() builds a fresh IMSFragmentActivity and returns the
 * status page's view, and noteDialog() opens the note editor on it. Several tests shorten
 * SIPProvider.keepAliveMs and force a re-registration to show that state is resent or fetched
 * again when the client registers anew.
 */
package com.elvalio.itelmobiledialer.ims;

import static com.elvalio.itelmobiledialer.testsupport.SwitchHarness.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.*;

import com.elvalio.itelmobiledialer.data.ContactChecker;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.testsupport.*;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Presence, status text and profile pictures of 1001 and contact 1002. */
@RunWith(RobolectricTestRunner.class)
public class PresenceTest extends MediaBase {
    IMSFragmentActivity ims;

    /** The chats' right-hand tab, StatusChangeFragment. */
    View statusTab() {
        ims = Robolectric.buildActivity(IMSFragmentActivity.class).setup().get();
        // Page 2 is the status page, and idleFor(100) lets the pager create that page's fragment
        // before it is looked up.
        ims.pager.setCurrentItem(2);
        SwitchHarness.idleFor(100);
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
        // page fragment can be found without a reference to the adapter.
        return ims.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.ims_pager + ":2").getView();
    }

    AlertDialog noteDialog(View tab, String text) {
        tab.findViewById(R.id.ims_status_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        return dialog;
    }

    ContactChecker db() {
        return ContactChecker.getInstance(app);
    }

    @Test
    public void setPresenceAndNote() {
        View tab = statusTab();
        tab.findViewById(R.id.ims_status_busy_chek).performClick();
        // The switch records busy as status 2; the preference check below shows the same choice
        // stored locally as "busy".
        await(() -> sw.accounts.get("1001").status == 2);
        // 600 'x' characters minus the first 100 leaves 500. Typing 503 characters with "cut"
        // appended while the switch must end up with exactly those 500 shows that the note is cut
        // to 500 characters.
        String note = new String(new char[600]).replace('\0', 'x').substring(100);
        noteDialog(tab, note + "cut").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> sw.accounts.get("1001").note.equals(note));
        // Cancelling must leave the saved note, the preferences and the label unchanged, which the
        // asserts below check.
        noteDialog(tab, "never sent").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        SharedPreferences prefs = app.getSharedPreferences("MobileDialer", 0);
        assertEquals("busy", prefs.getString("presence_status", ""));
        assertEquals(note, prefs.getString("presence_note", ""));
        assertEquals(note, ((TextView) tab.findViewById(R.id.ims_status_textview)).getText().toString());
        tab.findViewById(R.id.ims_status_offline_chek).performClick();
        // Offline is status 4 on the switch.
        await(() -> sw.accounts.get("1001").status == 4);
        int n = sw.accounts.get("1001").registers;
        SIPProvider.keepAliveMs = 100;
        SIPProvider.current.setRegistrationStatus(1);
        // Waiting for at least two more REGISTERs after setRegistrationStatus(1) shows the 100 ms
        // keep-alive ran, and the status must still be 4 afterwards.
        await(() -> sw.accounts.get("1001").registers > n + 1);
        assertEquals("a keep-alive keeps me offline", 4, sw.accounts.get("1001").status);
    }

    @Test
    public void seeOthersPresence() throws Exception {
        Peer bob = new Peer(sw, "1002", "pw");
        // The Peer registering as 1002 is what turns its stored presence into 1, online.
        await(() -> db().getPresenceStatus("1002") == 1);
        SendMessageActivity sma = chat();
        int[] icons = {android.R.drawable.presence_online, android.R.drawable.presence_busy,
                android.R.drawable.presence_away, android.R.drawable.presence_offline};
        // Codes run 4, 3, 2, 1, and each maps to icons[code - 1]; for example code 3 gives
        // presence_away. The loop ends on code 1, so the last note is "note 1" with the online
        // icon.
        for (int code = 4; code > 0; code--) {
            bob.send("PUBLISH", "", "Status", "" + code, "Note", "note " + code);
            int icon = icons[code - 1];
            await(() -> shadowOf(sma.stateIcon.getDrawable()).getCreatedFromResId() == icon);
        }
        sma.findViewById(R.id.contact_info_bar).performClick();
        await(() -> sma.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        View row = sma.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        // The contact info dialog must show the most recent note and the online icon.
        await(() -> "note 1".equals(((TextView) row.findViewById(R.id.textViewContactStatus)).getText().toString()));
        assertEquals(icons[0], shadowOf(((ImageView) row.findViewById(R.id.state)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void uploadOwnPicture() throws Exception {
        View tab = statusTab();
        tab.findViewById(R.id.upload_image).performClick();
        // The upload button starts a chooser for a result.
        IntentForResult chooser = shadowOf(ims).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        File picked = new File(app.getCacheDir(), "me.png");
        Files.write(picked.toPath(), png);
        // -1 is Activity.RESULT_OK; the result carries a file URI to the copied icon.
        shadowOf(ims).receiveResult(chooser.intent, -1, new Intent().setData(Uri.fromFile(picked)));
        // A null number selects the user's own picture file.
        File own = ProfilePictureLoader.getImageFile(app, null);
        await(() -> own.getPath().equals(shown((ImageView) tab.findViewById(R.id.ownerImage))));
        assertArrayEquals(png, Files.readAllBytes(own.toPath()));
        // A non-empty picHash on 1001 shows the upload reached the switch.
        assertFalse(sw.accounts.get("1001").picHash.isEmpty());
        own.delete();
        SIPProvider.keepAliveMs = 100;
        SIPProvider.current.setRegistrationStatus(1);
        // After the local copy is deleted, a forced re-registration must download the picture
        // again until its size matches the original.
        await(() -> own.length() == png.length);
    }

    @Test
    public void pickerResultAfterTheScreenWasRebuiltHasNoCameraFile() {
        statusTab();
        Fragment status = ims.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.ims_pager + ":2");
        // Request 100 returned with resultCode 0 and no data must produce the "no image" toast.
        status.onActivityResult(100, 0, null);
        assertEquals(app.getString(R.string.no_image_was_selected), ShadowToast.getTextOfLatestToast());
        // An OK result pointing at a file that does not exist must produce the "path could not be
        // resolved" toast.
        status.onActivityResult(100, -1, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "gone.png"))));
        assertEquals(app.getString(R.string.selected_file_path_could_not_be_resolved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactPictureFollowsHash() throws Exception {
        new Peer(sw, "1002", "pw");
        await(() -> db().getPresenceStatus("1002") == 1);
        // Uploading 1002's picture gives it a new hash on the switch; the app must copy that hash
        // into its database and mark 1002 for refresh.
        put("/pic/1002", png);
        String hash = sw.accounts.get("1002").picHash;
        await(() -> hash.equals(db().getPicHash("1002")));
        await(() -> IMSPeopleSelectionActivity.numbersToRefresh.contains("1002"));
        File picture = ProfilePictureLoader.getImageFile(app, "1002");
        SendMessageActivity sma = chat();
        sma.findViewById(R.id.contact_info_bar).performClick();
        await(() -> sma.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        View members = sma.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        await(() -> picture.getPath().equals(shown((ImageView) members.findViewById(R.id.imageViewContactImage))));

        picture.delete();
        // The hash passed is the one already stored, so the deleted file must stay absent after
        // 300 ms, which shows no download happens.
        service.updateContactPic("1002", hash);
        SwitchHarness.idleFor(300);
        assertFalse(picture.exists());
    }

    @Test
    public void noBaseUrlHidesUpload() {
        assertEquals(View.VISIBLE, statusTab().findViewById(R.id.upload_image).getVisibility());
        // statusTab() is called again so the new activity reads the emptied base URL when it is
        // built and hides the upload button.
        SIPProvider.getStunInfo().profilePictureBaseUrl = "";
        assertEquals(View.GONE, statusTab().findViewById(R.id.upload_image).getVisibility());
    }
}
