/* Stand-in for the Garvevo SDK's MRAID view callback; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.view.internal;

import android.view.View;

import com.garvevo.mobilesdk.bridge.controllers.Controller;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.ExpandProperties;
import com.garvevo.mobilesdk.model.internal.ResizeProperties;
import com.garvevo.mobilesdk.view.video.MRAIDVideoPlayer;

public interface MRAIDViewCallback {
	void onError(String message);
	void addJavascriptInterface(Object object, String name);
	void injectJavaScript(String script);
	String getViewState();
	boolean isMRAIDViewVisible();
	View getView();
	void resizeMRAID2(ResizeProperties properties);
	void resizeORMMA(int width, int height);
	void show();
	void hide();
	void close();
	void expand(Controller.Dimensions dimensions, String url, ExpandProperties properties, AdType adType);
	void open(String url);
	void playVideo(String url, MRAIDVideoPlayer.VideoPlaybackProperties properties);
	void onUseCustomCloseFired(boolean useCustomClose);
}
