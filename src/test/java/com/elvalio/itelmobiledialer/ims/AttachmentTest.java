/*
 * Exercises attachments in the chat with 1002, using the inherited `chat`, `png`, `put`, `shown`
 * and `sw`. `openChat` registers a camera activity and opens the chat. `pick` opens the share grid
 * when hidden, clicks one of its four icons and returns the activity started for result. `lastRow`
 * renders the newest row so `lastRowShows` can poll its text. The tests hand picked, captured or
 * cancelled results back through `receiveResult`. They then check shown rows, bytes served by the
 * file endpoint, toasts and request codes.
 */
package com.elvalio.itelmobiledialer.ims;

import static com.elvalio.itelmobiledialer.testsupport.SwitchHarness.await;
import static android.app.Activity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.data.*;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.testsupport.Peer;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/** Attachments in the chat with 1002. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentTest extends MediaBase {
    SendMessageActivity sma;

    void openChat() {
        // a camera app; no media scanner here to turn its file: Uri into a content: one (done below API 30)
        app.getApplicationInfo().targetSdkVersion = 30;
        ComponentName camera = new ComponentName("cam", "cam.Capture");
        // The activity plus one CATEGORY_DEFAULT filter per capture action lets implicit image and
        // video capture intents resolve to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        for (String action : new String[]{MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        }
        sma = chat();
    }

    IntentForResult pick(int type) {
        // The share button is clicked only while the container is hidden, so a second pick in the
        // same test reuses the open grid.
        if (sma.emoPadContainer.getVisibility() != View.VISIBLE) {
            sma.findViewById(R.id.button_filetransfer).performClick();
            await(() -> sma.findViewById(R.id.multimedia_share_grid_view) != null);
        }
        GridView grid = (GridView) sma.findViewById(R.id.multimedia_share_grid_view);
        assertEquals(4, grid.getChildCount());
        // Per typeCodesAndCancels, index 0 is image capture, 1 video capture, 2 a pick and 3 the
        // file chooser.
        grid.getChildAt(type).findViewById(R.id.sharing_icon).performClick();
        return shadowOf(sma).getNextStartedActivityForResult();
    }

    View lastRow() {
        ListAdapter a = sma.messageList.getAdapter();
        // Each call renders a fresh view with no convertView. An empty list gives null, which
        // `lastRowShows` treats as not ready yet.
        return a.getCount() == 0 ? null : a.getView(a.getCount() - 1, null, sma.messageList);
    }

    void lastRowShows(int view, String text) {
        await(() -> lastRow() != null && ((TextView) lastRow().findViewById(view)).getText().toString().endsWith(text));
    }

    void touch(int action) {
        // Times, coordinates and meta state are all zero; only the action changes between calls.
        sma.findViewById(R.id.recordSound).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void pickAnyFile() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        new File(dir, "note.txt").createNewFile();
        openChat();
        // Type 3 opens FileChooserActivity, which the test expects under request code 102.
        IntentForResult started = pick(3);
        assertEquals(102, started.requestCode);
        FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, started.intent).setup().get();
        // Clicking "Download/" descends into that directory, and "note.txt" is then found in the
        // new listing and chosen.
        for (String name : new String[]{"Download/", "note.txt"}) {
            ListView list = chooser.getListView();
            int i = 0;
            while (!name.equals(list.getAdapter().getItem(i))) {
                i++;
            }
            shadowOf(list).performItemClick(i);
        }
        // The chooser's own result code and intent are delivered to the chat as its activity
        // result.
        shadowOf(sma).receiveResult(started.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        lastRowShows(R.id.message_text, "note.txt");
    }

    @Test
    public void recordAudioNote() throws Exception {
        openChat();
        sma.findViewById(R.id.button_sound).performClick();
        await(() -> sma.findViewById(R.id.recordSound) != null);
        AudioRecorderFragment recorder = (AudioRecorderFragment) sma.getSupportFragmentManager().findFragmentByTag("soundrecorderfragment");
        touch(MotionEvent.ACTION_DOWN);
        // The first recording is stopped at once; its file is made by hand and must be deleted as
        // too short.
        File tooShort = recorder.outputFile;
        tooShort.createNewFile();
        touch(MotionEvent.ACTION_UP);
        assertFalse(tooShort.exists());

        touch(MotionEvent.ACTION_DOWN);
        recorder.outputFile.createNewFile();
        // Moving the start time back 1500 ms makes the second recording long enough to be sent
        // without waiting.
        recorder.recordStartTime -= 1500;
        touch(MotionEvent.ACTION_UP);
        lastRowShows(R.id.message_text, recorder.outputFile.getName());
        lastRowShows(R.id.message_info, app.getString(R.string.ft_sending_successful));
        // Only the second recording reaches the list.
        assertEquals(1, sma.messageList.getAdapter().getCount());
    }

    @Test
    public void sendPhoto() throws Exception {
        Peer bob = new Peer(sw, "1002", "pw");
        openChat();
        IntentForResult started = pick(0);
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app is simulated by writing the PNG bytes to the EXTRA_OUTPUT path the chat
        // supplied.
        Files.write(new File(output.getPath()).toPath(), png);
        shadowOf(sma).receiveResult(started.intent, RESULT_OK, null);
        lastRowShows(R.id.message_info, app.getString(R.string.ft_sending_successful));
        String body = bob.await("MESSAGE", 5000).text();
        assertTrue(body.startsWith("[file]:"));
        // "[file]:" is seven characters, so substring(7) is the stored name, which the file
        // endpoint must serve back byte for byte.
        assertArrayEquals(png, new URL("http://127.0.0.1:" + sw.httpPort() + "/file/" + body.substring(7)).openStream().readAllBytes());
        IntentForResult video = pick(1);
        // Cancelling a video capture must not delete the file of the photo already sent.
        shadowOf(sma).receiveResult(video.intent, RESULT_CANCELED, null);
        assertTrue("a cancelled video leaves the sent photo", new File(output.getPath()).exists());
    }

    @Test
    public void receivePicture() throws Exception {
        openChat();
        // The image is published before 1002 sends its reference, so the chat can download it into
        // its files directory.
        put("/file/beach.png", png);
        new Peer(sw, "1002", "pw").send("MESSAGE", "[file]:beach.png", "To", "1001");
        lastRowShows(R.id.message_info, app.getString(R.string.ft_receiving_sucessful));
        File received = new File(app.getFilesDir(), "beach.png");
        assertArrayEquals(png, Files.readAllBytes(received.toPath()));
        ImageView thumb = (ImageView) lastRow().findViewById(R.id.message_thumb);
        // The thumbnail is polled because it may be set after the row first appears.
        await(() -> received.getPath().equals(shown(thumb)));
    }

    @Test
    public void openAttachment() throws Exception {
        openChat();
        File file = new File(app.getFilesDir(), "doc.pdf");
        file.createNewFile();
        MessageItem item = new MessageItem();
        item.user = "1002";
        item.content = "[file]:" + file.getPath();
        // The message is written straight into the database with a full local path, without going
        // through the switch.
        ContactChecker.getInstance(app).addMessage(item);
        await(() -> lastRow() != null);
        lastRow().findViewById(R.id.message_thumb).performClick();
        // The started activity wraps the real ACTION_VIEW intent in EXTRA_INTENT, as a chooser
        // does, and its type must match the .pdf file.
        Intent view = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(Uri.fromFile(file), view.getData());
        file.delete();
        // After the file is deleted, the same click must only show file_does_not_exist.
        lastRow().findViewById(R.id.message_thumb).performClick();
        assertEquals(app.getString(R.string.file_does_not_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typeCodesAndCancels() {
        openChat();
        String[] actions = {MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE, Intent.ACTION_PICK, null};
        // Each pair holds the request code a type must use and the toast shown when that request
        // is cancelled.
        int[][] codes = {{101, R.string.image_capture_cancelled}, {103, R.string.video_capture_cancelled},
                {104, R.string.image_selection_cancelled}, {102, R.string.file_selection_cancelled}};
        for (int type = 0; type < 4; type++) {
            IntentForResult started = pick(type);
            assertEquals(actions[type], started.intent.getAction());
            assertEquals(codes[type][0], started.requestCode);
            shadowOf(sma).receiveResult(started.intent, RESULT_CANCELED, null);
            assertEquals(app.getString(codes[type][1]), ShadowToast.getTextOfLatestToast());
        }
        // A picked http Uri is refused with a toast and adds no row.
        shadowOf(sma).receiveResult(pick(2).intent, RESULT_OK, new Intent().setData(Uri.parse("http://example.com/a.png")));
        assertEquals(app.getString(R.string.selected_file_is_not_locally_stored), ShadowToast.getTextOfLatestToast());
        assertNull(lastRow());

        // With FILE_TRANSFER off in the STUN info, a newly opened chat hides both the attach and
        // the sound buttons.
        SIPProvider.getStunInfo().FILE_TRANSFER = false;
        openChat();
        assertEquals(View.GONE, sma.findViewById(R.id.button_filetransfer).getVisibility());
        assertEquals(View.GONE, sma.findViewById(R.id.button_sound).getVisibility());
    }
}
