/*
 * Stand-in for the Garvevo SDK's (ORMMA-style) utility controller; its actions do nothing; a plain
 * stand-in, not the vendor's code.
 */
package com.garvevo.mobilesdk.bridge.controllers;

import java.io.IOException;

import android.content.Context;
import android.view.View;

import com.garvevo.mobilesdk.bridge.JSBridgeInjectionBuilderFactory;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.monitor.Monitors;
import com.garvevo.mobilesdk.view.internal.MRAIDViewCallback;

public class UtilityController extends Controller {
	public static class KeyboardController {
		public boolean isKeyboardVisible() { return false; }
	}

	public UtilityController(AdType adType, MRAIDViewCallback callback, Context context, Monitors monitors) {}

	public JSBridgeInjectionBuilderFactory getJsBridgeInjectionBuilderFactory() { return new JSBridgeInjectionBuilderFactory(SizeUnitType.DIP); }
	public KeyboardController getMraidKeyboardController() { return new KeyboardController(); }
	public void init(float density, Dimensions dimensions, View view) {}
	public void stopAllListeners() {}
	public void getImageSize(OnImageSizeCallback callback) {}
	public String copyTextFromJarIntoAssetDir(String alias, String source) throws IOException { return null; }
	public void showAlert(String message) {}
	public void activate(String event) {}
	public void deactivate(String event) {}
	public void makeCall(String number) {}
	public void sendMail(String recipient, String subject, String body) {}
	public void sendSMS(String recipient, String body) {}
	public void storePicture(String url) {}
	public void onImageSize(int width, int height) {}
	public void createEvent(String date, String title, String body) {}
}
