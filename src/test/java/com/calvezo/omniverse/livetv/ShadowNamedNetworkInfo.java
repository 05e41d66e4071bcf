package com.calvezo.omniverse.livetv;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Robolectric's networks have no type name (a device's always do), and
 * CalveZoTV.onCreate reads it (WifiStateReceiver.getNetworkType): name them
 * after their type. Registered in robolectric.properties.
 */
@Implements(NetworkInfo.class)
public class ShadowNamedNetworkInfo extends ShadowNetworkInfo {
	@Implementation
	protected String getTypeName() {
		// Every type other than Wi-Fi is reported as "MOBILE".
		return getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}
}
