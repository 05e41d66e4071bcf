package de.taltevia.scinstreamsdk.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView Client to handle MRAID ads.
 */
public class SCInstreamSDKmraidWebViewClient extends WebViewClient{

	/**
	 * Interface to be called after the MRAID ad finished loading.
	 */
	public interface ClientListener{
		public void onFinish();
	}

	private ClientListener cListener;

	/**
	 * Set Listener to be called when the MRAID ad was finished loading.
	 *
	 * @param listener
	 */
	public void setClientListener(final ClientListener listener){
		// Only one listener is kept; a new call replaces the old one, and null stops
		// notifications.
		cListener = listener;
	}

	/**
	 * Handle finish event. Calls the listener when the MRAID ad was finished loading.
	 */
	@Override
	public void onPageFinished(final WebView view, final String url){
		// WebView can call onPageFinished more than once for a single load, for example across
		// redirects, so the listener must tolerate repeated calls.
		super.onPageFinished(view, url);
		if (cListener != null){
			cListener.onFinish();
		}
	}

	/**
	 * Let the WebView load the URL itself.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String URL) {
		// Returning false lets this WebView load every link itself instead of passing it to
		// another app.
		return false;
	}
}
