/*
 * Holds which product bundle the app runs as, in one static field that every caller shares.
 * setBundle changes it, and the is... checks compare against it without regard to case.
 */
package com.calvezo.omniverse.livetv.api;

public class APIBundle
{
	public final static String BUNDLE_CALVEZO = "CalveZo";
	public final static String BUNDLE_FILMONX = "CalveZoX";
	public final static String BUNDLE_CALVEZO_LENOVO = "Lenovo";
	public final static String BUNDLE_CALVEZO_OMNIVERSE = "Omniverse";

	/**
	 * Starts as the CalveZo bundle, so the checks give an answer even before setBundle is called.
	 */
	private static String mActiveBundle = BUNDLE_CALVEZO;
	
	public static String getBundle()						{ return mActiveBundle; }
	
	public static void setBundle(String bundle)				
	{ 
		// A null, empty or unlisted name is ignored and the previous bundle stays. A match is
		// stored with the caller's casing, e.g. "lenovo", which isLenovo still accepts.
		if (bundle != null && bundle.length() > 0 && (bundle.equalsIgnoreCase(BUNDLE_CALVEZO) || bundle.equalsIgnoreCase(BUNDLE_FILMONX) || bundle.equalsIgnoreCase(BUNDLE_CALVEZO_LENOVO) || bundle.equalsIgnoreCase(BUNDLE_CALVEZO_OMNIVERSE))){
			mActiveBundle = bundle;
		}
	}
	
	public static boolean isCalvezo()						{ return mActiveBundle.equalsIgnoreCase(BUNDLE_CALVEZO); }
	public static boolean isCalvezoX()						{ return mActiveBundle.equalsIgnoreCase(BUNDLE_FILMONX); }
	public static boolean isLenovo()						{ return mActiveBundle.equalsIgnoreCase(BUNDLE_CALVEZO_LENOVO); }
	public static boolean isOmniverse()						{ return mActiveBundle.equalsIgnoreCase(BUNDLE_CALVEZO_OMNIVERSE); }
}
