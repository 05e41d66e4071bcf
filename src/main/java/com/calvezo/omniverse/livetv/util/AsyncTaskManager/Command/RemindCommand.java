/*
 * Calls the API singleton's remind for an email after up to two init attempts.
 */
package com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command;

import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.util.Log;

public class RemindCommand implements ICommand {
	private String mEmail;

	public RemindCommand(String email) {
		mEmail = email;
	}

	@Override
	public Object run() {
        // This is only ever true or null: a false answer, an empty email, an unavailable API or an
        // exception all leave it null.
        Boolean result = null;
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
				if (mEmail.length() > 0) {
					if (api.remind(mEmail)) {
						result = true;
					}
				}
			} catch (Exception e) {
				Log.d("RemindCommand: " + e.getMessage());
			}
		}
		return result;
	}
}
