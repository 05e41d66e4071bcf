/* Stand-in for the Garvevo SDK's size unit types; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.bridge.sizeunit;

public enum SizeUnitType {
	PIXEL, DIP
}
