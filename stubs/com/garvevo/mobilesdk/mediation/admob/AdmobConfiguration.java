/* Stand-in for the Garvevo SDK's Admob mediation settings; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.mediation.admob;

public class AdmobConfiguration {
	public String getAdUnitId() { return null; }
}
