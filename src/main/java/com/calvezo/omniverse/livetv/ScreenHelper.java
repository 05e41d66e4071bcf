package com.calvezo.omniverse.livetv;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen facts read from the application's current configuration at every call.
 */
public class ScreenHelper {

	private static Configuration getConfiguration() {
		return CalveZoTV.getInstance().getResources().getConfiguration();
	}

	public static boolean isLargeScreen() {
		int size = getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// The size constants are ordered, so any size larger than LARGE also counts.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isLandScape() {
		return getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * The player stands beside the channel list: a large screen in landscape,
	 * unless the user asked for the channel list only.
	 */
	public static boolean isBig() {
		return isLargeScreen() && isLandScape()
				&& !Settings.getInstance().getApplication().isShowOnlyChannelsList();
	}

	public static boolean isLowScreenDevice() {
		int size = getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		DisplayMetrics metrics = CalveZoTV.getInstance().getResources().getDisplayMetrics();
		// Either a small screen layout or a density at or below DENSITY_LOW (120 dpi) counts as a
		// low screen.
		return size == Configuration.SCREENLAYOUT_SIZE_SMALL || metrics.densityDpi <= DisplayMetrics.DENSITY_LOW;
	}
}
