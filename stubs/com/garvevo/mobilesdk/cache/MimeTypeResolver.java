/* Stand-in for the Garvevo SDK's MIME type lookup; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.cache;

import android.webkit.MimeTypeMap;

public final class MimeTypeResolver {
	public static String resolveMimeType(String path) {
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
	}
}
