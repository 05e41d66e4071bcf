/* Stand-in for the Garvevo SDK's JavaScript snippets; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.bridge.js;

public class JavaScriptLibrary {
	public static String getFireErrorEventJS(String message, String action) { return ""; }
}
