/* Stand-in for the Garvevo SDK's W3C calendar transparency; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.bridge.mraid.w3ccalendar;

public enum W3CTransparency {
	OPAQUE, TRANSPARENT
}
