/*
 * Callbacks for an Ad's dismissal, fetch success and fetch failure, plus the host Activity.
 */
package com.calvezo.omniverse.livetv.util.ads.brightrollsdk;

import android.app.Activity;

public interface AdDelegate {
	
	public void adDismissed(Ad ad);
	
	public void adFetched(Ad ad);
	
	public void adFetchFailed(Ad ad);
	
	public Activity getAdActivity();

}
