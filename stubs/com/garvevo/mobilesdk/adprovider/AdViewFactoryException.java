/* Stand-in for the Garvevo SDK's ad view factory exception; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.adprovider;

public class AdViewFactoryException extends Exception {
	public AdViewFactoryException(String message) { super(message); }
	public AdViewFactoryException(Throwable cause) { super(cause); }
}
