package com.elvalio.itelmobiledialer.signalling;

import static org.junit.Assert.assertEquals;

import com.elvalio.itelmobiledialer.testsupport.SwitchHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.SwitchStub;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
	@After
	public void tearDown() {
		SwitchHarness.stop();
	}

	@Test
	public void registersThroughStunAndKeepsAlive() throws Exception {
		SwitchStub stub = SwitchHarness.start("1001:pw:5.00");
		SwitchHarness.login("1001", "pw");
		SIPProvider.keepAliveMs = 200;
		SwitchHarness.startService();
		SwitchHarness.awaitRegistered();
		assertEquals(stub.port(), Integer.parseInt(RuntimeEnvironment.getApplication()
				.getSharedPreferences("MobileDialer", 0).getString("switch_port", "0")));
		SwitchHarness.await(() -> stub.accounts.get("1001").registers >= 3, "keep-alive re-REGISTER");
	}
}
