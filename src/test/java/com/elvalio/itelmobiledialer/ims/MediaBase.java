/*
 * Shared fixture for the ims tests. Before each test it starts a SwitchStub holding accounts 1001
 * and 1002, logs the app in as 1001, stores 1002 as a contact, starts DialerService and blocks
 * until it registers. After each test it stops the harness. Subclasses open a chat with 1002
 * through chat(), read which file an ImageView's bitmap was decoded from through shown(), and
 * upload bytes to the stub's HTTP side through put().
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.testsupport.SwitchHarness;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import stubs.SwitchStub;

/** The app registered as 1001 with the switch stand-in, which also knows 1002. */
abstract class MediaBase {
    SwitchStub sw;
    Application app;
    DialerService service;
    byte[] png;

    @Before
    public void startApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The path is relative, so it resolves against the JVM working directory and needs the
        // tests to run from the module root.
        png = Files.readAllBytes(new File("src/main/res/drawable/icon.png").toPath());
        // Each account is given as "number:password".
        sw = SwitchHarness.start("1001:pw", "1002:pw");
        SwitchHarness.login("1001", "pw");
        com.elvalio.itelmobiledialer.data.ContactChecker.getInstance(app).addContact("1002");
        service = SwitchHarness.startService();
        // Blocks until registration finishes, so every test starts from a registered client.
        SwitchHarness.awaitRegistered();
    }

    @After
    public void stopApp() {
        SwitchHarness.stop();
    }

    SendMessageActivity chat() {
        // setup() drives the activity through create, start and resume, and the "number" extra
        // selects the conversation with 1002.
        return Robolectric.buildActivity(SendMessageActivity.class, new Intent().putExtra("number", "1002")).setup().get();
    }

    /** The file a decoded picture shown in v came from. */
    static String shown(ImageView v) {
        Drawable d = v.getDrawable();
        // Robolectric's bitmap shadow records the path a bitmap was decoded from. The method
        // returns null for an empty view or any drawable that is not a BitmapDrawable.
        return d instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) d).getBitmap()).getCreatedFromPath() : null;
    }

    /** PUT to the stand-in's HTTP side, e.g. "/file/x.png". */
    void put(String path, byte[] data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + sw.httpPort() + path).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(data);
        // The connection goes to loopback on the stub's own HTTP port, and any status other than
        // 200 fails the calling test.
        assertEquals(200, c.getResponseCode());
    }
}
