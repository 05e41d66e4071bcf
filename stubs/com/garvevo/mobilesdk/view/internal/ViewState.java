/* Stand-in for the Garvevo SDK's MRAID view states; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.view.internal;

public enum ViewState {
	LOADING, DEFAULT, RESIZED, EXPANDED, HIDDEN
}
