/*
 * Stand-in for the Garvevo SDK's ad configuration (nothing in the app builds one); a plain stand-
 * in, not the vendor's code.
 */
package com.garvevo.mobilesdk.configuration;

import com.garvevo.mobilesdk.BaseGarvevoConfiguration;
import com.garvevo.mobilesdk.bridge.controllers.Controller;
import com.garvevo.mobilesdk.mediation.admob.AdmobConfiguration;
import com.garvevo.mobilesdk.mediation.greystripe.GreystripeConfiguration;
import com.garvevo.mobilesdk.mediation.millennial.MillennialConfiguration;
import com.garvevo.mobilesdk.mediation.vdopia.VdopiaConfiguration;
import com.garvevo.mobilesdk.model.PlacementType;

public class AdConfiguration extends BaseGarvevoConfiguration {
	public String getAlias() { return null; }
	public String getDomain() { return null; }
	public int getNetworkId() { return 0; }
	public int getSubnetworkId() { return 0; }
	public PlacementType getPlacementType() { return PlacementType.INLINE; }
	public Controller.Dimensions getMaxSize() { return null; }
	public boolean isImageBannerResizeEnabled() { return false; }
	public AdmobConfiguration getAdmobConfiguration() { return null; }
	public VdopiaConfiguration getVdopiaConfiguration() { return null; }
	public MillennialConfiguration getMillennialConfiguration() { return null; }
	public GreystripeConfiguration getGreystripeConfiguration() { return null; }
}
