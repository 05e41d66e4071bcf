/* Stand-in for the Garvevo video SDK's player listener; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.vast;

public interface VideoViewListener {
	void onPrepared();
	void onError();
	void onCompletion();
}
