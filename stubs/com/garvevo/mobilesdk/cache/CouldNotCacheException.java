/* Stand-in for the Garvevo SDK's caching failure; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.cache;

public class CouldNotCacheException extends Exception {
	public CouldNotCacheException(String message) { super(message); }
	public CouldNotCacheException(String message, Throwable cause) { super(message, cause); }
}
