/* Stand-in for the Garvevo SDK's W3C calendar event; a plain stand-in, not the vendor's code. */
package com.garvevo.mobilesdk.bridge.mraid.w3ccalendar;

import java.util.Calendar;

public class W3CCalendarEvent {
	private String id, description, location, summary;
	private Calendar start, end, reminder;
	private W3CCalendarEventStatus status;
	private W3CTransparency transparency;
	private W3CCalendarRepeatRule recurrence;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getLocation() { return location; }
	public void setLocation(String location) { this.location = location; }
	public String getSummary() { return summary; }
	public void setSummary(String summary) { this.summary = summary; }
	public Calendar getStart() { return start; }
	public void setStart(Calendar start) { this.start = start; }
	public Calendar getEnd() { return end; }
	public void setEnd(Calendar end) { this.end = end; }
	public void setReminder(Calendar reminder) { this.reminder = reminder; }
	public W3CCalendarEventStatus getStatus() { return status; }
	public void setStatus(W3CCalendarEventStatus status) { this.status = status; }
	public W3CTransparency getTransparency() { return transparency; }
	public void setTransparency(W3CTransparency transparency) { this.transparency = transparency; }
	public W3CCalendarRepeatRule getRecurrence() { return recurrence; }
	public void setRecurrence(W3CCalendarRepeatRule recurrence) { this.recurrence = recurrence; }
}
