/*
 * Gives the bridges a shared base that forwards each JSBridge call unchanged to one of two
 * controllers. Alert, activate, deactivate, phone, mail, SMS, picture and image-size calls go to
 * the UtilityController. Show, hide, close, custom close, open, map and video calls go to the
 * DisplayController. It is abstract and does not implement getJSBridgeInjectionBuilderFactory, so
 * each subclass supplies it and reaches the controllers through the protected getters.
 */
package com.garvevo.mobilesdk.bridge;

import com.garvevo.mobilesdk.bridge.controllers.DisplayController;
import com.garvevo.mobilesdk.bridge.controllers.UtilityController;

public abstract class JSBridgeImplementation implements JSBridge {

	private UtilityController utilityController;
	private DisplayController displayController;

	/**
	 * Both controllers are stored as given with no null check, so a null controller only shows up
	 * as a NullPointerException the first time a call routed to it is made.
	 */
	public JSBridgeImplementation(UtilityController uController,
			DisplayController dController) {
		utilityController = uController;
		displayController = dController;
	}

	protected DisplayController getDisplayController() {
		return displayController;
	}

	protected UtilityController getUtilityController() {
		return utilityController;
	}

	@Override
	public void showAlert(String message) {
		utilityController.showAlert(message);
	}

	@Override
	public void activate(String event) {
		utilityController.activate(event);
	}

	@Override
	public void deactivate(String event) {
		utilityController.deactivate(event);
	}

	@Override
	public void makeCall(String phoneNumber) {
		utilityController.makeCall(phoneNumber);
	}

	@Override
	public void sendMail(String recipient, String subject, String body) {
		utilityController.sendMail(recipient, subject, body);
	}

	@Override
	public void sendSMS(String recipient, String body) {
		utilityController.sendSMS(recipient, body);
	}

	@Override
	public void storePicture(String url) {
		utilityController.storePicture(url);
	}

	@Override
	public void onImageSize(int widht, int height) {
		utilityController.onImageSize(widht, height);
	}

	@Override
	public void show() {
		displayController.show();
	}

	@Override
	public void hide() {
		displayController.hide();
	}

	@Override
	public void close() {
		displayController.close();
	}

	@Override
	public void useCustomClose(boolean forcedClose) {
		displayController.useCustomClose(forcedClose);
	}

	@Override
	public void open(String url, boolean back, boolean forward, boolean refresh) {
		displayController.open(url, back, forward, refresh);
	}

	@Override
	public void openMap(String url, boolean fullscreen) {
		displayController.openMap(url, fullscreen);
	}

	@Override
	public void playVideo(String url, boolean audioMuted, boolean autoPlay,
			boolean controls, boolean loop, int[] startPosition,
			String startStyle, String stopStyle) {
		displayController.playVideo(url, audioMuted, autoPlay, controls, loop,
				startPosition, startStyle, stopStyle);
	}

}
