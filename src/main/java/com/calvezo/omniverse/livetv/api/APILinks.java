/*
 * Holds one base site address per bundle plus a debug one. They are public static fields that are
 * not final, so callers can reassign them at run time.
 */
package com.calvezo.omniverse.livetv.api;

public class APILinks
{
	// Site urls
	public static String API_BASEURL_DEBUG = "http://tv.dev.example";
	public static String API_BASEURL_CALVEZO = "http://www.tvportal.example";
	public static String API_BASEURL_FILMONX = "http://www.tvportalx.example";
	public static String API_BASEURL_CALVEZO_LENOVO = "http://partner.tvportal.example";
	public static String API_BASEURL_CALVEZO_OMNIVERSE = "http://universe.tvportal.example";
}
