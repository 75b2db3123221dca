/*
 * Shared base for the dialer screen tests. `next` waits for the application's next started
 * activity, builds that class with the same intent and keeps its controller in `screen`.
 * `awaitClosed` advances the main looper until an activity is finishing. The After hook stops
 * SwitchHarness after every test, so subclasses only start it.
 */
package com.elvalio.itelmobiledialer.dialer;

import static com.elvalio.itelmobiledialer.testsupport.SwitchHarness.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.testsupport.SwitchHarness;

import java.time.Duration;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

abstract class DialerTestBase {
	final Application app = RuntimeEnvironment.getApplication();
	ActivityController<? extends Activity> screen;

	@After
	public void stopSwitch() {
		SwitchHarness.stop();
	}

	<T extends Activity> T next(Class<T> type) throws Exception {
		Intent[] i = new Intent[1];
		// The one-element array lets the lambda hand back the intent it polled, since a lambda can
		// only capture effectively final locals.
		await(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null, "a screen");
		// The class is loaded from the started intent's component name and narrowed with
		// `asSubclass`, so a subclass of `type` is built when that is what was started.
		screen = Robolectric.buildActivity(Class.forName(i[0].getComponent().getClassName()).asSubclass(type), i[0]).setup();
		return type.cast(screen.get());
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	// The main looper's clock runs till the screen finishes
	static void awaitClosed(Activity a) {
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return a.isFinishing();
		}, "screen closed");
	}
}
