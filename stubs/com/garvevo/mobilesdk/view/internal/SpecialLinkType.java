/* Stand-in for the Garvevo SDK's special link schemes; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.view.internal;

public enum SpecialLinkType {
	TEL("tel:"), MAILTO("mailto:"), SMS("sms:"), CALLTO("callto:"), MARKET("market:"), GEO("geo:"), STREETVIEW("google.streetview:");

	private final String prefix;

	SpecialLinkType(String prefix) { this.prefix = prefix; }

	public String getPrefix() { return prefix; }
}
