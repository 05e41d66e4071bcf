/* Stand-in for the Garvevo SDK's Greystripe mediation settings; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.mediation.greystripe;

public class GreystripeConfiguration {
	public String getApplicationId() { return null; }
}
