/* Stand-in for the Garvevo SDK's chain of URL resolvers; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.cache;

public class ChainedResolver implements URLResolver {
	private final URLResolver[] resolvers;

	public ChainedResolver(URLResolver... resolvers) { this.resolvers = resolvers; }

	@Override
	public String resolveURL(String url) {
		for (URLResolver resolver : resolvers) {
			url = resolver.resolveURL(url);
		}
		return url;
	}
}
