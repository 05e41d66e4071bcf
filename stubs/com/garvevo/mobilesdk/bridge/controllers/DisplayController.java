/*
 * Stand-in for the Garvevo SDK's (ORMMA-style) display controller; its actions do nothing; a plain
 * stand-in, not the vendor's code.
 */
package com.garvevo.mobilesdk.bridge.controllers;

import com.garvevo.mobilesdk.model.internal.AdType;

public class DisplayController extends Controller {
	public void show() {}
	public void hide() {}
	public void close() {}
	public void useCustomClose(boolean useCustomClose) {}
	public void open(String url, boolean back, boolean forward, boolean refresh) {}
	public void openMap(String url, boolean fullscreen) {}
	public void playVideo(String url, boolean audioMuted, boolean autoPlay, boolean controls, boolean loop, int[] startPosition, String startStyle, String stopStyle) {}
	public void playAudio(String url, boolean autoPlay, boolean controls, boolean loop, boolean inline, String startStyle, String stopStyle) {}
	public void resize(int width, int height) {}
	public void expand(String url, String properties, AdType adType) {}
}
