/* Stand-in for the Garvevo video SDK's linear ad kinds; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.vast;

public enum AdType {
	PRE_ROLL
}
