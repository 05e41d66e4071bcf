/* Stand-in for the Garvevo SDK's ad container view; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.view;

import android.content.Context;
import android.view.ViewGroup;

public abstract class BaseGarvevoContainer extends ViewGroup {
	public BaseGarvevoContainer(Context context) { super(context); }
}
