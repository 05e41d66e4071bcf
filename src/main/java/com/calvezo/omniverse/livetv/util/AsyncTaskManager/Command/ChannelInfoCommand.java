/*
 * Fetches the ChannelInfo for a channel id and quality through the API singleton, and
 * Task.doInBackground calls run.
 */
package com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command;

import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.model.ChannelInfo;
import com.calvezo.omniverse.livetv.api.util.Log;

public class ChannelInfoCommand implements ICommand {
    private String _quality;
    private int _id;

	public ChannelInfoCommand( int id, String quality ) {
        _id = id;
        _quality = quality;
	}

	@Override
	public Object run() {
		// Null is returned both when the API is unavailable and when getChannel throws, because
		// the catch only logs.
		ChannelInfo result = null;
		API api = API.getInstance();
		if( !API.isAvailable() ) {
			Log.d( "API is not available!" );
		} else {
			try {
				result = api.getChannel( _id, _quality );
			} catch (Exception e) {
				Log.d( e.getMessage() );
			}
		}
		return result;
	}
}
