/* Stand-in for the Garvevo SDK's (ORMMA-style) controller base; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.bridge.controllers;

public abstract class Controller {
	public static class Dimensions {
		public int x, y, width, height;
	}
}
