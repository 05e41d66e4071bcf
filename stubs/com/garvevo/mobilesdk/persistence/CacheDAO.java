/* Stand-in for the Garvevo SDK's cache table access; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.persistence;

import com.garvevo.mobilesdk.model.internal.Cache;

public interface CacheDAO {
	Cache createCache(Cache cache);
	void deleteCache(Cache cache);
}
