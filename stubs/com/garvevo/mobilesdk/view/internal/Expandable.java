/* Stand-in for the Garvevo SDK's expandable MRAID view; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.view.internal;

import android.view.ViewGroup;

public interface Expandable {
	ViewGroup.LayoutParams closeExpand();
	void onOrientationChanged(int orientation) throws ResizeException;
}
