/* Stand-in for the Garvevo SDK's Millennial mediation settings; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.mediation.millennial;

public class MillennialConfiguration {
	public String getApid() { return null; }
	public String getAdType() { return null; }
}
