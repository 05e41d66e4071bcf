/*
 * Stand-in for the Garvevo SDK's W3C calendar repeat rule; it keeps nothing; a plain stand-in, not
 * the vendor's code.
 */
package com.garvevo.mobilesdk.bridge.mraid.w3ccalendar;

import java.util.Calendar;

public class W3CCalendarRepeatRule {
	public enum Frequency { DAILY, WEEKLY, MONTHLY, YEARLY }

	public void setDaysInWeek(int[] days) {}
	public void setDaysInMonth(int[] days) {}
	public void setDaysInYear(int[] days) {}
	public void setWeeksInMonth(int[] weeks) {}
	public void setMonthsInYear(int[] months) {}
	public void setFrequency(Frequency frequency) {}
	public void setInterval(int interval) {}
	public void setExpires(Calendar expires) {}
	public void setExceptionDates(Calendar[] dates) {}
	public String toRFC5545() { return ""; }
}
