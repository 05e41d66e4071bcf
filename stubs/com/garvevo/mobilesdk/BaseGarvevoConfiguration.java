/* Stand-in for the Garvevo SDK's base configuration; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk;

public abstract class BaseGarvevoConfiguration {
	public boolean openLandingPagesThroughBrowserAllowed() { return false; }
}
