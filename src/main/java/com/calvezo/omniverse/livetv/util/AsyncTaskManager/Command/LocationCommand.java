/*
 * Sends a location code and city to the API singleton through accountLocation after up to two init
 * attempts, and returns that call's result.
 */
package com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command;

import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.util.Log;

public class LocationCommand implements ICommand {

	private String mCode;
	private String mCity;

	public LocationCommand(String code, String city) {
		mCode = code;
		mCity = city;
	}

	@Override
	public Object run() {
		Object result = null;
		API api = API.getInstance();
		if (!API.isAvailable()) {
			api.init();
		}
		if (!API.isAvailable()) {
			Log.d("Reconnect to init API!");
			api.init();
		}
		if (!API.isAvailable()) {
			Log.d("API is not available!");
		} else {
			try {
				// Both values must be non-null and non-empty, otherwise the result is null, just
				// as with an unavailable API or a thrown exception.
				if (mCity != null && mCity.length() > 0 && mCode != null && mCode.length() > 0) {
					result = api.accountLocation(mCode, mCity);
				} else {
					result = null;
				}
			} catch (Exception e) {
				Log.d("LocationCommand: " + e.getMessage());
				result = null;
			}
		}
		return result;
	}
}
