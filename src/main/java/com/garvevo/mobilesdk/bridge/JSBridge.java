/*
 * Declares the calls an ad's script can make into native code: utility actions such as alerts,
 * phone calls, mail, SMS, picture storage and image-size reports, and display actions such as
 * show, hide, close, opening pages or maps and playing video.
 */
package com.garvevo.mobilesdk.bridge;

public interface JSBridge {

	public JSBridgeInjectionBuilderFactory getJSBridgeInjectionBuilderFactory();

	public void showAlert(String message);

	public void activate(String event);

	public void deactivate(String event);

	public void makeCall(String phoneNumber);

	public void sendMail(String recipient, String subject, String body);

	public void sendSMS(String recipient, String body);

	public void storePicture(String url);

	public void onImageSize(int width, int height);

	public void show();

	public void hide();

	public void close();

	public void useCustomClose(boolean forcedClose);

	public void open(String url, boolean back, boolean forward, boolean refresh);

	public void openMap(String url, boolean fullscreen);

	public void playVideo(String url, boolean audioMuted, boolean autoPlay,
			boolean controls, boolean loop, int[] startPosition,
			String startStyle, String stopStyle);

}
