/*
 * Stand-in for the Garvevo SDK's JS bridge injection builder factory; a plain stand-in, not the
 * vendor's code.
 */
package com.garvevo.mobilesdk.bridge;

import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitType;

public class JSBridgeInjectionBuilderFactory {
	public JSBridgeInjectionBuilderFactory(SizeUnitType sizeUnitType) {}

	public JSBridgeInjectionBuilder createJsBridgeInjectionBuilder() { return new JSBridgeInjectionBuilder(); }
}
