/*
 * Stand-in for the Garvevo SDK's ad model (nothing in the app builds one); a plain stand-in, not
 * the vendor's code.
 */
package com.garvevo.mobilesdk.model.internal;

import com.garvevo.mobilesdk.model.AdAnimation;

public class Ad {
	public enum MediationPartner {
		ADMOB, GREYSTRIPE, MILLENNIAL, VDOPIA;

		public boolean isKeepEnabled() { return false; }
	}

	private String resourcesPath, htmlURI;

	public AdType getAdType() { return AdType.GARVEVO_SIMPLE; }
	public MediationPartner getMediationPartnerId() { return null; }
	public boolean isCacheable() { return false; }
	public boolean isAllowOfflineDisplay() { return false; }
	public String getResourcesPath() { return resourcesPath; }
	public void setResourcesPath(String resourcesPath) { this.resourcesPath = resourcesPath; }
	public String getHtmlURI() { return htmlURI; }
	public void setHmlURI(String htmlURI) { this.htmlURI = htmlURI; }
	public String getHtml5Content() { return null; }
	public String getManifestUrl() { return null; }
	public void addResourceForCaching(String url) {}
	public String getViewEvent() { return null; }
	public AdAnimation getAnimation() { return null; }
	public Integer getRefreshInterval() { return null; }
	public AdStatus getAdStatus() { return null; }
}
