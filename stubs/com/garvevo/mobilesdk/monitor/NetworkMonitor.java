/*
 * Stand-in for the Garvevo SDK's network monitor; it reports no connection; a plain stand-in, not
 * the vendor's code.
 */
package com.garvevo.mobilesdk.monitor;

public class NetworkMonitor {
	public boolean isDeviceConnected() { return false; }
}
