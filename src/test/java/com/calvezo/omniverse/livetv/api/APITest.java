package com.calvezo.omniverse.livetv.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvezo.omniverse.livetv.TestPortal;
import com.calvezo.omniverse.livetv.api.model.Channel;
import com.calvezo.omniverse.livetv.api.model.User;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tvportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class APITest {
	private PortalServer mServer;
	private API mApi;

	@Before
	public void setUp() throws Exception {
		mServer = TestPortal.reset();
		mApi = API.getInstance();
		mApi.init();
	}

	@Test
	public void initLoadsChannelsAndGroups() throws Exception {
		assertTrue(API.isAvailable());
		Hashtable channels = mApi.getChannels();
		assertEquals(5, channels.size());
		Channel cinema = (Channel) channels.get(104);
		assertEquals("Omni Cinema", cinema.getTitle());
		assertEquals(mServer.getBaseUrl() + "/logos/cinema.png", cinema.getLogo());
		assertEquals(2, mApi.getGroups().size());
	}

	@Test
	public void loginWithRightPassword() {
		User user = mApi.login("Alice@example.com", "alice123");
		assertNotNull(user);
		assertEquals(1, user.getId());
		assertEquals("alice", user.getNickname());
		assertTrue(user.isDvrEnabled());
		assertTrue(user.isLocated());
	}

	@Test
	public void loginWithWrongPassword() {
		assertNull(mApi.login("alice@example.com", "wrong"));
	}

	@Test
	public void registerNewUser() {
		String email = "new" + System.nanoTime() + "@example.com";
		User user = mApi.register(email, "secret1");
		assertEquals("", user.getError());
		assertTrue(user.getId() > 0);
		assertNotNull(mApi.login(email, "secret1"));
	}

	@Test
	public void registerTakenEmail() {
		User user = mApi.register("bob@example.com", "secret1");
		assertEquals("Email already registered", user.getError());
		assertFalse(user.getId() > 0);
	}

	@Test
	public void logoutDetachesTheUser() {
		mApi.setUser(mApi.login("bob", "bob123"));
		assertTrue(mApi.getCheckout().contains("?autha="));
		mApi.logout();
		assertEquals(mServer.getBaseUrl() + "/checkout", mApi.getCheckout());
	}
}
