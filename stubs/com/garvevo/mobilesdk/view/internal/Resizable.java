/* Stand-in for the Garvevo SDK's resizable MRAID view; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.view.internal;

import android.view.View;
import android.view.ViewGroup;

public interface Resizable {
	ViewGroup.LayoutParams closeResize();
	View getMraidView();
	void onOrientationChanged(int orientation) throws ResizeException;
}
