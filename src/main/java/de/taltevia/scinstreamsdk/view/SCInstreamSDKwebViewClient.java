package de.taltevia.scinstreamsdk.view;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient to handle FAQ clicks.
 */
public class SCInstreamSDKwebViewClient extends WebViewClient{

	/**
	 * Interface to be called after a page finished loading.
	 */
	public interface ClientListener{
		public void onFinish();
	}

	private ClientListener cListener;

	/**
	 * Set Listener to be called when a page finished loading.
	 *
	 * @param listener
	 */
	public void setClientListener(final ClientListener listener){
		// Only one listener is kept; a new call replaces the old one, and null stops
		// notifications.
		cListener = listener;
	}

	/**
	 * Handle loading of the websiste.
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
	 * Override the loading of an url.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(final WebView view, final String URL){
		// returning false means that the current WebView handles the url
		return false;
	}
}
