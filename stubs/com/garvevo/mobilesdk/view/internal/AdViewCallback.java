/* Stand-in for the Garvevo SDK's ad view events callback; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.view.internal;

import android.view.View;

public interface AdViewCallback {
	void adViewDidLoad(AdView view);
	void adViewDidFailLoading(View view, Exception e);
	void adViewDidResize(AdView view, int width, int height, boolean resizeContainer);
	void adViewDidExpand(AdView view);
	void adViewDidClose(AdView view);
	void adViewDidShow(AdView view);
	void adViewDidHide(AdView view);
	void adViewStartedVideoPlayback(AdView view);
	void adViewFinishedVideoPlayback(AdView view);
	void onInterstitialDismiss(AdView view);
	void onLeave();
}
