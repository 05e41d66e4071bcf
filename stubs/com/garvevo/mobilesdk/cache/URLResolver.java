/* Stand-in for the Garvevo SDK's URL resolver; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.cache;

public interface URLResolver {
	URLResolver LOCALHOST_RESOLVER = new URLResolver() {
		@Override
		public String resolveURL(String url) { return url; }
	};

	String resolveURL(String url);
}
