/*
 * Reports whether a non-mobile connection (Wi-Fi, WiMAX or Ethernet) is up, and tells listeners
 * when that changes. The constructor settles the static isCheckerEnabled flag, then records the
 * initial status. onReceive re-reads connectivity and, when the status differs, stores it and
 * notifies listeners. While the checker is off, both getStatus and getWifiConnectionStatus report
 * true and no listener is called. getNetworkType is a separate static lookup through the
 * application instance.
 */
package com.calvezo.omniverse.livetv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvezo.omniverse.livetv.CalveZoTV;
import com.calvezo.omniverse.livetv.Settings;
import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.model.AppSettings;

import java.util.ArrayList;

public class WifiStateReceiver extends BroadcastReceiver {

	private Context mContext;
	private boolean mStatus;
	/**
	 * Static, so it is shared by every instance and by setCheckerEnabled. Constructors only ever
	 * turn it off; only setCheckerEnabled turns it back on.
	 */
	private static boolean isCheckerEnabled = true;

	private ArrayList<WifiListener> mListeners = new ArrayList<WifiListener>();

	public WifiStateReceiver(Context context) {
		mContext = context;
		// Debug builds on a device and a disabled setting in AppSettings each turn the checker
		// off. An exception while reading settings leaves the flag unchanged.
		if (API.isAndroidDebug && API.isAndroidDevice) {
			isCheckerEnabled = false; // disable on debug builds
		}
		try {
			AppSettings settings = Settings.getInstance().getApplication();
			if(!settings.isEnableWifiChecker()) {
				isCheckerEnabled = false;
			}
		} catch (Exception e) {
			Log.d("WifiStateReceiver: " + e.getMessage());
		}
		mStatus = this.getWifiConnectionStatus();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context != null) {
			boolean currentStatus = this.getWifiConnectionStatus();
			// Compared with the last stored status, so listeners hear only about transitions, not
			// every connectivity broadcast.
			if (mStatus != currentStatus) {
				this.wifiStateChanged(this.getWifiConnectionStatus());
			}
		}
	}
	
	public boolean getStatus() {
		return isCheckerEnabled ? mStatus : true;
	}
	
	public static void setCheckerEnabled(boolean enabled) {
		isCheckerEnabled = enabled;
	}

	/**
	 * Returns true when not on an Android device or when the checker is off. Returns false when
	 * the context, ConnectivityManager or network list is missing. Otherwise it returns true as
	 * soon as a connected network's type name is WIFI, WIMAX or ETHERNET, ignoring case. Only a
	 * connected MOBILE network gives false.
	 */
	public boolean getWifiConnectionStatus() {
		boolean status = true;
		if (API.isAndroidDevice && isCheckerEnabled) {
			if (mContext == null) {
				status = false;
			} else {
				// Check if we have Connection
				ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm == null) {
					status = false;
				} else {
					NetworkInfo[] ni = cm.getAllNetworkInfo();
					if (ni == null || ni.length <= 0) {
						status = false;
					} else {
						for (NetworkInfo n : ni) {
							if ((n.getTypeName().equalsIgnoreCase("WIFI") && n.isConnected())
									|| (n.getTypeName().equalsIgnoreCase("WIMAX") && n.isConnected())
									|| (n.getTypeName().equalsIgnoreCase("ETHERNET") && n.isConnected())
									) {
								return status;
							}
						}
						status = false;
					}
				}
			}
		}
		return status;
	}

	private void wifiStateChanged(boolean status) {
		// With the checker off, the new status is neither stored nor passed on to listeners.
		if (isCheckerEnabled) {
			mStatus = status;
			if (mListeners.size() > 0) {
				for (WifiListener listener : mListeners) {
					if (listener != null) {
						listener.onWifiStateChanged(status);
					}
				}
			}
		}
	}

	public void setWifiListener(WifiListener wifiListener) {
		// A listener is added once; an equal listener registered again is ignored.
		if (!mListeners.contains(wifiListener)) {
			try {
				mListeners.add(wifiListener);
			} catch (Exception e) {
				Log.d(e.getMessage());
			}
		}
	}

	public void removeWifiListener(WifiListener wifiListener) {
		try {
			mListeners.remove(wifiListener);
		} catch (Exception e) {
			Log.d(e.getMessage());
		}
	}
	
	/**
	 * Returns the first connected type found, in the order the network list gives, among wifi,
	 * wimax, ethernet and bluetooth. It falls back to "mobile" when none of these is connected,
	 * even if nothing is connected at all. It ignores isCheckerEnabled.
	 */
	public static String getNetworkType() {
		String result = "mobile";
		CalveZoTV context = CalveZoTV.getInstance();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] ni = cm.getAllNetworkInfo();
			if (ni != null && ni.length > 0) {
				for (NetworkInfo n : ni) {
					if (n.getTypeName().equalsIgnoreCase("WIFI") && n.isConnected()) {
						return "wifi";
					}
					if (n.getTypeName().equalsIgnoreCase("WIMAX") && n.isConnected()) {
						return "wimax";
					}
					if (n.getTypeName().equalsIgnoreCase("ETHERNET") && n.isConnected()) {
						return "ethernet";
					}
					if (n.getTypeName().equalsIgnoreCase("BLUETOOTH") && n.isConnected()) {
						return "bluetooth";
					}
				}
			}
		}
		return result;
	}

	public interface WifiListener {
		void onWifiStateChanged(boolean status);
	}
}
