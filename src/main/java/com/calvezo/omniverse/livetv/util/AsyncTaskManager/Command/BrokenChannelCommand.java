/*
 * Reports one channel stream at a given quality as broken through the API singleton, and
 * Task.doInBackground calls run and hands back its Boolean.
 */
package com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command;

import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.util.Log;

public class BrokenChannelCommand implements ICommand {
    private String _quality;
    private String _stream;
    private int _id;

	public BrokenChannelCommand( int id, String stream, String quality ) {
        _id = id;
        _stream = stream;
        _quality = quality;
	}

	@Override
	public Object run() {
		// This stays null when the API is unavailable, so callers can tell that case apart from a
		// failed call, where the catch sets false.
		Boolean result = null;
		API api = API.getInstance();
		if( !API.isAvailable() ) {
			Log.d( "API is not available!" );
		} else {
			try {
				result = api.reportBrokenChannel( _id, _stream, _quality );
			} catch (Exception e) {
				result = false;
				Log.d( e.getMessage() );
			}
		}
		return result;
	}
}
