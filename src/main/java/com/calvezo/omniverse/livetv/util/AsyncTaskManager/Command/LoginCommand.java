/*
 * Logs in through the API singleton after up to two init attempts and returns the User, or null.
 */
package com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command;

import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.model.User;
import com.calvezo.omniverse.livetv.api.util.Log;

import org.acra.ACRA;

public class LoginCommand implements ICommand {
	private String mLogin;
	private String mPassword;
	
	public LoginCommand(String login, String password) {
		mLogin = login;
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
				// Empty strings skip the call and return null, while a null login or password
				// throws NullPointerException here, which the outer catch turns into null.
				if (mLogin.length() > 0 && mPassword.length() > 0) {
					result = api.login(mLogin, mPassword);
		        	if ( result != null ) {
		        		api.setUser( result );

		        		// Tagging error reports with the email is best effort: a failure is logged
		        		// and the logged-in user is still returned.
		        		try {
							ACRA.getErrorReporter().putCustomData( "user", result.getEmail() );
		        		} catch ( Exception exp ) {
		        			Log.d( exp.getMessage() );
		        		}
		        	}					
				}
			} catch (Exception e) {
				Log.d("LoginCommand: " + e.getMessage());
				result = null;
			}
		}
		return result;
	}
}
