/*
 * Stand-in for the Garvevo SDK's Vdopia banner view; it shows nothing; a plain stand-in, not the
 * vendor's code.
 */
package com.garvevo.mobilesdk.mediation.vdopia.internal;

import android.app.Activity;

import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.mediation.MediationAdView;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;

public class VdopiaBannerAd extends MediationAdView {
	public VdopiaBannerAd(Activity activity, AdConfiguration configuration, Ad ad, NetworkMonitor networkMonitor) {
		super(activity, configuration, ad, networkMonitor);
	}
}
