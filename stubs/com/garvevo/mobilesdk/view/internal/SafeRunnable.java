/* Stand-in for the Garvevo SDK's exception-catching runnable; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.view.internal;

import android.util.Log;

public abstract class SafeRunnable implements Runnable {
	@Override
	public void run() {
		try {
			safeRun();
		} catch (Exception e) {
			onException(e);
		}
	}

	public abstract void safeRun();

	public void onException(Exception e) { Log.e("SafeRunnable", "task failed", e); }
}
