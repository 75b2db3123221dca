/*
 * Base for the service tests: before each test it starts the switch with account 1001, password pw
 * and balance 5.00 and stores that login, and start() creates DialerService and waits until it has
 * registered. After each test it gives the controller and stub to SwitchHarness.stop and puts the
 * static DialerService flags back to their defaults, so no flag set by one test reaches the next.
 */
package com.elvalio.itelmobiledialer.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.elvalio.itelmobiledialer.testsupport.SwitchHarness;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

import stubs.SwitchStub;

/** The switch stand-in on 127.0.0.1 with account 1001/pw, and the service started against it. */
abstract class SwitchBase {
	SwitchStub sw;
	Application app;
	ServiceController<DialerService> controller;
	DialerService service;

	@Before
	public void startSwitch() throws Exception {
		sw = SwitchHarness.start("1001:pw:5.00");
		SwitchHarness.login("1001", "pw");
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopSwitch() {
		// controller is null when a test never called start.
		SwitchHarness.controller = controller;
		SwitchHarness.stub = sw;
		SwitchHarness.stop();
		DialerService.serviceActive = DialerService.callThrough = false;
		DialerService.canDial = true;
	}

	void start(Intent intent) throws InterruptedException {
		// create() runs only onCreate; tests that need the start intent delivered call
		// controller.startCommand.
		controller = Robolectric.buildService(DialerService.class, intent).create();
		service = controller.get();
		SwitchHarness.awaitRegistered();
	}

	/** The next activity the app starts, waiting for it while the clock runs (a call-through dials after a pause). */
	Intent nextActivity() throws InterruptedException {
		Intent[] next = new Intent[1];
		SwitchHarness.await(() -> {
			// Each poll advances the main looper 50 ms, so a delayed dial gets posted.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// getNextStartedActivity removes the intent it returns, so each call yields a new
			// screen.
			return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
		}, "a screen");
		return next[0];
	}
}
