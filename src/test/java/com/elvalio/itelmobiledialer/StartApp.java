/*
 * Starts the app under Robolectric against local test servers and records what the first screen
 * shows. The test starts the switch harness with one account and a money server that looks up
 * users' passwords from the switch's accounts, then points the operator's Money-Port at that
 * server and logs in. It then launches the launcher activity, starts the service that activity
 * asked for, and waits for registration. Finally it prints the visible view tree and saves the
 * screen as target/start.png.
 */
package com.elvalio.itelmobiledialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.sdksandbox.flags.CustomFeatureFlags;
import com.android.sdksandbox.flags.Flags;
import com.elvalio.itelmobiledialer.testsupport.SwitchHarness;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import stubs.MoneyServerStub;
import stubs.SwitchStub;

/** The start, Robolectric as the host: mvn -q test -Dtest=StartApp prints the screen, saves target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** The LAUNCHER intent; lets Robolectric launch the tabs' activities (it lacks the SDK-sandbox query). */
	public static Intent launcherIntent() {
		// Replaces FEATURE_FLAGS with flags that all report false, so the SDK-sandbox feature
		// reads as off before the launch intent is looked up.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", new CustomFeatureFlags((name, flag) -> false));
		Context app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	@Test
	public void start() throws Exception {
		SwitchStub sw = SwitchHarness.start("1001:pw:5.00");
		MoneyServerStub money = new MoneyServerStub(0, u -> sw.accounts.containsKey(u) ? sw.accounts.get(u).password : null).start();
		sw.operator("100").put("Money-Port", "" + money.getPort());
		SwitchHarness.login("1001", "pw");
		Intent launch = launcherIntent();
		View screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup().get().getWindow().getDecorView();
		// Robolectric records startService calls without running them, so the service the activity
		// requested is built and started here by hand.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
				.create().startCommand(0, 1);
		SwitchHarness.awaitRegistered();
		// Lets the harness run for 500 ms so the screen shows the registered state before it is
		// dumped and drawn.
		SwitchHarness.idleFor(500);
		dump(screen, "");
		Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(png));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			png.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		SwitchHarness.stop();
		money.close();
	}

	private static void dump(View v, String indent) {
		// A view that is not VISIBLE is skipped together with all its children. TextViews also
		// print their text in quotes.
		if (v.getVisibility() == View.VISIBLE) {
			System.out.println(indent + v.getClass().getSimpleName() + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : ""));
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
