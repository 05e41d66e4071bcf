/* Stand-in for the Garvevo SDK's W3C calendar event status; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.bridge.mraid.w3ccalendar;

public enum W3CCalendarEventStatus {
	PENDING, TENTATIVE, CONFIRMED, CANCELLED
}
