/* Stand-in for the Garvevo SDK's base exception; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk;

public class BaseException extends Exception {
	public BaseException() {}
	public BaseException(String message) { super(message); }
	public BaseException(String message, Throwable cause) { super(message, cause); }
	public BaseException(Throwable cause) { super(cause); }
}
