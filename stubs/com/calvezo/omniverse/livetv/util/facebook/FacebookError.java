/*
 * Stand-in for the Facebook Android SDK (v1) FacebookError; Facebook sign-in is
 * switched off in this build, so nothing raises it.
 */
package com.calvezo.omniverse.livetv.util.facebook;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
