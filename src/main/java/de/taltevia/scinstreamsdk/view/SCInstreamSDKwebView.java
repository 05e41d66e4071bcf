package de.taltevia.scinstreamsdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * A View to display and position the FAQ page
 */
public class SCInstreamSDKwebView extends WebView{
	
	/**
	 * Interface to be called after the close button was pressed.
	 */
	public interface CloseListener{
		public void onClose();
	}
	
	private CloseListener cListener;

	/**
	 * @param context
	 */
	public SCInstreamSDKwebView(final Context context){
		super(context);
		this.init();
	}

	/**
	 * Initialise the webview.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void init(){
		WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(false);
		settings.setSupportMultipleWindows(false);
		settings.setSupportZoom(true);
		settings.setPluginsEnabled(true);
		this.setWebViewClient(new SCInstreamSDKwebViewClient());
		this.setClickable(true);
		this.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event){
		// Back steps through the page history first, and only closes the page once no history is
		// left. Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()){
			this.goBack();
		} else if (keyCode == KeyEvent.KEYCODE_BACK){
			// default onBack -> close the overlay
			this.close();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Close the FAQ page.
	 */
	public void close(){
		// undisplay webview
		this.clearView();
		// Cache and history are cleared on every close, so the next open starts with no back
		// stack.
		this.clearCache(true);
		this.clearHistory();
		this.clearFocus();
		this.setVisibility(View.GONE);
		if (cListener != null){
			// The listener runs after the view is already hidden.
			cListener.onClose();
		}
	}

	/**
	 * Set close listener.
	 *
	 * @param listener
	 */
	public void setCloseListener(final CloseListener listener){
		this.cListener = listener;
	}

	/**
	 * Load given webpage and display it.
	 *
	 * @param url
	 */
	public void open(final String url){
		// load webpage
		this.loadUrl(url);
		// display webview and set focus
		this.setVisibility(View.VISIBLE);
		// Focus is needed so back key presses reach onKeyDown.
		this.requestFocus();
	}

}
