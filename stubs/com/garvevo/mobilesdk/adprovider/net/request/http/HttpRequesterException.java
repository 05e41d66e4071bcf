/* Stand-in for the Garvevo SDK's HTTP requester exception; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.adprovider.net.request.http;

public class HttpRequesterException extends Exception {
	public HttpRequesterException(String message) { super(message); }
}
