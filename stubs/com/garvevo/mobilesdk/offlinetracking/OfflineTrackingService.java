/*
 * Stand-in for the Garvevo SDK's tracking pixel sender; it sends nothing; a plain stand-in, not
 * the vendor's code.
 */
package com.garvevo.mobilesdk.offlinetracking;

import android.content.Context;

import com.garvevo.mobilesdk.monitor.NetworkMonitor;

public class OfflineTrackingService {
	public OfflineTrackingService(NetworkMonitor networkMonitor) {}

	public void trackURL(String url) {}
	public void trackOrReportURL(Context context, String url) {}
	public void destroy() {}
}
