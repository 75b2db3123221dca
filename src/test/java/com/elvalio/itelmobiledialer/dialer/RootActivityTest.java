package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.testsupport.SwitchHarness;
import com.elvalio.mobiledialer.mamun_telecom.vip_call.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {

	/** Robolectric's package manager lacks the SDK-sandbox query that launching a tab's activity makes. */
	public static void hostTabs() {
		ReflectionHelpers.setStaticField(com.android.sdksandbox.flags.Flags.class, "FEATURE_FLAGS",
				new com.android.sdksandbox.flags.CustomFeatureFlags((name, flag) -> false));
	}

	@Test
	public void launcherShowsTabsAndStartsService() throws Exception {
		hostTabs();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		RootActivity root = (RootActivity) Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		String[] labels = { "Dial pad", "Phone book", "Chats" };
		String[] screens = { "ITelMobileDialerGUI", "PhoneBookContainerActivity", "IMSFragmentActivity" };
		for (int i = 2; i >= 0; i--) {
			root.tabViews[i].performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(labels[i], root.tabViews[i].getText());
			assertEquals(screens[i], root.getLocalActivityManager().getCurrentActivity().getClass().getSimpleName());
		}
		assertNotNull(root.getLocalActivityManager().getCurrentActivity().findViewById(R.id.call_button));
		assertEquals(DialerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void asksForTheOperatorCodeStoresItAndRegisters() throws Exception {
		hostTabs();
		SwitchHarness.start("1001:pw");
		SwitchHarness.prefs().putString("username", "1001").putString("password", "pw").commit();
		RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
		try {
			SwitchHarness.startService();
			SwitchHarness.await(() -> root.operatorDialog != null, "operator code dialog");
			root.opCodeField.setText("100");
			root.operatorDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			SwitchHarness.awaitRegistered();
			assertEquals("100", RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0).getString("op_code", ""));
		} finally {
			SwitchHarness.stop();
		}
	}
}
