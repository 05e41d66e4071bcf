/*
 * Stand-in for the Garvevo SDK's store of ad HTML files; it keeps none; a plain stand-in, not the
 * vendor's code.
 */
package com.garvevo.mobilesdk.bridge.controllers;

import java.io.File;
import java.io.IOException;

import android.content.Context;

public class HtmlFileRepository {
	public HtmlFileRepository(Context context) {}

	public File createFile(int adHash) throws IOException { throw new IOException("no HTML files in this build"); }
	public void deleteFilesForAdView(Integer adViewTag, Object unused) {}
}
