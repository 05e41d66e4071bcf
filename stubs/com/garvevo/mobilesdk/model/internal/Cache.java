/* Stand-in for the Garvevo SDK's ad cache record; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.model.internal;

public class Cache {
	private String alias, domain;
	private int networkId, subNetworkId;

	public void setAlias(String alias) { this.alias = alias; }
	public void setDomain(String domain) { this.domain = domain; }
	public void setNetworkId(int networkId) { this.networkId = networkId; }
	public void setSubNetworkId(int subNetworkId) { this.subNetworkId = subNetworkId; }
}
