/*
 * Expands tag placeholders in tracking URLs and sends them as asynchronous HTTP GET requests,
 * passing the body text to an optional listener. setPlaceholder replaces cache-busting tags with
 * the current millisecond time and replaces device tags with URL-encoded values from
 * SCInstreamSDKenv and SCInstreamSDKmodel; get applies it and starts an AsyncTask. The task shares
 * cookies with Android's WebView CookieManager. It sends the stored cookies for the URL's host and
 * follows redirects through ExtRedirectHandler, which keeps the last redirect's Set-Cookie
 * headers. It then stores those cookies and the final response's cookies back under the same host.
 */
package de.taltevia.scinstreamsdk.utils;

import android.net.Uri;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import de.taltevia.scinstreamsdk.SCInstreamSDK;
import de.taltevia.scinstreamsdk.model.SCInstreamSDKenv;
import de.taltevia.scinstreamsdk.model.SCInstreamSDKmodel;

import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * SDK Http methods
 */
public class SCInstreamSDKhttp {
	
    /**
     * Read when a request finishes, not when get() is called: onError reads it on the worker
     * thread and onResponse on the UI thread. Setting it after get() therefore still applies to
     * requests still running.
     */
    private HttpListener httpListener;

    public interface HttpListener {
        void onResponse(String response);
        void onError(String error);
    }

    /**
     * URL placeholder replacement.
     */
    public static String setPlaceholder(String URL) {
		// All eight cache-busting tags share one timestamp string, so they get the same value
		// within one URL. "%%" collapses to "%" first: "c=%%random%%" becomes "c=%random%", then
		// "c=12345" at a clock value of 12345.
		String cachebuster = String.valueOf(System.currentTimeMillis());
		String s = URL.replaceAll("%%"             , "%");
		s = s.replaceAll("\\[timestamp\\]"   , cachebuster);
		s = s.replaceAll("\\[cachebuster\\]" , cachebuster);
		s = s.replaceAll("\\[random\\]"      , cachebuster);
		s = s.replaceAll("\\[randnum\\]"     , cachebuster);
		s = s.replaceAll("%timestamp%"   , cachebuster);
		s = s.replaceAll("%cachebuster%" , cachebuster);
		s = s.replaceAll("%random%"      , cachebuster);
		s = s.replaceAll("%randnum%"     , cachebuster);

		// Each environment value is looked up and URL-encoded only when indexOf finds one of its
		// two tag spellings past position 0. URLs without the tag skip the lookup.
		if (s.indexOf("[os]") > 0 || s.indexOf("%os%") > 0) {
			String os = URLEncoder.encode(SCInstreamSDKenv.os());
			s = s.replaceAll("\\[os\\]" , os);
			s = s.replaceAll("%os%"  , os);
		}
		if (s.indexOf("[os_version]") > 0 || s.indexOf("%os_version%") > 0) {
			String osVersion = URLEncoder.encode(SCInstreamSDKenv.osVersion());
			s = s.replaceAll("\\[os_version\\]" , osVersion);
			s = s.replaceAll("%os_version%"  , osVersion);
		}
		if (s.indexOf("[screen_res]") > 0 || s.indexOf("%screen_res%") > 0) {
			String screenRes = URLEncoder.encode(SCInstreamSDKenv.screenRes());
			s = s.replaceAll("\\[screen_res\\]" , screenRes);
			s = s.replaceAll("%screen_res%"  , screenRes);
		}
		if (s.indexOf("[carrier]") > 0 || s.indexOf("%carrier%") > 0) {
			String carrier = URLEncoder.encode(SCInstreamSDKenv.carrier());
			s = s.replaceAll("\\[carrier\\]" , carrier);
			s = s.replaceAll("%carrier%"  , carrier);
		}
		if (s.indexOf("[connection_type]") > 0 || s.indexOf("%connection_type%") > 0) {
			String connectionType = URLEncoder.encode(SCInstreamSDKenv.connectionType());
			s = s.replaceAll("\\[connection_type\\]" , connectionType);
			s = s.replaceAll("%connection_type%"  , connectionType);
		}
		if (s.indexOf("[orientation]") > 0 || s.indexOf("%orientation%") > 0) {
			String orientation = URLEncoder.encode(SCInstreamSDKenv.orientation());
			s = s.replaceAll("\\[orientation\\]" , orientation);
			s = s.replaceAll("%orientation%"  , orientation);
		}
		
		// Take the SCDID from the source configured in the model (SCDID will be zero length for any other source)
		if (s.indexOf("[scdid]") > 0 || s.indexOf("%scdid%") > 0) { 
            String scdid = "";
            SCInstreamSDK.ScdidSource scdidFrom = SCInstreamSDKmodel.getScdidFrom();
            switch(scdidFrom) {
                case ANDROIDID: scdid = URLEncoder.encode(SCInstreamSDKenv.androidId()); break;
                case EMEI: scdid = URLEncoder.encode(SCInstreamSDKenv.imei()); break;
                case MACID: scdid = URLEncoder.encode(SCInstreamSDKenv.macId()); break;
                case CUSTOM: scdid = URLEncoder.encode(SCInstreamSDKenv.customScdid()); break;
                default:  break;
            }
            s = s.replaceAll("\\[scdid\\]" , scdid);
            s = s.replaceAll("%scdid%"  , scdid);
		}
		
		return s;
	}

    /**
     * Sets the counter placeholder in a given url
     */
    public static String setCounterPlaceholder(String URL, int counter) {
        String counterStr = String.valueOf(counter);
        String s = URL.replaceAll("\\[count\\]", counterStr);
        s = s.replaceAll("%count%", counterStr);
        return s;
    }

    /**
     * Sends an HTTP GET request to the given URL after replacing its placeholders.
     */
    public void get(String URL) {
        // Returns at once and the result reaches the listener later. Each call builds a new task
        // because an AsyncTask instance can execute only once.
        new AsyncHttpClient().execute(setPlaceholder(URL));
    }

    public void setHttpListener(HttpListener listener) {
        this.httpListener = listener;
    }

    private class AsyncHttpClient extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {

            /**
             * Enable cookies
             */
            CookieManager cookieManager = CookieManager.getInstance();
            // The sync manager must exist before the getInstance().sync() call made after a
            // successful request.
            CookieSyncManager.createInstance(SCInstreamSDKmodel.getContext());
            cookieManager.removeExpiredCookie();
            cookieManager.setAcceptCookie(true);

            String URL = params[0];
            SCInstreamSDKlog.v( "GET " + URL);

            // Cookies are read and stored under the host of the requested URL, even for cookies
            // received during redirects to other hosts.
            String host = Uri.parse(URL).getHost();
            String res;
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // Each request gets a new, empty store, so the client itself keeps no cookies between
            // calls. Outgoing cookies come only from the CookieManager headers added below.
            httpClient.setCookieStore(new BasicCookieStore());
            ExtRedirectHandler redirHandler = new ExtRedirectHandler();
            httpClient.setRedirectHandler(redirHandler);
            try {
                HttpGet get = new HttpGet(URL);
                get.addHeader("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
                // Worked example: "a=1; b=2" splits into "a=1" and " b=2", which are trimmed and
                // sent as two Cookie headers, "a=1" and "b=2". A piece with no "=", or one
                // starting with "=", is skipped.
                if (cookieManager.getCookie(host) != null) {
                    String[] keyValuePairs = cookieManager.getCookie(host).split(";");
                    for (String s : keyValuePairs) {
                        int equal = s.indexOf("=");
                        if (equal > 0) {
                            String name = s.substring(0, equal).trim();
                            String value = s.substring(equal + 1).trim();
                            SCInstreamSDKlog.v("send cookie: " + name);
                            get.addHeader("Cookie", name + "=" + value);
                        }
                    }
                }
                HttpResponse response = httpClient.execute(get);
                HttpEntity entity = response.getEntity();

                /**
                 * Save cookies set during redirections first, then those of the final response.
                 */
                saveCookiesFromHeader(cookieManager, host, redirHandler.cookies);
                // Final-response cookies are stored after the redirect cookies, so a later
                // setCookie call for the same name comes last.
                saveCookiesFromHeader(cookieManager, host, response.getHeaders("Set-Cookie"));
                res = EntityUtils.toString(entity, "UTF-8");
            } catch (Exception e) {
                // On any failure the error message goes to onError on the worker thread and the
                // cookie sync is skipped. The null return still reaches onPostExecute, which
                // passes null to onResponse.
                SCInstreamSDKlog.w("SCInstreamSDKhttp.get " + URL + " failed " + e.getMessage());
                if(httpListener != null) {
                    httpListener.onError(e.getMessage());
                }
                return null;
            }
            CookieSyncManager.getInstance().sync();
            return res;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread. The result is the body decoded as UTF-8, or null after a
            // failure.
            if(httpListener != null) {
                httpListener.onResponse(result);
            }
        }

        /**
         * Each Set-Cookie value, attributes included, goes whole to CookieManager for the host.
         * For "sid=abc; Path=/" the log shows "sid"; a value with no "=" logs an empty name.
         */
        private void saveCookiesFromHeader(CookieManager cookieManager, String host, Header[] cookieHeaders) {
            for (int i = 0; i < cookieHeaders.length; i++) {
                String cookie = cookieHeaders[i].getValue();
                // log only the cookie name, never its value
                SCInstreamSDKlog.v("get cookie: " + cookie.substring(0, Math.max(cookie.indexOf("="), 0)));
                cookieManager.setCookie(host, cookie);
            }
        }
    }

    /**
     * Captures the Set-Cookie headers of redirect responses, which the final HttpResponse does not
     * carry.
     */
    public class ExtRedirectHandler extends DefaultRedirectHandler {
        public Header[] cookies = new Header[0];

        @Override
        public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
            return super.isRedirectRequested(response, context);
        }

        @Override
        public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
            // Called once per redirect hop and overwritten each time, so only the last redirect
            // response's cookies remain for doInBackground to save.
            cookies = response.getHeaders("Set-Cookie");
            return super.getLocationURI(response, context);
        }
    }
}
