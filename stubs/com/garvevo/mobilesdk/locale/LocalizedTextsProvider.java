/*
 * Stand-in for the Garvevo SDK's localized texts; it gives the resource names; a plain stand-in,
 * not the vendor's code.
 */
package com.garvevo.mobilesdk.locale;

public class LocalizedTextsProvider {
	public enum TextResources {
		TXT_CONFIRM, TXT_DONT_ALLOW, TXT_NO_NETWORK, TXT_LOCATION_PERMISSION_PROMPT, TXT_CREATE_CALENDAR_EVENT_ALERT,
		TXT_STORE_PICTURE_ALERT, TXT_STORE_SCREENSHOT_ALERT, TXT_TAKE_PHOTO_ALERT
	}

	private static final LocalizedTextsProvider INSTANCE = new LocalizedTextsProvider();

	public static LocalizedTextsProvider getInstance() { return INSTANCE; }

	public String getText(TextResources resource) { return resource.name(); }
}
