/*
 * Loads the DVR recordings list as a raw Vector from the API singleton, calling init once if
 * needed.
 */
package com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command;

import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.util.Log;

import java.util.Vector;

public class RecordingsListCommand implements ICommand {

	@Override
	public Object run() {
		// This stays null when the API remains unavailable or getDvrList throws.
		Vector result = null;
		API api = API.getInstance();
		if( !API.isAvailable() ) {
			api.init();
		}
		if( !API.isAvailable() ) {
			Log.d( "API is not available!" );
		} else {
			try {
				result = api.getDvrList();
			} catch (Exception e) {
				Log.d( "RecordingsListCommand: " + e.getMessage() );
			}
		}
		return result;
	}
}
