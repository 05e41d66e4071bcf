/*
 * Shared base for ad providers that turns a fetched Ad into a callback outcome. getNextAd lazily
 * builds one AdViewFactory and one MediationPluginRepository and refreshes the plugins on later
 * calls; processAd then routes Garvevo ads to the factory and mediation ads to a partner plugin.
 * Outcomes from processAd pass through a proxy callback that records the last mediation config,
 * which decides whether a repeated partner keeps its current ad.
 */
package com.garvevo.mobilesdk.adprovider;

import android.content.Context;

import com.garvevo.mobilesdk.bridge.controllers.Controller;
import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.mediation.MediationPlugin;
import com.garvevo.mobilesdk.mediation.MediationPluginRepository;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.PreviousAdDisplayStatus;
import com.garvevo.mobilesdk.monitor.Monitors;
import com.garvevo.mobilesdk.view.internal.AdView;

public abstract class BaseAdProvider implements AdProvider {
	private static final LogUtil LOGGER = LogUtil.getInstance(BaseAdProvider.class);

	/**
	 * Written by setAdSize and read when Garvevo views are built; volatile so a size set on one
	 * thread is seen by another, and null until setAdSize is called.
	 */
	protected volatile Controller.Dimensions adDimensions;
	private MediationPluginRepository mediationPluginClient;
	protected Monitors monitors;
	private Ad lastAd;
	/**
	 * Stored by getNextAd; only DISPLAY_SUCCESS allows the keep path in onMediationAd.
	 */
	private PreviousAdDisplayStatus previousAdDisplayStatus;

	private AdViewFactory factory;

	public BaseAdProvider(final Monitors monitors) {
		this.monitors = monitors;
	}

	@Override
	public void getNextAd(AdConfiguration adConfiguration, Context context, OnAdCallback onAdCallback, PreviousAdDisplayStatus previousAdDisplayStatus) {
		this.previousAdDisplayStatus = previousAdDisplayStatus;

		try {
			// Created once from the first context passed; later calls reuse it even if a different
			// context is given.
			if(factory == null){
				factory = new AdViewFactory(context);
			}

			if (mediationPluginClient == null) {
				mediationPluginClient = new MediationPluginRepository(factory, monitors.getNetworkMonitor(), adConfiguration, context);
			} else {
				mediationPluginClient.updatePlugins(adConfiguration);
			}
		} catch (Exception exc) {
			onAdCallback.onError(new AdProviderException(exc));
		}
	}

	@Override
	public void setAdSize(Controller.Dimensions dimensions) {
		this.adDimensions = dimensions;
	}

	protected void processAd(Ad result, AdConfiguration adConfiguration, OnAdCallback onAdCallback) {

		try {
			if (result != null) {
				LOGGER.d("Sending ad callback.");
				switch (result.getAdType()) {
					case GARVEVO_SIMPLE:
						onGarvevoAd(result, adConfiguration, onAdCallback);
						break;
					case GARVEVO_RICH:
					case ORMMA:
					case MRAID:
						onGarvevoAd(result, adConfiguration, onAdCallback);
						break;
					// If mediation fails, e.g. no plugin is registered for the partner, the same
					// Ad is shown as a Garvevo view instead.
					case MEDIATION:
						try {
							onMediationAd(result, adConfiguration, onAdCallback);
						} catch (final Exception e) {
							onGarvevoAd(result, adConfiguration, onAdCallback);
						}
						break;
					// Other ad types send no callback at all.
					default:
						break;
				}
			} else {
				LOGGER.d("Sending error callback.");
				getProxyCallback(onAdCallback).onError(new AdProviderException("There are no ads."));
			}
		} catch (Exception exc) {
			LOGGER.d("Sending error callback");
			getProxyCallback(onAdCallback).onError(new AdProviderException("Failed to provide ad.", exc));
		}
	}

	protected void onGarvevoAd(Ad ad, AdConfiguration adConfiguration, OnAdCallback onAdCallback) {
		LOGGER.d("Garvevo ad, setting mediation state to no mediation partner.");
		getProxyCallback(onAdCallback).onAd(factory.createGarvevoAdView(ad, adDimensions, adConfiguration, monitors));
	}

	protected void onMediationAd(Ad ad, AdConfiguration adConfiguration, OnAdCallback onAdCallback) throws Exception {
		try {
			// Keep applies only when the previous ad came from the same partner, that partner
			// allows keep and the last display succeeded; onKeep then fires instead of a new
			// mediation request.
			if (lastAd != null
					&& ad.getMediationPartnerId().equals(lastAd.getMediationPartnerId())
					&& ad.getMediationPartnerId().isKeepEnabled()
					&& PreviousAdDisplayStatus.DISPLAY_SUCCESS.equals(previousAdDisplayStatus)) { //check if previous ad is eligible
				getProxyCallback(onAdCallback).onKeep(ad);
			} else {
				LOGGER.d("Mediation ad, setting mediation state to " + ad.getMediationPartnerId() + ".");
				final MediationPlugin plugin = mediationPluginClient.getPlugin(ad.getMediationPartnerId());
				if (plugin != null) {
					plugin.handleMediation(getProxyCallback(onAdCallback), adConfiguration, ad);
				} else {
					LOGGER.w("There is no mediation plugin registered for the following partner: " + ad.getMediationPartnerId());
					throw new Exception("There is no mediation plugin registered for the following partner: " + ad.getMediationPartnerId());
				}
			}
		} catch (final Exception e) {
			throw new Exception("Mediation failed", e);
		}
	}

	/**
	 * A new wrapper is made per call; onAd records the view's mediation config, onKeep the kept
	 * Ad, and onError clears it, each before forwarding.
	 */
	private OnAdCallback getProxyCallback(final OnAdCallback onAdCallback) {
		return new OnAdCallback() {
			@Override
			public void onKeep(Ad mediationConfig) {
				lastAd = mediationConfig;
				onAdCallback.onKeep(mediationConfig);
			}

			@Override
			public void onError(AdProviderException reason) {
				LOGGER.d("Error, setting mediation state to no mediation partner.");
				lastAd = null;
				onAdCallback.onError(reason);
			}

			@Override
			public void onAd(AdView adView) {
				lastAd = adView.getMediationConfig();
				onAdCallback.onAd(adView);
			}
		};
	}

	public Ad getLastAd() {
		return this.lastAd;
	}

	public void setLastAd(Ad ad) {
		this.lastAd = ad;
	}
}
