/* Stand-in for the Garvevo SDK's resize failure; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.view.internal;

public class ResizeException extends Exception {
	public ResizeException(String message) { super(message); }
}
