/*
 * Registers an account by email and password through the API singleton after up to two init
 * attempts, and returns the resulting User.
 */
package com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command;

import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.model.User;
import com.calvezo.omniverse.livetv.api.util.Log;

public class RegisterCommand implements ICommand {
	private String mEmail;
	private String mPassword;

	public RegisterCommand(String email, String password) {
		mEmail = email;
		mPassword = password;
	}

	@Override
	public Object run() {
		User result = null;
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
				// An empty email or password skips registration and returns null.
				if (mEmail.length() > 0 && mPassword.length() > 0) {
					result = api.register(mEmail, mPassword);
					// A User that is not an error becomes the API's current user, while a null
					// result throws here and the catch returns null.
					if (!result.isError()) {
						api.setUser(result);
					}
				}
			} catch (Exception e) {
				Log.d("RegisterCommand: " + e.getMessage());
				result = null;
			}
		}
		return result;
	}
}
