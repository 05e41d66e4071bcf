/* Stand-in for the Garvevo SDK's mediation plugin; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.mediation;

import com.garvevo.mobilesdk.adprovider.AdProvider;
import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.model.internal.Ad;

public interface MediationPlugin {
	void handleMediation(AdProvider.OnAdCallback callback, AdConfiguration configuration, Ad ad);
}
