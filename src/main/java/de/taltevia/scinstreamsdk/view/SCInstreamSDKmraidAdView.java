package de.taltevia.scinstreamsdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import de.taltevia.scinstreamsdk.model.SCInstreamSDKmraid;

/**
 * A View to display MRAID ads.
 */
@SuppressLint({ "ViewConstructor", "SetJavaScriptEnabled" })
public class SCInstreamSDKmraidAdView extends WebView {

	/**
	 * Interface to be called after the user touched the ad and will be redirected to the advertisers page.
	 */
	public interface TouchListener {
		public void onTouch();
	}

	private TouchListener tListener;

	private SCInstreamSDKmraidWebViewClient client;

	/**
	 * @param context
	 */
	public SCInstreamSDKmraidAdView(final Context context) {
		super(context);
		this.init();
	}

	/**
	 * Set Listener to be called when the iframed ad was touched.
	 *
	 * @param listener
	 */
	public void setTouchListener(final TouchListener listener) {
		tListener = listener;
	}

	/**
	 * Initialise the webview.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void init() {
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.setBackgroundColor(0xDDDDDDDD);
		this.setPadding(0, 0, 0, 0);
		this.setId(222);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setSupportMultipleWindows(false);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setPluginsEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		client = new SCInstreamSDKmraidWebViewClient();
		// Routes the ad's JavaScript console output to the log under the MRAID tag; returning true
		// marks each message as handled.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(final ConsoleMessage cm) {
				Log.d("MRAID", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId() );
				return true;
			}
		});
		// This client returns false from shouldOverrideUrlLoading, so links the ad follows load
		// inside this view.
		this.setWebViewClient(client);
		this.setClickable(true);
		this.setVisibility(View.GONE);
	}

	/**
	 * Override the default key event.
	 *
	 * @param keyCode
	 * @param event
	 * @return
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Every key is swallowed, not only back and search, so no key event goes past this view
		// while it has focus.
		return true; // disables back and search button
	}

	/**
	 * Load a given ad.
	 *
	 * @param baseUrl
	 * @param data
	 */
	public void show(final String baseUrl, final String data) {
		try {
			Log.i("SCInstreamSDKmraid.mraidJs()", SCInstreamSDKmraid.mraidJs());
			// The data is wrapped in html tags and resolved against baseUrl. Any exception leaves
			// the view hidden and returns before it is made visible.
			this.loadDataWithBaseURL(baseUrl, "<html>"+data+"</html>", "text/html", "utf-8", "");
		} catch (Exception e) {
			// on failure -> don't show the ad
			this.setVisibility(View.GONE);
			return;
		}
		// display the ad
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * Place the ad webview to a given position.
	 *
	 * @param displayWidth Display width of the playing device.
	 * @param displayHeight Display height of the playing device.
	 * @param contentWidth Width of the origin media object.
	 * @param contentHeight Height of the origin media object.
	 */
	public void placeTo(final int displayWidth, final int displayHeight, final int contentWidth, final int contentHeight){
		/*--- PLACES AUTOMATICALLY THE MRAID AD RELATIVE TO THE BOTTOM! */
		int maxHeight = displayHeight;
		// The smaller of the two ratios fits the ad in both directions. Example: display 1280 x
		// 720, content 320 x 50 gives ratios 14.4 and 4.0, scale 4.0, size 1280 x 200.
		int maxWidth = displayWidth;

		// fit in available space
		double heightRatio = (double)maxHeight / contentHeight;
		double widthRatio = (double)maxWidth / contentWidth;
		double scale = heightRatio < widthRatio ? heightRatio : widthRatio;

		int width = (int)Math.round(contentWidth * scale);
		int height = (int)Math.round(contentHeight * scale);

		/*--- manual set up as WebView is inside of the RelativaLayout
		 * the centered, bottom should be fine this way */
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		// Centred horizontally, and the top margin pins the bottom edge to the display's bottom;
		// in the example above, margins 0 and 520.
		params.leftMargin = (int)Math.round(displayWidth / (double)2 - width / (double)2);
		params.topMargin = displayHeight - height;
		this.setLayoutParams(params);

		Log.i("params.leftMargin", String.valueOf(params.leftMargin));
		Log.i("params.topMargin", String.valueOf(params.topMargin));
		Log.i("contentWidth", String.valueOf(width));
		Log.i("contentHeight", String.valueOf(height));
	}

	/**
	 * If the ad was touched redirect the user.
	 *
	 * @param ev
	 * @return
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		// Returning true for every event, without calling super, keeps touches from reaching the
		// page; only ACTION_DOWN notifies the listener.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && tListener != null) {
			tListener.onTouch();
		}
		return true;
	}

}
