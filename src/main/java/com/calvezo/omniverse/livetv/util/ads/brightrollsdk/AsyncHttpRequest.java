/*
 * Fetches a URL with AsyncTask and reports to a delegate on the UI thread. Success keeps the
 * response body. A null response or a status outside 200–399 records an exception and takes the
 * failure callback.
 */
package com.calvezo.omniverse.livetv.util.ads.brightrollsdk;

import android.os.AsyncTask;

import com.calvezo.omniverse.livetv.api.util.HttpResponse;
import com.calvezo.omniverse.livetv.api.util.android.HttpClient;

public class AsyncHttpRequest extends AsyncTask<Void, Void, Void>{

	String responseContent;
	
	Exception exception;
	
	int timeout;
	
	String url;
	
	AsyncHttpRequestDelegate delegate;
	
	
	public String getResponseContent() {
		return responseContent;
	}


	public String getUrl() {
		return url;
	}


	public void setUrl(String url) {
		this.url = url;
	}


	public AsyncHttpRequestDelegate getDelegate() {
		return delegate;
	}


	public void setDelegate(AsyncHttpRequestDelegate delegate) {
		this.delegate = delegate;
	}


	public int getTimeout() {
		return timeout;
	}


	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}


	public Exception getException() {
		return exception;
	}


	/**
	 * An AsyncTask executes once. Set url and delegate first, because onPostExecute calls the
	 * delegate without a null check.
	 */
	public void start(){
		execute();
	}
	
	@Override
	protected Void doInBackground(Void... args) {
		
		HttpResponse res = HttpClient.get(url);

		// A 3xx status counts as success, so 302 keeps its body, while 404 or a null response
		// fails.
		if(res != null && res.getResponseCode() >= 200 && res.getResponseCode() < 400){
			responseContent = res.getContent();
		}else{
			exception = new Exception("HTTP request failed: " + (res == null ? url : res.toString()));
		}
		
		return null;

	}
	
	@Override
	protected void onPostExecute(Void arg){
		
		if(exception == null){
			delegate.asyncHttpRequestCompleted(this);
		}else{
			exception.printStackTrace();
			delegate.asyncHttpRequestFailed(this);
		}

	}

}
