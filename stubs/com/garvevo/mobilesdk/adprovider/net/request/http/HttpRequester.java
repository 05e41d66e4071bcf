/*
 * Stand-in for the Garvevo SDK's HTTP requester; it makes no request; a plain stand-in, not the
 * vendor's code.
 */
package com.garvevo.mobilesdk.adprovider.net.request.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.RedirectHandler;

public class HttpRequester {
	public HttpRequester() {}
	public HttpRequester(RedirectHandler redirectHandler) {}

	public String downloadFile(String url, String dir) throws HttpRequesterException {
		throw new HttpRequesterException("no download in this build: " + url);
	}

	public HttpResponse performHttpGet(String url, Object params) throws HttpRequesterException {
		throw new HttpRequesterException("no request in this build: " + url);
	}
}
