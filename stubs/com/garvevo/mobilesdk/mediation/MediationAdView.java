/*
 * Stand-in: shared base of the stand-ins for the Garvevo SDK's mediation ad views (Admob,
 * Greystripe, Millennial, Vdopia); not the vendor's code. It shows nothing.
 */
package com.garvevo.mobilesdk.mediation;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdStatus;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;
import com.garvevo.mobilesdk.view.internal.AdView;
import com.garvevo.mobilesdk.view.internal.AdViewCallback;

public abstract class MediationAdView extends FrameLayout implements AdView {
	private final Ad ad;
	private AdViewCallback callback;
	private boolean viewable;

	protected MediationAdView(Activity activity, AdConfiguration configuration, Ad ad, NetworkMonitor networkMonitor) {
		super(activity);
		this.ad = ad;
	}

	@Override public boolean isViewable() { return viewable; }
	@Override public void setViewable(boolean viewable) { this.viewable = viewable; }
	@Override public AdViewCallback getAdViewCallback() { return callback; }
	@Override public void setAdViewCallback(AdViewCallback callback) { this.callback = callback; }
	@Override public AdStatus getAdStatus() { return ad.getAdStatus(); }
	@Override public Integer getRefreshInterval() { return ad.getRefreshInterval(); }
	@Override public void onRemovedFromAdContainer() {}
	@Override public void onContainerPositionChanged(int left, int top, int right, int bottom) {}
	@Override public void onAddedToParent(ViewGroup parent) {}
	@Override public void loadContent(int screenOrientation) {}
	@Override public void refresh(Ad config) {}
	@Override public Ad getMediationConfig() { return ad; }
	@Override public boolean canStop() { return true; }
	@Override public void setClickingEnabled(boolean clickingEnabled) {}
	@Override public void setExpandingEnabled(boolean expandingEnabled) {}
	@Override public AdAnimation getAdAnimation() { return ad.getAnimation(); }
}
