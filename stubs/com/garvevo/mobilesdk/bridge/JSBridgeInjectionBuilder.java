/*
 * Stand-in for the Garvevo SDK's JS bridge injection builder; it builds an empty script; a plain
 * stand-in, not the vendor's code.
 */
package com.garvevo.mobilesdk.bridge;

import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnit;
import com.garvevo.mobilesdk.view.internal.ViewState;

public class JSBridgeInjectionBuilder {
	public JSBridgeInjectionBuilder appendState(ViewState state) { return this; }
	public JSBridgeInjectionBuilder appendSize(SizeUnit width, SizeUnit height) { return this; }
	public JSBridgeInjectionBuilder appendViewable(boolean viewable) { return this; }
	public JSBridgeInjectionBuilder appendCurrentPosition(SizeUnit x, SizeUnit y, SizeUnit width, SizeUnit height) { return this; }
	public JSBridgeInjectionBuilder appendDefaultPosition(SizeUnit x, SizeUnit y, SizeUnit width, SizeUnit height) { return this; }
	public JSBridgeInjectionBuilder appendMaxSize(SizeUnit width, SizeUnit height) { return this; }
	public JSBridgeInjectionBuilder appendScreenSize(SizeUnit width, SizeUnit height) { return this; }
	public String buildInjectionString() { return ""; }
}
