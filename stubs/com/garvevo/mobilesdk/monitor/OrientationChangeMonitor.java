/*
 * Stand-in for the Garvevo SDK's orientation monitor; it reports no change; a plain stand-in, not
 * the vendor's code.
 */
package com.garvevo.mobilesdk.monitor;

public class OrientationChangeMonitor {
	public interface OrientationChangedListener {
		void onOrientationChanged(int orientation);
	}

	public void registerListener(OrientationChangedListener listener) {}
	public void removeListener(OrientationChangedListener listener) {}
}
