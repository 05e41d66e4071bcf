/*
 * Callbacks an AsyncHttpRequest invokes on the UI thread when its fetch completes or fails.
 */
package com.calvezo.omniverse.livetv.util.ads.brightrollsdk;

public interface AsyncHttpRequestDelegate {
	
	public void asyncHttpRequestCompleted(AsyncHttpRequest request);

	public void asyncHttpRequestFailed(AsyncHttpRequest request);

}
