/*
 * Stand-in for Google's EasyTracker (Google Analytics SDK v1), whose parameter loaders
 * are in the app's util.easytracking package. It reads its parameters through the
 * given ParameterLoader (enabled when ga_api_key is set) and sends nothing; with
 * ga_debug it logs the events it would send.
 */
package com.calvezo.omniverse.livetv.util.easytracking;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	private String apiKey;
	private boolean debug;

	public static EasyTracker getTracker() {
		return INSTANCE;
	}

	public void setContext(Context ctx, ParameterLoader parameterLoader) {
		apiKey = parameterLoader.getString("ga_api_key");
		debug = parameterLoader.getBoolean("ga_debug");
	}

	public boolean isEnabled() {
		return apiKey != null;
	}

	public void trackActivityStart(Activity activity) {
		log("activity start " + activity.getClass().getSimpleName());
	}

	public void trackActivityStop(Activity activity) {
		log("activity stop " + activity.getClass().getSimpleName());
	}

	public void trackActivityRetainNonConfigurationInstance() {
	}

	public void trackEvent(String category, String action, String label, int value) {
		log("event " + category + "/" + action + "/" + label + "/" + value);
	}

	private void log(String msg) {
		if (debug && isEnabled()) Log.d("EasyTracker", msg);
	}
}
