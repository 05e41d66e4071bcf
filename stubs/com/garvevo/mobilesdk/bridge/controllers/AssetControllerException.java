/* Stand-in for the Garvevo SDK's asset controller exception; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.bridge.controllers;

public class AssetControllerException extends Exception {
	public AssetControllerException(String message) { super(message); }
}
