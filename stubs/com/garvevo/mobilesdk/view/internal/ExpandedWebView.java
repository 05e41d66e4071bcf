/*
 * Stand-in for the Garvevo SDK's expansion to a web page; this build does not expand to one; a
 * plain stand-in, not the vendor's code.
 */
package com.garvevo.mobilesdk.view.internal;

public abstract class ExpandedWebView implements Expandable {
	public static ExpandedWebView expand(String url, MRAIDView mraidView) { return null; }
}
