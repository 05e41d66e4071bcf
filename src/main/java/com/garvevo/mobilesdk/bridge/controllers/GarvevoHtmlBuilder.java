package com.garvevo.mobilesdk.bridge.controllers;

import android.content.Context;

import com.garvevo.mobilesdk.io.IOUtils;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class GarvevoHtmlBuilder
{
	private static final LogUtil LOGGER = LogUtil.getInstance(GarvevoHtmlBuilder.class);

	/**
	 * Each SOURCE is a path inside the jar and its ALIAS is the same path with a leading slash.
	 * Both go to copyTextFromJarIntoAssetDir, whose result is used as a local file path.
	 */
	private static final String MRAID_JAVA_SCRIPT_LIB_SOURCE = "js/ormma.js";
	private static final String MRAID_JAVA_SCRIPT_LIB_ALIAS = "/" + MRAID_JAVA_SCRIPT_LIB_SOURCE;
	private static final String MRAID_ANDROID_BRIDGE_JAVA_SCRIPT_LIB_SOURCE = "js/ormma_bridge.js";
	private static final String MRAID_ANDROID_BRIDGE_JAVA_SCRIPT_LIB_ALIAS = "/" + MRAID_ANDROID_BRIDGE_JAVA_SCRIPT_LIB_SOURCE;
	private static final String MRAID_CHECK_JAVA_SCRIPT_LIB_SOURCE = "js/mraid.js";
	private static final String MRAID_CHECK_JAVA_SCRIPT_LIB_ALIAS = "/" + MRAID_CHECK_JAVA_SCRIPT_LIB_SOURCE;
	private static final String MRAID_HTML_STUB_SOURCE = "html_stub/garvevo_html_stub.html";
	private static final String MRAID_HTML_STUB_ALIAS = "/" + MRAID_HTML_STUB_SOURCE;
	private static final String HTML_SCRIPT_TAG = " <script type=\"text/javascript\">{0}</script>";
	
	/**
	 * Matches `<img src=` with optional spaces around the equals sign and optional backslashes
	 * before either quote, so escaped quotes inside script strings still match. For example `<img
	 * src=\"a.png\"` gives group 1 `a.png`. The match is case-sensitive and needs exactly one
	 * space after img.
	 */
	private static final String IMG_SRC_PATTERN = "<img src\\s*=\\s*\\\\*['\"]([^\\\\'\"]*)\\\\*['\"]";
	private static final String BASE_URL_PATTERN = "['\"]baseURL['\"]\\s*:\\s*['\"]([^'\"]*)['\"]";
	
	/**
	 * File extensions, without the dot and compared case-sensitively, whose manifest entries are
	 * not cached.
	 */
	private static final String[] NON_CACHEABLE_FILES = {"mpg", "mpe", "mpeg", "mpeg-1", "mpeg-2", "m1s",
	        "mpa", "mp2", "m2a", "mp2v", "m2v", "m2s", "mov", "mp4", "mkv", "m4v", "rm", "ra", "ram", "rmvb",
	        "avi", "asf", "asx", "wmv", "wma", "wmx", "webm", "3gp", "3g2", "flv", "f4v", "ogm", "ogv", "qt",
	        "vob", "4mp", "8svx", "aif", "a2m", "aa", "aa3", "aax", "abc", "abm", "ac3", "acd", "acm", "act",
	        "adg", "adt", "adts", "adv", "afc", "agm", "aifc", "aiff", "akp", "alc", "amr", "als", "amxd",
	        "ape", "at3", "band", "caf", "cda", "cpr", "dcf", "dmsa", "dmse", "dss", "emp", "emx", "flac",
	        "gpx", "iff", "kpl", "m3u", "m3u8", "m4a", "m4b", "m4r", "mid", "midi", "mod", "mp3", "mpa",
	        "mpga", "nki", "nra", "ogg", "omf", "pcast", "pls", "ptf", "ra", "ram", "rns", "rx2", "seq",
	        "sib", "snd", "stm", "wav", "wma"
	};
	
	public class AdPath
	{
		private String localFilePath;
		private String cacheServerPath;

		public String getLocalFilePath()
		{
			return localFilePath;
		}

		public String getCacheServerPath()
		{
			return cacheServerPath;
		}

		public AdPath(String localFilePath, String cacheServerPath)
		{
			this.localFilePath = localFilePath;
			this.cacheServerPath = cacheServerPath;
		}
	}

	private UtilityController utilityController;

	public GarvevoHtmlBuilder(UtilityController uController)
	{
		this.utilityController = uController;
	}

	/**
	 * localCachePath must name an existing directory, and ad.html there is overwritten on each
	 * call. Manifest failures are only logged, so the page is written even when no resources were
	 * found.
	 */
	public AdPath buildMraidCachedHtml(Context ctx, Ad ad, String localCachePath) throws IOException, AssetControllerException {
		String mraidScriptPath = utilityController.copyTextFromJarIntoAssetDir(
				MRAID_JAVA_SCRIPT_LIB_ALIAS, MRAID_JAVA_SCRIPT_LIB_SOURCE);

		String mraidBridgeScriptPath = utilityController
				.copyTextFromJarIntoAssetDir(
						MRAID_ANDROID_BRIDGE_JAVA_SCRIPT_LIB_ALIAS,
						MRAID_ANDROID_BRIDGE_JAVA_SCRIPT_LIB_SOURCE);

		String mraidCheckScriptPath = utilityController
				.copyTextFromJarIntoAssetDir(MRAID_CHECK_JAVA_SCRIPT_LIB_ALIAS,
						MRAID_CHECK_JAVA_SCRIPT_LIB_SOURCE);

		String mraidHTMLStub = utilityController.copyTextFromJarIntoAssetDir(
				MRAID_HTML_STUB_ALIAS, MRAID_HTML_STUB_SOURCE);

		FileInputStream fis = new FileInputStream(mraidHTMLStub);
		String htmlStub = IOUtils.toString(fis);
		fis.close();

		// Runs only for its side effect on the ad's caching list. The HTML built below does not
		// depend on it.
		extractManifest(ad);
		
		// The stub acts as the MessageFormat pattern, so literal braces or single quotes in it
		// must follow MessageFormat escaping. The four arguments are inserted as they are.
		String html = MessageFormat.format(htmlStub,
				"file://" + mraidBridgeScriptPath,
				"file://" + mraidScriptPath, "file://" + mraidCheckScriptPath,
				getScriptTag(ad));

		File adFile = new File(localCachePath
				+ "/ad.html");
		if (!adFile.exists())
		{
			adFile.createNewFile();
		}

		FileWriter fw = new FileWriter(adFile);
		try {
			fw.write(html);
		} finally {
			fw.close();
		}
		LOGGER.d("Saved ad locally as: " + adFile.getPath());
		String serverPath = "file://" + adFile.getPath();
		return new AdPath(adFile.getAbsolutePath(), serverPath);

	}
	
	/**
	 * Only GARVEVO_SIMPLE scans img tags. Every other type, and a null type because equals(null)
	 * is false, takes the manifest path.
	 */
	private void extractManifest(Ad ad)
	{
		try {
			if(AdType.GARVEVO_SIMPLE.equals(ad.getAdType())) {
				extractManifestForSimpleAd(ad);
			} else {
				extractManifestForRichAd(ad);
			}
		} catch (Exception e) {
			LOGGER.e("Can not create the manifest file for: "+ad.getResourcesPath(),e);
		}
	}
	
	/**
	 * Makes one addResourceForCaching call per match, in document order, so an image that appears
	 * twice is passed twice.
	 */
	private void extractManifestForSimpleAd(Ad ad)
	{
		Pattern imageRegExp = Pattern.compile(IMG_SRC_PATTERN);
		Matcher matcher = imageRegExp.matcher(ad.getHtml5Content());
		while(matcher.find())
		{
			ad.addResourceForCaching(matcher.group(1));
		}
	}
	
	/**
	 * Works only with a non-empty manifest URL. It fetches baseUrl plus "/ad.appcache" on a fresh
	 * client and adds the cacheable entries to the ad.
	 */
	private void extractManifestForRichAd(Ad ad)
	{
		StringBuilder result = new StringBuilder();
		
		String baseUrl = ad.getManifestUrl();
		if(baseUrl != null && baseUrl.length() > 0)
		{
			LOGGER.d("BaseUrl has been found: " + baseUrl);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			HttpParams httpParams = new BasicHttpParams();
			// 1500 ms for the socket read, the connect and the wait for a pooled connection.
			HttpConnectionParams.setSoTimeout(httpParams, 1500);
			HttpConnectionParams.setConnectionTimeout(httpParams, 1500);
			ConnManagerParams.setTimeout(httpParams, 1500);
			DefaultHttpClient httpClient = new DefaultHttpClient(
				new ThreadSafeClientConnManager(httpParams, registry), httpParams
			);
			String url = baseUrl + "/ad.appcache";
			HttpGet httpGet = new HttpGet(url);
			LOGGER.d("[HTTP GET manifest:] " + url);
			try {
				String responseAsString = EntityUtils.toString(httpClient.execute(httpGet).getEntity(), "UTF-8");
				StringReader reader = new StringReader(responseAsString);
				BufferedReader lineReader = new BufferedReader(reader);
				String line;
				
				// Entries are taken only while this is true. It turns on at the CACHE MANIFEST
				// header and at CACHE:, and off at NETWORK:, FALLBACK: or SETTINGS:.
				boolean cacheSectionFound = false;
				List<String> blackList = Arrays.asList(NON_CACHEABLE_FILES);
				while((line = lineReader.readLine()) != null)
				{
					line = line.trim();
					if("CACHE MANIFEST".equalsIgnoreCase(line))
					{
						cacheSectionFound = true;
						continue;
					}
					if(line.length() == 0 || line.startsWith("#"))
					{
						continue;
					}
					// Section headers must match exactly after trimming, with the same case.
					if("CACHE:".equals(line) || "NETWORK:".equals(line) || "FALLBACK:".equals(line) || "SETTINGS:".equals(line))
					{
						cacheSectionFound = "CACHE:".equals(line);
						continue;
					}
					if(cacheSectionFound)
					{
						// The extension is the text after the last dot, used only when that dot is
						// neither first nor last. 'media/clip.mp4' gives mp4 and is skipped, but
						// 'clip.MP4' gives MP4 and is kept. 'a.mp3?v=1' gives 'mp3?v=1' and is
						// also kept.
						int dotLastIndex = line.lastIndexOf(".");
						String fileExtension = "";
						if(dotLastIndex > 0 && dotLastIndex < (line.length() - 1))
						{
							fileExtension = line.substring(dotLastIndex + 1);
						}
						if(blackList.contains(fileExtension))
						{
							LOGGER.d("Blacklisted resource is ignored from caching: " + line);
							continue;
						}
						if(result.length() > 0)
						{
							result.append("\n");
						}
						String resourceURL = null;						
						// An entry starting with http, which includes https, is used as is. Any
						// other entry is joined to baseUrl with exactly one slash: base B with
						// 'img/a.png' gives 'B/img/a.png', and if B already ends in / no slash is
						// added.
						if(line.startsWith("http"))
						{
							resourceURL = line;
						}
						else
						{
							if(line != null && !"null".equals(line)) {
								resourceURL = baseUrl + (baseUrl.endsWith("/")? "" : "/") + line;															
							}
						}
						if(resourceURL != null) {
							ad.addResourceForCaching(resourceURL);
						}
					}
				}
			} catch (Exception e) {
				// Any failure stops reading the manifest, and resources added before it stay on
				// the ad.
				LOGGER.w("Could not get the manifest file.", e);
				return;
			} finally {
				// Each call builds its own client, so its connection manager is shut down on every
				// path, including the early return.
				httpClient.getConnectionManager().shutdown();
			}
		}
		else
		{
			LOGGER.d("Empty manifest URL");
		}
	}

	/**
	 * Builds the same page as buildMraidCachedHtml but skips manifest extraction. It stores the
	 * page in the file HtmlFileRepository creates for adViewHashCode, and ctx is used only to
	 * build that repository.
	 */
	public String buildMraidHtml(Context ctx, Ad ad, int adViewHashCode)
		throws IOException, AssetControllerException
	{

		String mraidScriptPath = utilityController.copyTextFromJarIntoAssetDir(
				MRAID_JAVA_SCRIPT_LIB_ALIAS,
				MRAID_JAVA_SCRIPT_LIB_SOURCE);

		String mraidBridgeScriptPath = utilityController
				.copyTextFromJarIntoAssetDir(
						MRAID_ANDROID_BRIDGE_JAVA_SCRIPT_LIB_ALIAS,
						MRAID_ANDROID_BRIDGE_JAVA_SCRIPT_LIB_SOURCE);

		String mraidCheckScriptPath = utilityController
				.copyTextFromJarIntoAssetDir(
						MRAID_CHECK_JAVA_SCRIPT_LIB_ALIAS,
						MRAID_CHECK_JAVA_SCRIPT_LIB_SOURCE);

		String mraidHTMLStub = utilityController.copyTextFromJarIntoAssetDir(
				MRAID_HTML_STUB_ALIAS, MRAID_HTML_STUB_SOURCE);

		File f = new File(mraidHTMLStub);
		FileReader reader = new FileReader(f);
		char[] buff = new char[1024];
		int readCount = reader.read(buff);
		StringBuilder builder = new StringBuilder();
		// Appends only readCount chars per pass, so a short final read adds no stale buffer
		// content. The loop ends when read returns -1.
		while (readCount != -1)
		{
			builder.append(buff, 0, readCount);
			readCount = reader.read(buff);
		}
		reader.close();
		
		String scriptTag = getScriptTag(ad);

		LOGGER.d("Building html with: mraidBridgeScriptPath=" + (mraidBridgeScriptPath == null? "null" : mraidBridgeScriptPath)
			+ "; mraidScriptPath:" + (mraidScriptPath == null? "null" : mraidScriptPath)
			+ "; mraidCheckScriptPath:" + (mraidCheckScriptPath == null? "null" : mraidCheckScriptPath)
			+ "; scriptTag:" + (scriptTag == null? "null" : scriptTag));
		
		String html = MessageFormat.format(builder.toString(),
				"file://" + mraidBridgeScriptPath,
				"file://" + mraidScriptPath, "file://" + mraidCheckScriptPath,
				scriptTag);

		HtmlFileRepository fileRepo = new HtmlFileRepository(ctx);
		File adFile = fileRepo.createFile(adViewHashCode);
		if (!adFile.exists())
			adFile.createNewFile();
		FileWriter fw = new FileWriter(adFile);
		try {
			fw.write(html);
		} finally {
			fw.close();
		}
		LOGGER.d("Saved ad locally as: " + adFile.getPath());
		return "file://" + adFile.getPath();
	}
	
	/**
	 * Content that already starts with "<script" is returned as it is. The check is case-sensitive
	 * and allows no leading whitespace. Other content is wrapped in one inline script tag, so
	 * 'foo();' becomes ' <script type="text/javascript">foo();</script>' with a leading space.
	 * Null content throws NullPointerException.
	 */
	private String getScriptTag(Ad ad)
	{
		String htmlSnippet = ad.getHtml5Content();
		if(! htmlSnippet.startsWith("<script"))
		{
			htmlSnippet = MessageFormat.format(HTML_SCRIPT_TAG, htmlSnippet);
		}
		return htmlSnippet;
	}

}
