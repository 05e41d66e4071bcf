/*
 * Stand-in for the Garvevo SDK's mediation plugin registry; it holds no plugin; a plain stand-in,
 * not the vendor's code.
 */
package com.garvevo.mobilesdk.mediation;

import android.content.Context;

import com.garvevo.mobilesdk.adprovider.AdViewFactory;
import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.monitor.NetworkMonitor;

public class MediationPluginRepository {
	public MediationPluginRepository(AdViewFactory factory, NetworkMonitor networkMonitor, AdConfiguration configuration, Context context) {}

	public void updatePlugins(AdConfiguration configuration) {}
	public MediationPlugin getPlugin(Ad.MediationPartner partner) { return null; }
}
