/*
 * Stand-in for the Facebook Android SDK (v1) DialogError; Facebook sign-in is
 * switched off in this build, so nothing raises it.
 */
package com.calvezo.omniverse.livetv.util.facebook;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
