/*
 * Asks the API singleton to add one program on a channel, starting at a given time, to the DVR,
 * and returns its HttpResponse.
 */
package com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command;

import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.util.HttpResponse;
import com.calvezo.omniverse.livetv.api.util.Log;

public class RecordCommand implements ICommand {
    private String mProgramId;
    private long mStartTime;
    private int mChannelId;

	public RecordCommand(int channelId, String programId, long startTime) {
        this.mChannelId = channelId;
        this.mProgramId = programId;
        this.mStartTime = startTime;
	}

	@Override
	public Object run() {
		// This is null when the API is unavailable or addToDvr throws, and unlike several other
		// commands no init is attempted first.
		HttpResponse result = null;
		API api = API.getInstance();
		if( !API.isAvailable() ) {
			Log.d( "API is not available!" );
		} else {
			try {
				result = api.addToDvr( mChannelId, mProgramId, mStartTime );
			} catch (Exception e) {
				Log.d( "Error: " + e.getMessage() );
			}
		}
		return result;
	}
}
