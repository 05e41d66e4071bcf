/*
 * Stand-in for the Garvevo video SDK's ad request settings; they are kept, no request is made; a
 * plain stand-in, not the vendor's code.
 */
package com.garvevo.mobilesdk.vast;

import java.util.LinkedHashMap;
import java.util.Map;

public class GarvevoVideoConfiguration {
	private final Map<String, String> extraKeyValueParams = new LinkedHashMap<String, String>();
	private AdType[] linearAdTypes;
	private String domain, alias;
	private int networkId, subnetworkId;

	public void setLinearAdTypes(AdType... types) { linearAdTypes = types; }
	public void setDomain(String domain) { this.domain = domain; }
	public void setNetworkId(int networkId) { this.networkId = networkId; }
	public void setSubnetworkId(int subnetworkId) { this.subnetworkId = subnetworkId; }
	public void setAlias(String alias) { this.alias = alias; }
	public void addKeyValueParameter(String key, String value) { extraKeyValueParams.put(key, value); }
	public Map<String, String> getExtraKeyValueParams() { return extraKeyValueParams; }
}
