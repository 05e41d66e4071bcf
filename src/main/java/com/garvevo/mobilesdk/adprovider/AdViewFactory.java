/*
 * Builds the AdView for an ad: an MRAIDView for Garvevo ads, or a partner-specific banner or
 * interstitial for the four mediation networks. Each mediation method first checks that the
 * partner's configuration and its required ids are present, then picks the class by the
 * configuration's placement type, casting the stored context to Activity. Every failure, whether
 * missing configuration, an unsupported placement or a constructor error, reaches the caller as
 * AdViewFactoryException.
 */
package com.garvevo.mobilesdk.adprovider;

import android.app.Activity;
import android.content.Context;

import com.garvevo.mobilesdk.bridge.controllers.Controller;
import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.mediation.admob.AdmobConfiguration;
import com.garvevo.mobilesdk.mediation.admob.internal.AdmobInterstitialView;
import com.garvevo.mobilesdk.mediation.admob.internal.AdmobView;
import com.garvevo.mobilesdk.mediation.greystripe.GreystripeConfiguration;
import com.garvevo.mobilesdk.mediation.greystripe.internal.GreystripeBannerView;
import com.garvevo.mobilesdk.mediation.greystripe.internal.GreystripeInterstitialView;
import com.garvevo.mobilesdk.mediation.millennial.MillennialConfiguration;
import com.garvevo.mobilesdk.mediation.millennial.internal.MillennialAdView;
import com.garvevo.mobilesdk.mediation.millennial.internal.MillennialInterstitialView;
import com.garvevo.mobilesdk.mediation.vdopia.VdopiaConfiguration;
import com.garvevo.mobilesdk.mediation.vdopia.internal.VdopiaBannerAd;
import com.garvevo.mobilesdk.mediation.vdopia.internal.VdopiaInterstitialAd;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.monitor.Monitors;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.view.internal.AdView;
import com.garvevo.mobilesdk.view.internal.MRAIDView;

public class AdViewFactory {
	private static final LogUtil LOGGER = LogUtil.getInstance(AdViewFactory.class);
	/**
	 * Kept for the factory's lifetime and passed to every view it builds; the mediation views need
	 * it to be an Activity, otherwise the cast fails inside the try and is rethrown wrapped.
	 */
	private Context context;

	public AdViewFactory(Context context) {
		this.context = context;
	}

	/**
	 * Performs no configuration checks and declares no AdViewFactoryException; only this path
	 * passes the dimensions on, since the mediation views never receive them.
	 */
	public AdView createGarvevoAdView(Ad ad, Controller.Dimensions dimensions, AdConfiguration adConfiguration, Monitors monitors){
		return new MRAIDView(context, dimensions, adConfiguration, monitors, ad);
	}

	/**
	 * mediationConfig and networkMonitor are passed unchanged to whichever Admob view is built.
	 */
	public AdView createAdmobAdView(AdConfiguration adConfiguration, Ad mediationConfig, NetworkMonitor networkMonitor) throws AdViewFactoryException {
		final AdmobConfiguration admobConfig = adConfiguration.getAdmobConfiguration();
		// Checks run in order, so only the first missing item is reported: no Admob configuration
		// at all, then no ad unit id.
		if (admobConfig == null) {
			LOGGER.e("Can't create Admob Ad: There is no Admob Configuration available in the AndroidManifest.xml.");
			throw new AdViewFactoryException("There is no Admob Configuration available in the AndroidManifest.xml.");

		}
		else if (admobConfig.getAdUnitId() == null) {
			LOGGER.e("Can't create Admob Ad: There is no ad-unit-id defined for Admob ads in the AndroidManifest.xml.");
			throw new AdViewFactoryException("There is no ad-unit-id defined for Admob ads in the AndroidManifest.xml.");
		}

		final AdView mediationAd;
		// The try covers the whole switch, so a null placement type (a NullPointerException from
		// the enum switch), a context that is not an Activity, or a failing constructor all become
		// AdViewFactoryException.
		try {
			switch (adConfiguration.getPlacementType()) {
				case INLINE:
					mediationAd = new AdmobView((Activity) context, adConfiguration, mediationConfig, networkMonitor);
					break;
				case INTERSTITIAL:
					mediationAd = new AdmobInterstitialView((Activity) context, adConfiguration, mediationConfig, networkMonitor);
					break;
				// Placement types other than INLINE and INTERSTITIAL land here; this exception is
				// caught just below and wrapped, so callers see it as the cause of another
				// AdViewFactoryException.
				default:
					throw new AdViewFactoryException("Cannot create Admob view for the given configuration in the AndroidManifest.xml.");
			}
		} catch (Exception e) {
			// Wrapping gives callers one checked exception type whichever step failed.
			throw new AdViewFactoryException(e);
		}
		return mediationAd;
	}

	public AdView createVdopiaAdView(AdConfiguration adConfiguration, Ad mediationConfig, NetworkMonitor networkMonitor) throws AdViewFactoryException {
		final VdopiaConfiguration vdopiaConfig = adConfiguration.getVdopiaConfiguration();
		// Vdopia needs only its configuration object; no id inside it is checked before the view
		// is built.
		if (vdopiaConfig == null) {
			LOGGER.e("Can't create Vdopia Ad: there is no configuration for Vdopia Ads in the AndroidManifest.xml.");
			throw new AdViewFactoryException("There is no Vdopia Configuration available in the AndroidManifest.xml.");
		}

		final AdView mediationAd;
		try {
			switch (adConfiguration.getPlacementType()) {
				case INLINE:
					mediationAd = new VdopiaBannerAd((Activity) context, adConfiguration, mediationConfig, networkMonitor);
					break;
				case INTERSTITIAL:
					mediationAd = new VdopiaInterstitialAd((Activity) context, adConfiguration, mediationConfig, networkMonitor);
					break;
				default:
					throw new AdViewFactoryException("Cannot create Vdopia view for the given configuration in the AndroidManifest.xml.");
			}
		} catch (Exception e) {
			throw new AdViewFactoryException(e);
		}

		return mediationAd;
	}

	public AdView createMillenialAdView(AdConfiguration adConfiguration, Ad mediationConfig, NetworkMonitor networkMonitor) throws AdViewFactoryException {
		// Three checks in order: configuration, APID, then ad type; the first null one is logged
		// and thrown, e.g. a configuration with an APID but no ad type fails on the third.
		final MillennialConfiguration millennialConfiguration = adConfiguration.getMillennialConfiguration();
		if(millennialConfiguration == null){
			LOGGER.e("Can't create Millenial Ad: there is no configuration for Millenial Ads in the AndroidManifest.xml.");
			throw new AdViewFactoryException("There is no Millenial Configuration available in the AndroidManifest.xml.");
		} else if(millennialConfiguration.getApid() == null){
			LOGGER.e("Can't create Millenial Ad: There is no APID provided for the Millenial ad configuration in the AndroidManifest.xml.");
			throw new AdViewFactoryException("There is no APID provided for the Millenial ad configuration in the AndroidManifest.xml.");
		} else if(millennialConfiguration.getAdType() == null){
			LOGGER.e("Can't create Millenial Ad: There is no AdType provided for the Millenial ad configuration in the AndroidManifest.xml.");
			throw new AdViewFactoryException("There is no AdType provided for the Millenial ad configuration in the AndroidManifest.xml.");
		}

		final AdView mediationAd;
		try{
			switch (adConfiguration.getPlacementType()){
				case INLINE:
					mediationAd = new MillennialAdView((Activity)context, adConfiguration, mediationConfig, networkMonitor);
					break;
				case INTERSTITIAL:
					mediationAd = new MillennialInterstitialView((Activity) context, adConfiguration, mediationConfig, networkMonitor);
					break;
				default:
					throw new AdViewFactoryException("Cannot create Millenial view for the given configuration in the AndroidManifest.xml.");
			}
		} catch (Exception e){
			throw new AdViewFactoryException(e);
		}

		return mediationAd;
	}

	public AdView createGreystripeAdView(AdConfiguration adConfiguration, Ad mediationConfig, NetworkMonitor networkMonitor) throws AdViewFactoryException {
		final GreystripeConfiguration greystripeConfiguration = adConfiguration.getGreystripeConfiguration();
		// Requires a configuration with an application id; these two failures are thrown without a
		// log entry.
		if(greystripeConfiguration == null){
			throw new AdViewFactoryException("There is no Greystripe Configuration available in the AndroidManifest.xml.");
		} else if(greystripeConfiguration.getApplicationId() == null) {
			throw new AdViewFactoryException("There is no application id defined for the Greystripe ads in the AndroidManifest.xml.");
		}

		final AdView mediationAd;
		// Same placement dispatch and exception wrapping as for the other partners.
		try{
			switch (adConfiguration.getPlacementType()){
				case INLINE:
					mediationAd = new GreystripeBannerView((Activity) context, adConfiguration, mediationConfig, networkMonitor);
					break;
				case INTERSTITIAL:
					mediationAd = new GreystripeInterstitialView((Activity) context, adConfiguration, mediationConfig, networkMonitor);
					break;
				default:
					throw new AdViewFactoryException("Cannot create Greystripe view for the given configuration in the AndroidManifest.xml.");
			}
		} catch(Exception e){
			throw new AdViewFactoryException(e);
		}

		return mediationAd;
	}
}
