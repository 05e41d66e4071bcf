/*
 * Copies text to the system clipboard through the application context, using the old text
 * clipboard below Honeycomb and the ClipData clipboard from Honeycomb on.
 */
package com.calvezo.omniverse.livetv.util.support;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;

import com.calvezo.omniverse.livetv.CalveZoTV;
import com.calvezo.omniverse.livetv.R;

public class SupportUtils {

	/*
	 * Optimized for old Android devices
	 */
	@SuppressWarnings("deprecation")
	public static void textToClipboard(String value) {
		
		final int sdk = Build.VERSION.SDK_INT;
		final Context c = CalveZoTV.getInstance().getApplicationContext();

		if (sdk < Build.VERSION_CODES.HONEYCOMB) {
		    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
		    clipboard.setText(value);
		} else {
			// Any exception on this path is caught and ignored, so a failed copy gives no error to
			// the caller.
			try {
				Class clazz = Class.forName("android.content.ClipboardManager");
				
				if (clazz != null) {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
					// The clip label is the app name string.
					ClipData clip = ClipData.newPlainText(c.getString(R.string.app_name), value);
					clipboard.setPrimaryClip(clip);
				}
			} catch (Exception exc) {
				
			}
		}
	}
	
}
