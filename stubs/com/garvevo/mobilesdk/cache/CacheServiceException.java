/* Stand-in for the Garvevo SDK's cache service exception; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.cache;

public class CacheServiceException extends Exception {
	public CacheServiceException(Throwable cause) { super(cause); }
}
