/*
 * Picks the Facebook app id that belongs to the active bundle.
 */
package com.calvezo.omniverse.livetv.api;

public class APIFacebook
{
	public static boolean isEnabled()
	{
		return false;
	}

	public static String getAppId()
	{
		String appId = null;
		
		// Only the CalveZo and CalveZoX bundles get an id, so Lenovo and Omniverse return null.
		// The debug id replaces the CalveZo id when API.isAndroidDebug is set.
		if(APIBundle.isCalvezo())
		{
			appId = API.isAndroidDebug ? DEBUG_APP_ID : CALVEZO_APP_ID;
		} else if(APIBundle.isCalvezoX())
		{
			appId = FILMONX_APP_ID;
		}
		
		return appId;
	}
	
	// Facebook app ids
	public static String DEBUG_APP_ID = "YOUR_FACEBOOK_DEBUG_APP_ID";
	public static String CALVEZO_APP_ID = "";
	public static String FILMONX_APP_ID = "";
	public static String FILMONLENOVO_APP_ID = "";
}
