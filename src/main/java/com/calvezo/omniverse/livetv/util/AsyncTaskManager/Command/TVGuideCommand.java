/*
 * Fetches the TVGuide for one id from the API singleton, calling init once if the API is not yet
 * available.
 */
package com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command;

import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.model.TVGuide;
import com.calvezo.omniverse.livetv.api.util.Log;

public class TVGuideCommand implements ICommand {
    private int _id;

	public TVGuideCommand( int id ) {
        _id = id;
	}

	@Override
	public Object run() {
		// This stays null when the API remains unavailable or getTVGuide throws.
		TVGuide result = null;
		API api = API.getInstance();
		if( !API.isAvailable() ) {
			api.init();
		}
		if( !API.isAvailable() ) {
			Log.d( "API is not available!" );
		} else {
			try {
				result = api.getTVGuide( _id );
			} catch (Exception e) {
				Log.d( "TVGuideCommand: " + e.getMessage() );
			}
		}
		return result;
	}
}
