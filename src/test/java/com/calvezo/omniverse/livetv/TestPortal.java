package com.calvezo.omniverse.livetv;

import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.APILinks;
import com.calvezo.omniverse.livetv.api.model.Session;

import java.lang.reflect.Field;

import tvportal.PortalServer;

/**
 * The portal server replacement shared by the tests of one JVM, and the reset of the
 * app's static API state: call {@link #reset()} before each test.
 */
public final class TestPortal {
	private static PortalServer sServer;

	private TestPortal() {
	}

	/** The running server, started on first use (again after {@link #stop()}). */
	public static synchronized PortalServer server() {
		if (sServer == null) {
			sServer = PortalServer.start();
		}
		return sServer;
	}

	/** Portal down: stops the server; the next server() or reset() starts a fresh one. */
	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop();
			sServer = null;
		}
	}

	/** Points the app at the server (ads: none) and forgets the API singleton, its init flag and the session key. */
	public static PortalServer reset() throws Exception {
		PortalServer server = server();
		server.selectAds("none");
		APILinks.API_BASEURL_CALVEZO_OMNIVERSE = server.getBaseUrl();
		setStatic(API.class, "instance", null);
		setStatic(API.class, "_initialized", false);
		new Session("");
		return server;
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
