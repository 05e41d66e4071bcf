/*
 * Stand-in for the Garvevo SDK's resolver of cached ad resources; it resolves nothing; a plain
 * stand-in, not the vendor's code.
 */
package com.garvevo.mobilesdk.cache;

import com.garvevo.mobilesdk.model.internal.Ad;

public class CachedResourceResolver implements URLResolver {
	public CachedResourceResolver(Ad ad) {}

	@Override
	public String resolveURL(String url) { return url; }
}
