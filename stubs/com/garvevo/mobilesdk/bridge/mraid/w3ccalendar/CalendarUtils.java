/*
 * Stand-in for the Garvevo SDK's W3C calendar date parser; it parses nothing; a plain stand-in,
 * not the vendor's code.
 */
package com.garvevo.mobilesdk.bridge.mraid.w3ccalendar;

import java.text.ParseException;
import java.util.Calendar;

public final class CalendarUtils {
	public static Calendar toCalendar(String w3cDate) throws ParseException { return null; }
}
