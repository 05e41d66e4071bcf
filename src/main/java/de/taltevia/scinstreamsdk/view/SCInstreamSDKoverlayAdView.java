package de.taltevia.scinstreamsdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import de.taltevia.scinstreamsdk.utils.SCInstreamSDKhttp;

/**
 * A View to display IFrame and static overlay ads.
 */
@SuppressLint({ "ViewConstructor", "SetJavaScriptEnabled" })
public class SCInstreamSDKoverlayAdView extends WebView{

	/**
	 * Interface to be called after the user touched the ad and will be redirected to the advertisers page.
	 */
	public interface TouchListener{
		public void onTouch();
	}

	private SCInstreamSDKwebViewClient client;
	private TouchListener tListener;

	/**
	 * @param context
	 */
	public SCInstreamSDKoverlayAdView(final Context context){
		super(context);
		this.init();
	}

	/**
	 * Set Listener to be called when the iframed ad was touched.
	 *
	 * @param listener
	 */
	public void setTouchListener(final TouchListener listener){
		tListener = listener;
	}

	/**
	 * Initialise the webview.
	 */
	private void init(){
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		// Transparent so the video behind shows through wherever the ad draws nothing.
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setPadding(0, 0, 0, 0);
		this.setId(222);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setSupportMultipleWindows(false);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setPluginsEnabled(true);
		// Overview mode and wide viewport are off, so the page is laid out at the view's own width
		// and not zoomed out.
		settings.setLoadWithOverviewMode(false);
		settings.setUseWideViewPort(false);
		client = new SCInstreamSDKwebViewClient();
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
	public boolean onKeyDown(final int keyCode, final KeyEvent event){
		// Every key is swallowed, not only back and search, so no key event goes past this view
		// while it has focus.
		return true; // disables back and search button
	}

	/**
	 * Load a given ad. Either an image or an iframed website.
	 *
	 * @param data The ressource URL of the ad.
	 * @param type Allowed: StaticResource, HTMLResource, IFrameResource
	 */
	public void show(final String data, final String type){
		try{
			// Types are compared case-sensitively. An unknown type returns before any visibility
			// change, and a null type throws, which is caught and hides the view.
			if (type.equals("StaticResource")){
				// image ad
				String html = "<html><body style=\"margin:0px; padding:0px;\"><img src=\""+SCInstreamSDKhttp.setPlaceholder(data)+"\"  style=\"width:100%; height:100%;\"></body></html>";
				// The image is stretched to 100% of the view, so the size from placeTo decides its
				// shape.
				this.loadDataWithBaseURL("", html, "text/html", "utf-8", "");
			} else if (type.equals("HTMLResource")){
				// html ad
				this.loadDataWithBaseURL("", data, "text/html", "utf-8", "");
			} else if (type.equals("IFrameResource")){
				// website
				this.loadUrl(SCInstreamSDKhttp.setPlaceholder(data));
			} else {
				// unknown type -> don't show the ad
				return;
			}
		} catch (Exception e){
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
	 * @param pos The position of the ad (top or bottom)
	 */
	public void placeTo(final int displayWidth, final int displayHeight, final int contentWidth, final int contentHeight, final String pos){

		// 1/5 of the available space for the overlay advert
		int maxHeight = (int)Math.round(displayHeight / (double)5);
		// The ad gets at most a fifth of the display height. Example: display 1280 x 720, content
		// 468 x 60 gives maxHeight 144, ratios 2.4 and 2.74, scale 2.4, size 1123 x 144, left
		// margin 79.
		int maxWidth = displayWidth;

		// fit in available space
		double heightRatio = (double)maxHeight / contentHeight;
		double widthRatio = (double)maxWidth / contentWidth;
		double scale = heightRatio < widthRatio ? heightRatio : widthRatio;

		int width = (int)Math.round(contentWidth * scale);
		int height = (int)Math.round(contentHeight * scale);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = (int)Math.round(displayWidth / (double)2 - width / (double)2);
		// Bottom placement by default; in the example above the top margin is 576.
		params.topMargin = displayHeight - height;
		
		// Case-sensitive; any pos other than "top" keeps the bottom placement, and a null pos
		// throws.
		if (pos.equals("top")){
			params.topMargin = 0;
		}
		this.setLayoutParams(params);
	}

	/**
	 * If the ad was touched redirect the user.
	 *
	 * @param ev
	 * @return
	 */
	@Override
	public boolean onTouchEvent(final MotionEvent ev){
		if (ev.getAction() == MotionEvent.ACTION_DOWN && tListener != null){
			tListener.onTouch();
		}
		// Returning true for every event, without calling super, keeps touches from reaching the
		// page; only ACTION_DOWN notifies the listener.
		return true;
	}

}
