/*
 * Replacement of the TV portal server, used for runs and tests: a stand-in for the
 * portal behind APILinks, not its code. It answers the app's /api and /ajax calls,
 * the checkout page, logos, streams and the ad routes from memory, seeded from
 * portal.json, on 127.0.0.1 and a free port. Payment is not replaced: a user owns
 * a subscription only through giveSubscription().
 */
package tvportal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class PortalServer {
	private static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
	private static final Set<String> NO_410 = Set.of("register", "passwordreset", "logout", "dvradd", "accountLocation");
	private static final String VAST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"2.0\"><Ad id=\"1\"><InLine><AdSystem>local</AdSystem><AdTitle>t</AdTitle>"
			+ "<Impression>B/t/impression</Impression><Error>B/t/error</Error><Creatives><Creative><Linear><Duration>00:00:05</Duration><TrackingEvents>"
			+ "<Tracking event=\"creativeView\">B/t/creativeView</Tracking><Tracking event=\"start\">B/t/start</Tracking><Tracking event=\"firstQuartile\">B/t/q1</Tracking>"
			+ "<Tracking event=\"midpoint\">B/t/mid</Tracking><Tracking event=\"thirdQuartile\">B/t/q3</Tracking><Tracking event=\"complete\">B/t/complete</Tracking>"
			+ "</TrackingEvents><VideoClicks><ClickThrough>B/click</ClickThrough></VideoClicks><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\">"
			+ "B/ad.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
	private static final String WRAPPER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><VAST version=\"2.0\"><Ad id=\"2\"><Wrapper><AdSystem>local</AdSystem>"
			+ "<VASTAdTagURI>B/vast</VASTAdTagURI><Impression>B/t/wrapperImpression</Impression></Wrapper></Ad></VAST>";
	private static final String M3U8 = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n#EXT-X-ENDLIST\n";
	private static final byte[] MP4 = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'};

	private static class User {
		int id, quota;
		String email, nickname, md5, country, city;
		boolean dvr;
		Set<Integer> owned = new TreeSet<>(), cart = new TreeSet<>();
		List<Rec> recordings = new ArrayList<>();
	}

	private static class Rec {
		int id, channelId;
		String programme, title;
		long start, end;
	}

	private static class Session {
		User user;
		boolean rtsp;
	}

	private static class Reply {
		final int code;
		final String type;
		final byte[] body;

		Reply(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	private final HttpServer mHttp;
	private final String mBase;
	private final long mAnchor = System.currentTimeMillis() / 60000 * 60;
	private final SecureRandom mRandom = new SecureRandom();
	private final JSONObject mData;
	private final Map<String, Session> mSessions = new HashMap<>();
	private final Map<String, User> mCheckoutTokens = new HashMap<>();
	private final List<User> mUsers = new ArrayList<>();
	private final List<String> mRequests = new ArrayList<>(), mBrokenReports = new ArrayList<>();
	private String mAds;
	private int mNextRecordingId = 1;

	private PortalServer() throws Exception {
		try (InputStream in = PortalServer.class.getResourceAsStream("portal.json")) {
			mData = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		mAds = mData.getString("ads");
		JSONArray users = mData.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject o = users.getJSONObject(i);
			User u = addUser(o.getInt("id"), o.getString("email"), o.getString("nickname"), o.getString("password"));
			u.dvr = o.getBoolean("allow_dvr");
			u.quota = o.getInt("dvr_quota");
			JSONObject home = o.optJSONObject("home_location");
			if (home != null) {
				u.country = home.getString("country");
				u.city = home.getString("city");
			}
			JSONArray recs = o.getJSONArray("recordings");
			for (int j = 0; j < recs.length(); j++) {
				JSONObject r = recs.getJSONObject(j);
				addRecording(u, r.getInt("channel_id"), r.getString("programme"), r.getString("title"),
						mAnchor + r.getLong("start") * 60, mAnchor + (r.getLong("start") + r.getLong("duration")) * 60);
			}
		}
		mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		mBase = "http://127.0.0.1:" + mHttp.getAddress().getPort();
		mHttp.createContext("/", this::handle);
		mHttp.start();
	}

	/** Starts a server loaded from portal.json on a free loopback port. */
	public static PortalServer start() {
		try {
			return new PortalServer();
		} catch (Exception e) {
			throw new IllegalStateException("Portal server did not start", e);
		}
	}

	public String getBaseUrl() {
		return mBase;
	}

	public void stop() {
		mHttp.stop(0);
	}

	// ---- test-only calls ----

	/** The user owns the subscription from now on; the app learns it at its next /api/login. */
	public synchronized void giveSubscription(String email, int subscriptionId) {
		findUser(email).owned.add(subscriptionId);
	}

	/** Ad block of the next /api/init: none, yume, garvevo, smartclip (or smartclip/wrapper, smartclip/empty), brightroll. */
	public synchronized void selectAds(String provider) {
		mAds = provider;
	}

	/** Every request so far as path?query (query URL-decoded), in order. */
	public synchronized List<String> getRequests() {
		return new ArrayList<>(mRequests);
	}

	/** Broken-channel reports so far, each "channelId quality streamUrl". */
	public synchronized List<String> getBrokenReports() {
		return new ArrayList<>(mBrokenReports);
	}

	/** The user as /api/login shows it, plus "cart" (subscription ids) and "recordings" (as /api/dvrlist); null if unknown. */
	public synchronized JSONObject getUserState(String email) throws JSONException {
		User u = findUser(email);
		if (u == null) return null;
		JSONArray recs = new JSONArray();
		for (Rec r : u.recordings) recs.put(recordingJson(r));
		return userJson(u).put("cart", new JSONArray(u.cart)).put("recordings", recs);
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String path = uri.getRawPath(), query = uri.getRawQuery() == null ? "" : uri.getRawQuery();
		Map<String, String> params = parse(query);
		if ("POST".equals(ex.getRequestMethod())) params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		Reply r;
		synchronized (this) {
			mRequests.add(path + (query.isEmpty() ? "" : "?" + URLDecoder.decode(query, StandardCharsets.UTF_8)));
			try {
				r = route(path, params);
			} catch (Exception e) {
				r = text(500, "text/plain; charset=utf-8", String.valueOf(e));
			}
		}
		ex.getResponseHeaders().set("Content-Type", r.type);
		ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(r.body);
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> map = new LinkedHashMap<>();
		for (String kv : query.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) map.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private Reply route(String path, Map<String, String> q) throws Exception {
		if (path.startsWith("/api/")) return api(path.substring(5), q);
		if (path.equals("/ajax/reportBrokenChannel")) {
			mBrokenReports.add(q.get("channel_id") + " " + q.get("quality") + " " + q.get("stream_url"));
			return ok();
		}
		if (path.equals("/checkout")) return checkout(mCheckoutTokens.remove(q.get("autha") + "/" + q.get("authb")));
		if (path.startsWith("/logos/")) {
			InputStream in = path.contains("..") ? null : PortalServer.class.getResourceAsStream(path.substring(1));
			if (in == null) return error(404, "Not found");
			try (in) {
				return new Reply(200, "image/png", in.readAllBytes());
			}
		}
		if (path.endsWith(".m3u8")) return text(200, "application/vnd.apple.mpegurl", M3U8);
		if (path.equals("/vast") || path.equals("/brightroll/vast")) return text(200, "text/xml", VAST.replace("B/", mBase + "/"));
		if (path.equals("/wrapper")) return text(200, "text/xml", WRAPPER.replace("B/", mBase + "/"));
		if (path.equals("/empty")) return text(200, "text/xml", "<VAST version=\"2.0\"></VAST>");
		if (path.equals("/ad.mp4")) return new Reply(200, "video/mp4", MP4);
		if (path.startsWith("/t/")) return new Reply(204, "text/plain", new byte[0]);
		if (path.equals("/click")) return text(200, HTML, "<html><body>Advertiser page</body></html>");
		return error(404, "Not found");
	}

	private Reply api(String p, Map<String, String> q) throws Exception {
		if (p.equals("init")) return init(q);
		Session s = mSessions.get(q.get("session_key"));
		if (s == null) return NO_410.contains(p) ? error(403, "No session") : error(410, "Session expired");
		User u = s.user;
		switch (p) {
			case "login":
				User found = findUser(q.get("login"));
				if (found == null || !found.md5.equalsIgnoreCase(String.valueOf(q.get("password")))) return error(403, "Invalid login or password");
				s.user = found;
				return json(200, userJson(found));
			case "logout":
				s.user = null;
				return ok();
			case "register":
				return register(s, q.getOrDefault("email", "").trim(), q.getOrDefault("password", ""));
			case "passwordreset":
				return findUser(q.getOrDefault("email", "").trim()) != null ? ok() : error(404, "Email not found");
			case "keepalive":
				return ok();
			case "channels":
				JSONArray channels = new JSONArray();
				for (JSONObject c : list(mData.getJSONArray("channels"))) {
					JSONObject v = new JSONObject(c.toString()).put("logo", logo(c.getString("logo")));
					v.remove("preview");
					v.remove("seekable");
					channels.put(v);
				}
				return json(200, channels);
			case "groups":
				JSONArray groups = new JSONArray();
				for (JSONObject g : list(mData.getJSONArray("groups"))) groups.put(groupJson(g));
				return json(200, groups);
			case "group":
				for (JSONObject g : list(mData.getJSONArray("groups")))
					if (String.valueOf(g.getInt("group_id")).equals(q.get("group_id"))) return json(200, groupJson(g));
				return error(404, "Group not found");
			case "subscriptions":
				return json(200, mData.getJSONArray("subscriptions"));
			case "checkout/cart":
				JSONArray cart = new JSONArray();
				if (u != null) for (int id : u.cart) cart.put(obj("subscription_id", id, "state", true));
				return json(200, cart);
			case "authtoken":
				if (u == null) return error(403, "Not logged in");
				String a = token(), b = token();
				mCheckoutTokens.put(a + "/" + b, u);
				return json(200, obj("autha", a, "authb", b));
			case "dvrlist":
				if (u == null) return error(403, "Not logged in");
				JSONArray recs = new JSONArray();
				for (Rec r : u.recordings) recs.put(recordingJson(r));
				return json(200, obj("recordings", recs));
			case "dvradd":
				return dvrAdd(u, q);
			case "dvrremove":
				if (u == null) return error(403, "Not logged in");
				u.recordings.removeIf(r -> String.valueOf(r.id).equals(q.get("recording_id")));
				return ok();
			case "accountLocation":
				if (u == null) return error(403, "Not logged in");
				if (q.getOrDefault("country", "").isEmpty() || q.getOrDefault("city", "").isEmpty()) return error(400, "Country and city required");
				u.country = q.get("country");
				u.city = q.get("city");
				return ok();
		}
		if (p.startsWith("channel/")) return channelInfo(s, channel(p.substring(8)), q.getOrDefault("quality", "low"));
		if (p.startsWith("tvguide/")) return tvGuide(s, channel(p.substring(8)));
		if (p.startsWith("checkout/add-to-cart/") || p.startsWith("checkout/remove-from-cart/")) {
			int id = Integer.parseInt(p.substring(p.lastIndexOf('/') + 1));
			boolean add = p.contains("add");
			boolean success = u != null && subscription(id) != null && !u.owned.contains(id) && (add ? u.cart.add(id) : u.cart.remove(id));
			return json(200, obj("success", success));
		}
		return error(404, "Not found");
	}

	private Reply init(Map<String, String> q) throws JSONException {
		String key = token();
		Session s = new Session();
		s.rtsp = "rtsp".equals(q.get("channelProvider"));
		mSessions.put(key, s);
		JSONObject o = new JSONObject(mData.getJSONObject("settings").toString())
				.put("session_key", key).put("server_time", System.currentTimeMillis() / 1000);
		switch (mAds.split("/")[0]) {
			case "yume": o.put("yume", obj("adServerUrl", mBase + "/yume/", "domain", "local")); break;
			case "garvevo": o.put("garvevo", obj("domain", mBase, "network_id", 1, "subnetwork_id", 1)); break;
			case "smartclip": o.put("smartclip", obj("vastUrl", mBase + (mAds.contains("/") ? mAds.substring(9) : "/vast"))); break;
			case "brightroll": o.put("brightroll", obj("site_id", 1)); break;
		}
		return json(200, o);
	}

	private Reply register(Session s, String email, String password) throws JSONException {
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(400, "Invalid email address");
		if (findUser(email) != null) return error(400, "Email already registered");
		if (password.isEmpty()) return error(400, "Password required");
		int id = mUsers.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
		String nickname = email.substring(0, email.indexOf('@'));
		s.user = addUser(id, email, findUser(nickname) == null ? nickname : nickname + id, password);
		return json(200, userJson(s.user));
	}

	private Reply channelInfo(Session s, JSONObject c, String quality) throws JSONException {
		if (c == null) return error(404, "Channel not found");
		int id = c.getInt("id");
		int preview = owns(s.user, id) ? 0 : c.optInt("preview", 0);
		JSONArray streams = new JSONArray();
		for (String qu : new String[] {"high", "low"}) {
			String url = (s.rtsp ? "rtsp://127.0.0.1:" + mHttp.getAddress().getPort() : mBase) + "/live/" + id + "/" + qu
					+ (s.rtsp ? "" : ".m3u8") + (c.optBoolean("seekable") ? "?token=" + id + "&sm=t" : "");
			int wt = qu.equals("low") && c.getBoolean("is_free_sd_mode") ? 0 : preview;
			streams.put(obj("quality", qu, "url", url, "name", qu.equals("high") ? "High" : "Low", "is_adaptive", false, "watch-timeout", wt));
		}
		int wt = quality.equals("low") && c.getBoolean("is_free_sd_mode") ? 0 : preview;
		return json(200, obj("streams", streams, "watch-timeout", wt, "recordable", c.getBoolean("has_tvguide"),
				"has_tvguide", c.getBoolean("has_tvguide"), "is_interactive", false, "preload_timeout", 0));
	}

	private Reply tvGuide(Session s, JSONObject c) throws JSONException {
		if (c == null) return error(404, "Channel not found");
		JSONArray guide = new JSONArray();
		long now = System.currentTimeMillis() / 1000;
		for (JSONObject pr : programmes(c.getInt("id"))) {
			long end = pr.getLong("enddatetime");
			guide.put(new JSONObject(pr.toString()).put("allow_dvr", s.user != null && s.user.dvr && end > now).put("user_logged", s.user != null));
		}
		return json(200, guide);
	}

	private Reply dvrAdd(User u, Map<String, String> q) throws JSONException {
		if (u == null || !u.dvr) return error(403, "Recording not allowed");
		JSONObject pr = null;
		for (JSONObject x : programmes(Integer.parseInt(q.getOrDefault("channel_id", "0"))))
			if (x.getString("programme").equals(q.get("programme_id"))) pr = x;
		if (pr == null) return error(404, "Programme not found");
		for (Rec r : u.recordings)
			if (r.programme.equals(q.get("programme_id"))) return error(409, "Programme already recorded");
		if (u.recordings.size() >= u.quota) return error(402, "No recording space left");
		Rec r = addRecording(u, pr.getInt("channel_id"), pr.getString("programme"), pr.getString("programme_name"),
				pr.getLong("startdatetime"), pr.getLong("enddatetime"));
		return json(200, recordingJson(r));
	}

	private Reply checkout(User u) throws JSONException {
		if (u == null) return text(403, HTML, "<html><body><h1>Checkout</h1><p>This checkout link is not valid.</p></body></html>");
		StringBuilder sb = new StringBuilder("<html><body><h1>Checkout</h1><ul>");
		BigDecimal total = BigDecimal.ZERO;
		for (int id : u.cart) {
			JSONObject sub = subscription(id);
			sb.append("<li>").append(sub.getString("title")).append(": ").append(sub.getString("price")).append(' ').append(sub.getString("currency")).append("</li>");
			total = total.add(new BigDecimal(sub.getString("price")));
		}
		return text(200, HTML, sb.append("</ul><p>Total: ").append(total).append(" USD</p><p>Payment is not available.</p></body></html>").toString());
	}

	// ---- data ----

	private User addUser(int id, String email, String nickname, String password) {
		User u = new User();
		u.id = id;
		u.email = email;
		u.nickname = nickname;
		u.md5 = md5(password);
		mUsers.add(u);
		return u;
	}

	private Rec addRecording(User u, int channelId, String programme, String title, long start, long end) {
		Rec r = new Rec();
		r.id = mNextRecordingId++;
		r.channelId = channelId;
		r.programme = programme;
		r.title = title;
		r.start = start;
		r.end = end;
		u.recordings.add(r);
		return r;
	}

	private User findUser(String login) {
		for (User u : mUsers)
			if (u.email.equalsIgnoreCase(login) || u.nickname.equalsIgnoreCase(login)) return u;
		return null;
	}

	private JSONObject channel(String id) throws JSONException {
		for (JSONObject c : list(mData.getJSONArray("channels")))
			if (String.valueOf(c.getInt("id")).equals(id)) return c;
		return null;
	}

	private JSONObject subscription(int id) throws JSONException {
		for (JSONObject sub : list(mData.getJSONArray("subscriptions")))
			if (sub.getInt("subscription_id") == id) return sub;
		return null;
	}

	private boolean owns(User u, int channelId) throws JSONException {
		if (u != null)
			for (int id : u.owned)
				if (subscription(id).getJSONArray("channels").toString().contains("\"" + channelId + "\"")) return true;
		return false;
	}

	/** The channel's programmes, anchored at the server's start (data times are minutes from it). */
	private List<JSONObject> programmes(int channelId) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		JSONArray data = mData.getJSONObject("programmes").optJSONArray(String.valueOf(channelId));
		if (data == null) return out;
		for (int i = 0; i < data.length(); i++) {
			JSONObject d = data.getJSONObject(i);
			long start = mAnchor + d.getLong("start") * 60;
			out.add(obj("channel_id", channelId, "programme", channelId + "-" + i, "startdatetime", start,
					"enddatetime", start + d.getLong("duration") * 60, "duration", d.getLong("duration") + " min",
					"programme_name", d.getString("name"), "programme_description", d.getString("description"),
					"programme_category", d.getString("category")));
		}
		out.sort((x, y) -> Long.compare(x.optLong("startdatetime"), y.optLong("startdatetime")));
		return out;
	}

	private JSONObject userJson(User u) throws JSONException {
		JSONArray subs = new JSONArray();
		for (int id : u.owned) subs.put(obj("subscription_id", id, "state", true, "channels", subscription(id).getJSONArray("channels")));
		JSONObject o = obj("id", u.id, "email", u.email, "nickname", u.nickname, "hash_md5", u.md5, "allow_dvr", u.dvr, "subscriptions", subs);
		return u.country == null ? o : o.put("home_location", obj("country", u.country, "city", u.city));
	}

	private JSONObject groupJson(JSONObject g) throws JSONException {
		return new JSONObject(g.toString()).put("logo_uri", logo(g.getString("logo_uri")));
	}

	private JSONObject recordingJson(Rec r) throws JSONException {
		long now = System.currentTimeMillis() / 1000, d = r.end - r.start;
		int status = now < r.start ? 1 : now < r.end ? 2 : 3;
		JSONObject o = obj("id", r.id, "channel_id", r.channelId, "title", r.title, "time_start", r.start,
				"duration", String.format("%02d:%02d:%02d", d / 3600, d / 60 % 60, d % 60),
				"status", new String[] {"Scheduled", "Recording", "Recorded"}[status - 1], "status_code", status);
		return status == 3 ? o.put("stream_url", mBase + "/dvr/" + r.id + ".m3u8") : o;
	}

	private String logo(String name) {
		return name.isEmpty() ? "" : mBase + "/logos/" + name + ".png";
	}

	// ---- helpers ----

	private String token() {
		byte[] b = new byte[16];
		mRandom.nextBytes(b);
		return HexFormat.of().formatHex(b);
	}

	private static String md5(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
		return out;
	}

	private static JSONObject obj(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	private static Reply text(int code, String type, String body) {
		return new Reply(code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply json(int code, Object o) {
		return text(code, JSON, o.toString());
	}

	private static Reply error(int code, String reason) throws JSONException {
		return json(code, obj("code", code, "reason", reason));
	}

	private static Reply ok() throws JSONException {
		return json(200, obj("success", true));
	}
}
