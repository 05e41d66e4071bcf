/* Stand-in for the Garvevo SDK's previous ad display status; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.model.internal;

public enum PreviousAdDisplayStatus {
	DISPLAY_SUCCESS
}
