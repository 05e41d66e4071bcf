/* Stand-in for the Garvevo SDK's device monitors; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.monitor;

public class Monitors {
	public static class ExternalStorageMonitor {
		public boolean ismExternalStorageAvailable() { return false; }
		public boolean ismExternalStorageWriteable() { return false; }
	}

	private final NetworkMonitor networkMonitor = new NetworkMonitor();
	private final ExternalStorageMonitor externalStorageMonitor = new ExternalStorageMonitor();
	private final OrientationChangeMonitor orientationChangeMonitor = new OrientationChangeMonitor();

	public NetworkMonitor getNetworkMonitor() { return networkMonitor; }
	public ExternalStorageMonitor getExternalStorageMonitor() { return externalStorageMonitor; }
	public OrientationChangeMonitor getOrientationChangeMonitor() { return orientationChangeMonitor; }
}
