/* Stand-in for the Garvevo SDK's cached ad table access; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.persistence;

import java.util.List;

import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.Cache;

public interface AdDAO {
	int getAdCount(Cache cache);
	Ad getAdBeforeTimestamp(Cache cache, long timestamp, boolean allowOffline);
	List<Ad> getAds(Cache cache);
	Ad createAd(Ad ad, Cache cache);
	void update(Ad ad);
	void deleteAd(Ad ad);
}
