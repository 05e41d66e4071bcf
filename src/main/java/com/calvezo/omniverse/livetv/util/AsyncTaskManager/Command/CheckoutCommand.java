/*
 * Fetches a checkout string from the API singleton, calling init once first if the API is not yet
 * available.
 */
package com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command;

import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.util.Log;

public class CheckoutCommand implements ICommand {

	@Override
	public Object run() {
		String result = null;
		API api = API.getInstance();
		if( !API.isAvailable() ) {
			api.init();
		}
		// Availability is checked again after init, and null is returned if it still fails or if
		// getCheckout throws.
		if( !API.isAvailable() ) {
			Log.d( "API is not available!" );
		} else {
			try {
				result = api.getCheckout();
			} catch (Exception e) {
				Log.d( "CheckoutCommand: " + e.getMessage() );
			}
		}
		return result;
	}
}
