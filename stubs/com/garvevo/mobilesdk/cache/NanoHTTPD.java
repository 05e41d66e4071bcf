/*
 * Stand-in for the Garvevo SDK's local HTTP server (NanoHTTPD-based); it opens no socket; a plain
 * stand-in, not the vendor's code.
 */
package com.garvevo.mobilesdk.cache;

import java.io.File;
import java.io.IOException;

import com.garvevo.mobilesdk.model.internal.Ad;

public class NanoHTTPD {
	public NanoHTTPD(int port, File wwwroot) throws IOException {}

	public void stop() {}
	public void setCurrentAd(Ad ad) {}
}
