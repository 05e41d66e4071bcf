/*
 * Stand-in for the Garvevo SDK's asset copier; the SDK's jar assets are absent, so it copies
 * nothing; a plain stand-in, not the vendor's code.
 */
package com.garvevo.mobilesdk.utils;

import java.io.IOException;

import android.content.Context;

public class AssetsUtils {
	public AssetsUtils(Context context) {}

	public String copyTextFromJarIntoAssetDir(String alias, String source) throws IOException {
		throw new IOException("no SDK asset " + source + " in this build");
	}
}
