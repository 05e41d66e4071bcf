/*
 * Stand-in for the Garvevo SDK's Admob interstitial view; it shows nothing; a plain stand-in, not
 * the vendor's code.
 */
package com.garvevo.mobilesdk.mediation.admob.internal;

import android.app.Activity;

import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.mediation.MediationAdView;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;

public class AdmobInterstitialView extends MediationAdView {
	public AdmobInterstitialView(Activity activity, AdConfiguration configuration, Ad ad, NetworkMonitor networkMonitor) {
		super(activity, configuration, ad, networkMonitor);
	}
}
