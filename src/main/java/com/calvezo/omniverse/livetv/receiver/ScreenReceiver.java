/*
 * Turns screen broadcasts into a lock state: screen-off sets it to true and user-present (the user
 * unlocking) sets it to false. Each change is recorded and passed to the registered listeners in
 * the order they were added. Other actions are ignored, and the state reads false until the first
 * relevant broadcast arrives.
 */
package com.calvezo.omniverse.livetv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvezo.omniverse.livetv.api.util.Log;

import java.util.ArrayList;

public class ScreenReceiver extends BroadcastReceiver {
	private boolean mCurrentState;
	private ArrayList<ScreenLockListener> mListeners = new ArrayList<ScreenLockListener>();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_OFF) ) {
				screenLockChanged(true);
			} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
				screenLockChanged(false);
			}
		}
	}

	/**
	 * The state is stored before listeners run, so a listener that calls getCurrentState already
	 * sees the new value. Null entries are skipped.
	 */
	private void screenLockChanged(boolean isLocked) {
		mCurrentState = isLocked;
		if (mListeners.size() > 0) {
			for (ScreenLockListener listener : mListeners) {
				if (listener != null) {
					listener.onScreenLockChanged(isLocked);
				}
			}
		}
	}
	
	public boolean getCurrentState() {
		return mCurrentState;
	}
	
	public void setScreenLockListener(ScreenLockListener screenLockListener) {
		// A listener is added only once; contains uses equals, so registering an equal listener
		// again does nothing.
		if (!mListeners.contains(screenLockListener)) {
			try {
				mListeners.add(screenLockListener);
			} catch (Exception e) {
				Log.d(e.getMessage());
			}
		}
	}
	
	public void removeScreenLockListener(ScreenLockListener screenLockListener) {
		try {
			mListeners.remove(screenLockListener);
		} catch (Exception e) {
			Log.d(e.getMessage());
		}
	}
	
	public interface ScreenLockListener {
		void onScreenLockChanged(boolean isLocked);
	}
}
