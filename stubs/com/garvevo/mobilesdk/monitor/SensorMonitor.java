/*
 * Stand-in for the Garvevo SDK's sensor monitor; it registers nothing; a plain stand-in, not the
 * vendor's code.
 */
package com.garvevo.mobilesdk.monitor;

import android.hardware.SensorEventListener;

public class SensorMonitor {
	public void registerAccelerometerListener(SensorEventListener listener, int rate) {}
	public void removeAcclerometerListener(SensorEventListener listener) {}
	public void registerMagneticFieldListener(SensorEventListener listener, int rate) {}
	public void removeMagneticFieldListener(SensorEventListener listener) {}
}
