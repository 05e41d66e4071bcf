/* Stand-in for the Garvevo SDK's cache path builder; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.cache;

import android.content.Context;

public class CachePathBuilder {
	public String buildCachePath(String baseDir, Context context, int adHash) { return baseDir + "/" + adHash; }
}
