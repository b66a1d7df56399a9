package com.solrobex.heartbeat;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the splash routes by the stored login state. */
public class StartTest extends AppTestCase {

	@Test
	public void freshInstallShowsTheGuide() {
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		GuideActivity guide = next(welcome, GuideActivity.class);
		assertTrue(welcome.isFinishing());
		assertNotNull(guide.findViewById(R.id.xintiao_login));
	}

	@Test
	public void storedLoginOpensTheMainScreenOnceTheProfileArrives() throws Exception {
		storeLogin("2", "token-2");
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> welcome.isFinishing());
		MainActivity main = next(welcome, MainActivity.class);
		assertEquals("小雨", com.solrobex.heartbeat.app.AppApplication.profile.getName());
		assertNotNull(main.findViewById(R.id.frame));
	}
}
