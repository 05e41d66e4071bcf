/*
 * Checks two readers in the Garvevo bridge. GarvevoHtmlBuilder fetches an ad's cache manifest over
 * HTTP and hands its cache entries to the ad through addResourceForCaching. ObjectMapper parses
 * expand-properties JSON. The first test serves the manifest from a local HttpServer, and an
 * overridden UtilityController hands the builder a template file from a temporary folder.
 */
package com.garvevo.mobilesdk.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garvevo.mobilesdk.bridge.controllers.GarvevoHtmlBuilder;
import com.garvevo.mobilesdk.bridge.controllers.UtilityController;
import com.garvevo.mobilesdk.bridge.json.ObjectMapper;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.ExpandProperties;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the Garvevo bridge reads from an ad: its cache manifest and its expand properties. */
@RunWith(RobolectricTestRunner.class)
public class GarvevoBridgeTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	@Test
	public void cachedHtmlCachesOnlyTheManifestsCacheEntries() throws Exception {
		final File stub = mFolder.newFile("stub.html");
		Files.write(stub.toPath(), "<html>{3}</html>".getBytes(StandardCharsets.UTF_8));
		// Under the HTML5 appcache format, logo.png falls in the implicit CACHE section, the #
		// line is a comment, and * belongs to the NETWORK section, so only logo.png should be
		// cached.
		final byte[] manifest = "CACHE MANIFEST\n# version 2\nlogo.png\n\nNETWORK:\n*\n".getBytes(StandardCharsets.UTF_8);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// createContext matches by path prefix and HttpServer answers other paths with 404, so the
		// builder must request a path beginning with /ad.appcache under the manifest URL.
		server.createContext("/ad.appcache", exchange -> {
			exchange.sendResponseHeaders(200, manifest.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(manifest);
			}
		});
		server.start();
		final String base = "http://127.0.0.1:" + server.getAddress().getPort();
		final List<String> cached = new ArrayList<>();
		Ad ad = new Ad() {
			@Override
			public AdType getAdType() {
				return AdType.GARVEVO_RICH;
			}

			@Override
			public String getManifestUrl() {
				return base;
			}

			@Override
			public String getHtml5Content() {
				return "<script></script>";
			}

			@Override
			public void addResourceForCaching(String url) {
				cached.add(url);
			}
		};
		// All four constructor arguments are null; the override returns the template path for any
		// alias and source.
		UtilityController assets = new UtilityController(null, null, null, null) {
			@Override
			public String copyTextFromJarIntoAssetDir(String alias, String source) {
				return stub.getPath();
			}
		};
		// The server is stopped in finally so that a failing build does not leave it listening.
		try {
			new GarvevoHtmlBuilder(assets).buildMraidCachedHtml(RuntimeEnvironment.getApplication(), ad,
					mFolder.getRoot().getPath());
		} finally {
			server.stop(0);
		}
		// Exactly one URL, logo.png joined to the base; the comment, the blank line and the
		// NETWORK entry add nothing.
		assertEquals(Arrays.asList(base + "/logo.png"), cached);
	}

	@Test
	public void expandPropertiesSkipAColourThatIsNotHex() {
		// "transparent" is a colour name, not hex, so backgroundColor stays unset while the width
		// and opacity around it are still read.
		ExpandProperties props = ObjectMapper.mapExpandProperties(
				"{\"width\":300,\"backgroundColor\":\"transparent\",\"backgroundOpacity\":0.5}");
		assertEquals(300, props.getWidth());
		assertFalse(props.isBackgorundColorSet());
		// A delta of 0 demands exact equality, which holds because 0.5 is exact in a double.
		assertEquals(0.5, props.getBackgroundOpacity(), 0);
	}
}
