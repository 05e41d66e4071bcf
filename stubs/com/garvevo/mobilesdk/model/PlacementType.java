/* Stand-in for the Garvevo SDK's ad placement types; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.model;

public enum PlacementType {
	INLINE("inline"), INTERSTITIAL("interstitial");

	private final String jsValue;

	PlacementType(String jsValue) { this.jsValue = jsValue; }

	public String getJsValue() { return jsValue; }
}
