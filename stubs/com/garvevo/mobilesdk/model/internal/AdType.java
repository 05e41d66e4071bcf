/* Stand-in for the Garvevo SDK's ad kinds (not the vast AdType); a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.model.internal;

public enum AdType {
	GARVEVO_SIMPLE, GARVEVO_RICH, ORMMA, MRAID, MEDIATION
}
