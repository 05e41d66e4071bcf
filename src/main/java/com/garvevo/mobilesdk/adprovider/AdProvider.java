/*
 * Defines how callers obtain ad views: getNextAd answers through an OnAdCallback, and setAdSize,
 * pause, resume and destroy pass size and lifecycle changes to the provider.
 */
package com.garvevo.mobilesdk.adprovider;

import android.content.Context;

import com.garvevo.mobilesdk.bridge.controllers.Controller;
import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.view.internal.AdView;

public interface AdProvider {
	/**
	 * Results of getNextAd arrive here; onKeep carries an Ad rather than a new view.
	 */
	public interface OnAdCallback {
		void onAd(AdView adView);
		void onError(AdProviderException reason);
		void onKeep(Ad mediationConfig);
	}
	
	/**
	 * provides next adView for request.
	 */
	void getNextAd(AdConfiguration adConfiguration, Context context, OnAdCallback onAdCallback, PreviousAdDisplayStatus previousAdDisplayStatus);
	void setAdSize(Controller.Dimensions dimensions);
	void destroy();
	void pause();
	void resume();
}
