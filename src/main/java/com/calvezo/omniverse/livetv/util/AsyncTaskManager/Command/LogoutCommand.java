/*
 * Logs the current user out of the API singleton if it is available, and run always returns null.
 */
package com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command;

import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.util.Log;

public class LogoutCommand implements ICommand {

	@Override
	public Object run() {
		API api = API.getInstance();
		if( !API.isAvailable() ) {
			Log.d( "API is not available!" );
		} else {
			api.logout();	
		}
		return null;
	}
}
