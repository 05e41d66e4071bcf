/*
 * Runs the portal API singleton against a local portal server. setUp gets that server from
 * TestPortal.reset() before it calls init(), so every test starts with channels and groups loaded
 * from it. The tests cover channel loading, login and registration, logout, recovery after a
 * failed re-init, reading a chunked HTTP body, and a Channel's round trip through bytes.
 * mServer.getRequests() gives the requests the server saw, which registerNewUser inspects.
 */
package com.calvezo.omniverse.livetv.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvezo.omniverse.livetv.TestPortal;
import com.calvezo.omniverse.livetv.api.model.Channel;
import com.calvezo.omniverse.livetv.api.model.Session;
import com.calvezo.omniverse.livetv.api.model.User;
import com.calvezo.omniverse.livetv.api.util.android.HttpClient;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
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
		// Five channels keyed by id, looked up with an autoboxed Integer; the logo comes back as
		// an absolute URL built on the server's base URL.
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
		// System.nanoTime() makes the address unique for each run.
		String email = "new" + System.nanoTime() + "@example.com";
		User user = mApi.register(email, "secret1");
		// Success shows as an empty error string rather than null.
		assertEquals("", user.getError());
		assertTrue(user.getId() > 0);
		assertNotNull(mApi.login(email, "secret1"));
		// Each logged request is checked, and the failure message is the offending request itself.
		for (String request : mServer.getRequests()) {
			assertFalse(request, request.contains("secret1")); // the password goes in the POST body
		}
	}

	@Test
	public void registerTakenEmail() {
		User user = mApi.register("bob@example.com", "secret1");
		// A taken address still returns a User, carrying the error text and no positive id, rather
		// than null.
		assertEquals("Email already registered", user.getError());
		assertFalse(user.getId() > 0);
	}

	@Test
	public void logoutDetachesTheUser() {
		mApi.setUser(mApi.login("bob", "bob123"));
		// While a user is set the checkout URL carries an autha query parameter; after logout it
		// falls back to the plain /checkout URL.
		assertTrue(mApi.getCheckout().contains("?autha="));
		mApi.logout();
		assertEquals(mServer.getBaseUrl() + "/checkout", mApi.getCheckout());
	}

	@Test
	public void expiredSessionRecoversAfterAFailedReinit() throws Exception {
		// The Session object is not kept; only its construction with "expired" matters to the
		// getChannels() call that follows.
		new Session("expired");
		APILinks.API_BASEURL_CALVEZO_OMNIVERSE = "http://127.0.0.1:1"; // the re-init can't reach the portal
		try {
			// Port 1 on loopback is expected to refuse, so getChannels() must throw; reaching
			// fail() means it returned.
			mApi.getChannels();
			fail();
		} catch (Exception expected) {
		}
		// Both are restored: the static URL that a re-init uses and the base URL held by the
		// current session.
		APILinks.API_BASEURL_CALVEZO_OMNIVERSE = mServer.getBaseUrl();
		mApi.getSession().setBaseUrl(mServer.getBaseUrl());
		new Session("expired");
		// Five channels again shows the API recovered from the earlier failure instead of staying
		// broken.
		assertEquals(5, mApi.getChannels().size());
	}

	@Test
	public void bodyArrivingInChunksIsReadWhole() throws Exception {
		// Port 0 lets the OS pick a free port, which is read back through getAddress().getPort().
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", ex -> {
			// A response length of 0 makes HttpServer use chunked transfer encoding, so the body
			// goes out in the two pieces written below.
			ex.sendResponseHeaders(200, 0);
			try (OutputStream out = ex.getResponseBody()) {
				out.write("[1,\n".getBytes());
				out.flush();
				// The pause makes the second chunk arrive well after the first, so a reader that
				// stopped at the first available data would return only "[1,".
				Thread.sleep(300);
				out.write("2]".getBytes());
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		slow.start();
		try {
			// The expected "[1,2]" lacks the newline sent after "[1,", so getContent() also drops
			// line breaks while joining the chunks.
			assertEquals("[1,2]", HttpClient.get("http://127.0.0.1:" + slow.getAddress().getPort() + "/").getContent());
		} finally {
			// stop(0) shuts the server down without waiting for open exchanges.
			slow.stop(0);
		}
	}

	@Test
	public void channelRestoredFromBytesKeepsItsFields() throws Exception {
		Channel news = (Channel) mApi.getChannels().get(101);
		Channel restored = new Channel();
		assertFalse(restored.isFake());
		// Channel 101 from the portal must survive toByteArray and fromByteArray with its tags
		// intact.
		restored.fromByteArray(news.toByteArray());
		assertEquals(news.getTags(), restored.getTags());

		Channel noLogo = new Channel(7, 0, false, false, true, false, "News", "Seven", null, null, "web", "http://example.com/7");
		// Reusing restored shows that fromByteArray overwrites earlier fields: the URL is replaced
		// and isFake turns from false to true.
		restored.fromByteArray(noLogo.toByteArray());
		assertEquals("http://example.com/7", restored.getUrl());
		assertTrue(restored.isFake());
	}
}
