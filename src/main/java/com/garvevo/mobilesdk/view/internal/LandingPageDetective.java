package com.garvevo.mobilesdk.view.internal;

import com.garvevo.mobilesdk.BaseGarvevoConfiguration;
import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequester;
import com.garvevo.mobilesdk.adprovider.net.request.http.HttpRequesterException;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.offlinetracking.OfflineTrackingService;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * Class used for detecting target landing page of the ad item.
 * 
 */
public class LandingPageDetective {

    private static final String LOCATION_HEADER = "Location";
    private static final LogUtil LOGGER = LogUtil
	    .getInstance(LandingPageDetective.class);
    private BaseGarvevoConfiguration configuration;
    private OfflineTrackingService offlineTrackingService;

    public LandingPageDetective(BaseGarvevoConfiguration adConfig,
	    OfflineTrackingService service) {
	this.configuration = adConfig;
	this.offlineTrackingService = service;
    }

    // This method detects whether the url is special. There is no redirection for
    // tel, email, sms ....
    // Special link url, which is called from
    // ad possibly shows device dialers or start another activity.
    private boolean isSpecialLink(String url) {
	return url.startsWith(SpecialLinkType.TEL.getPrefix())
		|| url.startsWith(SpecialLinkType.MAILTO.getPrefix())
		|| url.startsWith(SpecialLinkType.SMS.getPrefix())
		|| url.startsWith(SpecialLinkType.CALLTO.getPrefix())
		|| url.startsWith(SpecialLinkType.MARKET.getPrefix())
		|| url.startsWith(SpecialLinkType.GEO.getPrefix())
		|| url.startsWith(SpecialLinkType.STREETVIEW.getPrefix());
    }

    /**
     * This method requests provided url over HTTP and detects final landing
     * page (if there are any redirects that is)
     * 
     * @param url
     *            Url to which ad points to and we want to detect landing
     *            page(the final url).
     * @param landingPageDetectiveCallback
     *            Callback for notifying Landing page detective result.
     */
    public void detectLandingPageAsync(String url,
	    final LandingPageDetectiveCallback landingPageDetectiveCallback) {

	// When opening landing pages through the browser is allowed, the url is handed back unchanged
	// on the calling thread and no request is made.
	if (configuration.openLandingPagesThroughBrowserAllowed()) {
	    landingPageDetectiveCallback.onLandingPage(url);
	    return;
	}

	// currentURL is shared by the redirect handler and doInBackground. It always holds the most
	// recent URL seen for this one request.
	SafeAsyncTask<Object, Void> task = new SafeAsyncTask<Object, Void>() {

	    private String currentURL;

	    @Override
	    protected Void doInBackground(Object... params) {
		// The casts rely on the argument order passed to execute below: url first, callback
		// second.
		String url = (String) params[0];
		final LandingPageDetectiveCallback callback = (LandingPageDetectiveCallback) params[1];

		HttpRequester httpRequester = new HttpRequester(
			new RedirectHandler() {

			    @Override
			    public boolean isRedirectRequested(HttpResponse response,
				    HttpContext context) {
				boolean isRedirectRequested = false;
				int httpResponseCode = response
					.getStatusLine().getStatusCode();
				// Only a 3xx response that has at least one Location header counts as a redirect.
				// If there are several Location headers, only the first is used.
				if (httpResponseCode >= 300
					&& httpResponseCode < 400) {

				    Header[] locationHeaders = response
					    .getHeaders(LOCATION_HEADER);
				    LOGGER.d("isRedirectRequested: HTTP "
					    + httpResponseCode + ", has location: "
					    + (locationHeaders.length > 0));
				    if (locationHeaders.length > 0) {
					currentURL = locationHeaders[0]
						.getValue();

					// Every redirect target is tracked, including special links that are then not
					// followed.
					if (offlineTrackingService != null) {
					    offlineTrackingService.trackURL(currentURL);
					}
					LOGGER.d("isRedirectRequested: url "
						+ currentURL);
					// Returning false if current location
					// header is for Special link
					isRedirectRequested = !isSpecialLink(currentURL);
				    }
				}
				return isRedirectRequested;
			    }

			    @Override
			    public URI getLocationURI(HttpResponse response,
				    HttpContext context) throws ProtocolException {
				try {
				    // This relies on isRedirectRequested having just stored the Location value in
				    // currentURL. A malformed value is reported as a ProtocolException.
				    return new URI(currentURL);
				} catch (URISyntaxException e) {
				    throw new ProtocolException("Bad URI.", e);
				}
			    }
			});

		// Perform http request and await result
		try {
		    // Set before the request so that, when there is no redirect, the callback receives the
		    // original url.
		    currentURL = url;
		    HttpResponse response = httpRequester.performHttpGet(url,
			    null);
		    int httpResponseCode = response.getStatusLine()
			    .getStatusCode();

		    LOGGER.d("Landing page: " + currentURL + " - HTTP "
			    + httpResponseCode);
		    // This runs on the background thread, and the url passed is the last redirect target
		    // that was accepted or stopped at.
		    callback.onLandingPage(currentURL);
		} catch (HttpRequesterException e) {
		    LOGGER.w("Landing page detective failed to detect landing page.",
			    e);
		    // The url passed may be a redirect target rather than the original, depending on how
		    // far the request got before failing.
		    callback.onError(currentURL);
		}

		return null;
	    }
	};
	// The order must match the casts in doInBackground.
	task.execute(url, landingPageDetectiveCallback);
    }

    /**
     * Callbacks for LandingPageDetective
     */
    public interface LandingPageDetectiveCallback {
	void onLandingPage(String url);

	void onError(String url);
    }
}
