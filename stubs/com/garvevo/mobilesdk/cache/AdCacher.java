/* Stand-in for the Garvevo SDK's ad cacher; it caches nothing; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.cache;

import com.garvevo.mobilesdk.model.internal.Ad;

public class AdCacher {
	public void cache(Ad ad) {}
}
