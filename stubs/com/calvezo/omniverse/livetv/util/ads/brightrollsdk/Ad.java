/*
 * Stand-in for the BrightRoll Android SDK class Ad (com.brightroll.androidsdk.Ad), written
 * from the app's calls. fetch() GETs a VAST 2 InLine ad through the app's AsyncHttpRequest
 * from <portal base URL>/brightroll/vast (the config gives no URL) and keeps its video
 * MediaFile and tracking URLs; show() plays it in AdActivity, started for result.
 */
package com.calvezo.omniverse.livetv.util.ads.brightrollsdk;

import android.app.Activity;
import android.content.Intent;

import com.calvezo.omniverse.livetv.api.API;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class Ad implements AsyncHttpRequestDelegate {

	public static final int REQUEST_CODE_ACTIVITY_COMPLETED = 5;

	static final String EXTRA_MEDIA = "media";
	static final String EXTRA_EVENTS = "events";
	static final String EXTRA_URLS = "urls";

	static Ad displayedAd;

	private AdDelegate delegate;
	private int sitePlacementId;
	private RTB rtb;
	private boolean canShow;
	private String mediaUrl;
	private final ArrayList<String> events = new ArrayList<String>();
	private final ArrayList<String> urls = new ArrayList<String>();

	public AdDelegate getDelegate() {
		return delegate;
	}

	public void setDelegate(AdDelegate delegate) {
		this.delegate = delegate;
	}

	public void setSitePlacementId(int sitePlacementId) {
		this.sitePlacementId = sitePlacementId;
	}

	public RTB getRTB() {
		if (rtb == null) rtb = new RTB(this);
		return rtb;
	}

	public void fetch() {
		canShow = false;
		AsyncHttpRequest request = new AsyncHttpRequest();
		request.setUrl(API.getInstance().getSession().getHomeUrl() + "/brightroll/vast?siteId=" + sitePlacementId
				+ "&n=" + System.currentTimeMillis() + "&platform=android" + getRTB().queryString());
		request.setDelegate(this);
		request.start();
	}

	public void show() {
		Activity a = delegate == null ? null : delegate.getAdActivity();
		if (!canShow || a == null) return;
		canShow = false;
		displayedAd = this;
		a.startActivityForResult(new Intent(a, AdActivity.class).putExtra(EXTRA_MEDIA, mediaUrl)
				.putExtra(EXTRA_EVENTS, events.toArray(new String[0])).putExtra(EXTRA_URLS, urls.toArray(new String[0])),
				REQUEST_CODE_ACTIVITY_COMPLETED);
	}

	@Override
	public void asyncHttpRequestCompleted(AsyncHttpRequest request) {
		mediaUrl = null;
		events.clear();
		urls.clear();
		try {
			Document vast = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(request.getResponseContent())));
			NodeList media = vast.getElementsByTagName("MediaFile");
			for (int i = 0; i < media.getLength() && mediaUrl == null; i++) {
				if (((Element)media.item(i)).getAttribute("type").startsWith("video/")) mediaUrl = media.item(i).getTextContent().trim();
			}
			addTracking(vast.getElementsByTagName("Impression"), "impression");
			addTracking(vast.getElementsByTagName("Error"), "error");
			addTracking(vast.getElementsByTagName("Tracking"), null);
		} catch (Exception e) {
			mediaUrl = null;
		}
		canShow = mediaUrl != null && mediaUrl.length() > 0;
		if (delegate == null) return;
		if (canShow) delegate.adFetched(this);
		else delegate.adFetchFailed(this);
	}

	@Override
	public void asyncHttpRequestFailed(AsyncHttpRequest request) {
		canShow = false;
		if (delegate != null) delegate.adFetchFailed(this);
	}

	private void addTracking(NodeList nodes, String event) {
		for (int i = 0; i < nodes.getLength(); i++) {
			String url = nodes.item(i).getTextContent().trim();
			if (url.length() == 0) continue;
			events.add(event != null ? event : ((Element)nodes.item(i)).getAttribute("event"));
			urls.add(url);
		}
	}
}
