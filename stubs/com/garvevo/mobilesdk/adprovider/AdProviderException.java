/* Stand-in for the Garvevo SDK's ad provider exception; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.adprovider;

public class AdProviderException extends Exception {
	public AdProviderException(String message) { super(message); }
	public AdProviderException(String message, Throwable cause) { super(message, cause); }
	public AdProviderException(Throwable cause) { super(cause); }
}
