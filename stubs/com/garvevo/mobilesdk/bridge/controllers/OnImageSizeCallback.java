/* Stand-in for the Garvevo SDK's image size callback; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.bridge.controllers;

public interface OnImageSizeCallback {
	void onImageSize(int width, int height);
}
