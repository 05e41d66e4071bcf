/*
 * Converts JSON strings from the bridge into SDK model objects: resize and expand properties, view
 * dimensions, and W3C calendar events with their repeat rules. Each mapper parses the string into
 * a JSONObject once, creates an empty target and reads each key in its own try block, so a missing
 * or mistyped key leaves only that field at its default. The methods share no mutable state, only
 * the static key constants and the logger. They differ on unparsable input: the resize, dimensions
 * and calendar-event mappers throw JSONException, the expand mapper returns a default object and
 * the repeat-rule mapper returns null.
 */
package com.garvevo.mobilesdk.bridge.json;

import com.garvevo.mobilesdk.bridge.controllers.Controller;
import com.garvevo.mobilesdk.bridge.mraid.w3ccalendar.CalendarUtils;
import com.garvevo.mobilesdk.bridge.mraid.w3ccalendar.W3CCalendarEvent;
import com.garvevo.mobilesdk.bridge.mraid.w3ccalendar.W3CCalendarEventStatus;
import com.garvevo.mobilesdk.bridge.mraid.w3ccalendar.W3CCalendarRepeatRule;
import com.garvevo.mobilesdk.bridge.mraid.w3ccalendar.W3CTransparency;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.internal.ExpandProperties;
import com.garvevo.mobilesdk.model.internal.ResizeProperties;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectMapper {

	
	
	private static final String IS_MODAL = "isModal";
	private static final String USE_CUSTOM_CLOSE = "useCustomClose";
	private static final String WIDTH = "width";
	private static final String HEIGHT = "height";
	private static final String USE_BACKGROUND = "useBackground";
	private static final String BACKGROUND_COLOR = "backgroundColor";
	private static final String BACKGROUND_OPACITY = "backgroundOpacity";
	private static final String LOCK_ORIENTATION = "lockOrientation";
    private static final String UTF_8_ENCODING = "UTF-8";
    private static final LogUtil log = LogUtil.getInstance(ObjectMapper.class);

    
	/**
	 * Deserialize ResizeProperties object
	 * 
	 * @param json properties string
	 * @return ResizeProperties object
	 * @throws JSONException for JSON parse error
	 */
	public static ResizeProperties mapResizeProperties(String json) throws JSONException {
		
		// Malformed input throws JSONException to the caller; only the per-key lookups below are
		// caught.
		JSONObject jObj = new JSONObject(json);
		ResizeProperties properties = new ResizeProperties();
		
		// Each key has its own try so that one absent value does not stop the rest; the setter is
		// skipped, the property keeps its constructor default and a debug line is logged.
		try{
			properties.setAllowOffscrean(jObj.getBoolean("allowOffscreen"));	
		} catch (JSONException e) {
			log.d("Resize properties does not contain an allowOffscreen value.");
		}
		
		try{
			// A missing key throws before parseSrting runs, so the close position stays unset.
			properties.setCustomClosePosition(ResizeProperties.ClosePosition.parseSrting(jObj.getString("customClosePosition")));
		} catch (JSONException e) {
			log.d("Resize properties does not contain a customClosePosition value.");
		}
		
		try{
			properties.setHeight(jObj.getInt("height"));
		} catch (JSONException e) {
			log.d("Resize properties does not contain a height value.");
		}
		
		try{
			properties.setOffsetX(jObj.getInt("offsetX"));
		} catch (JSONException e) {
			log.d("Resize properties does not contain an offsetX value.");
		}
		
		try{
			properties.setOffsetY(jObj.getInt("offsetY"));
		} catch (JSONException e) {
			log.d("Resize properties does not contain an offsetY value.");
		}
		
		try{
			properties.setWidth(jObj.getInt("width"));
		} catch (JSONException e) {
			log.d("Resize properties does not contain a width value.");
		}
		
		return properties;
	}

	/**
	 * Never throws: invalid JSON yields a default ExpandProperties, and missing keys are skipped
	 * without logging, unlike mapResizeProperties.
	 */
	public static ExpandProperties mapExpandProperties(String json){
		
		JSONObject jObj;
		try {
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			log.e("Failed to read expandProperties from the expanded state.");
			return new ExpandProperties();
		}
		
		ExpandProperties properties = new ExpandProperties();
		try {
			properties.setHeight(jObj.getInt(HEIGHT));
		} catch (JSONException e) {}
		
		
		try {
			properties.setWidth(jObj.getInt(WIDTH));
		} catch (JSONException e) {}
		
			
		try {
			properties.setModal(jObj.getBoolean(IS_MODAL));
		} catch (JSONException e) {}
		

		try {
			properties.setUseCustomClose(jObj.getBoolean(USE_CUSTOM_CLOSE));
		} catch (JSONException e) {}
		

		try {
			properties.setUseBackground(jObj.getBoolean(USE_BACKGROUND));
		} catch (JSONException e) {}
		

		try {
			// Accepts "#RRGGBB" or bare hex: the leading '#' is dropped and the rest is parsed in
			// base 16, e.g. "#FF0000" gives 16711680. Text that is not hex raises
			// NumberFormatException, which is caught below and leaves the color unset.
			String color = jObj.getString(BACKGROUND_COLOR);
			if(color!=null&&color.startsWith("#")){
				color = color.substring(1);
			}
			properties.setBackgroundColor(Integer.parseInt(color, 16));
		} catch (JSONException | NumberFormatException e) {}
		
		
		try {
			properties.setBackgroundOpacity(jObj.getDouble(BACKGROUND_OPACITY));
		} catch (JSONException e) {}
		
		try{
			properties.setLockOrientation(jObj.getBoolean(LOCK_ORIENTATION));
		}catch (JSONException e) {}
		
		
		return properties;
	}


	/**
	 * Strict: height, width, x and y are all required, and any missing or non-integer one throws
	 * JSONException with no partial result.
	 */
	public static Controller.Dimensions mapDimensions (String json) throws JSONException {
		
		JSONObject jObj = new JSONObject(json);
		Controller.Dimensions dimensions = new Controller.Dimensions();
		dimensions.height = jObj.getInt(HEIGHT);
		dimensions.width = jObj.getInt(WIDTH);
		dimensions.x = jObj.getInt("x");
		dimensions.y = jObj.getInt("y");
		return dimensions;
	}
	

	
	/**
	 * Returns null when the string is not valid JSON, because the outer catch swallows the parse
	 * error before the rule is created. Otherwise each field is set only if its key parses. Every
	 * exception inside is caught, so none of the declared exceptions reaches the caller from this
	 * body.
	 */
	public static W3CCalendarRepeatRule mapW3CCalendarRepeatRule (String w3cCalendarRepeatRule) throws JSONException, ParseException {
	
		W3CCalendarRepeatRule w3cCalendarRepeatRuleObj = null;
		
		try{
			
		JSONObject jObj = new JSONObject(w3cCalendarRepeatRule);
		w3cCalendarRepeatRuleObj =  new W3CCalendarRepeatRule();
		
		
		try 
		{
			JSONArray daysInMonth = jObj.getJSONArray("daysInMonth");
			// An empty array leaves the field unset, the same as a missing key.
			if(daysInMonth != null && daysInMonth.length() > 0)
			{
				int[] daysInMonthValues = new int[daysInMonth.length()];
				for(int i=0; i < daysInMonth.length(); i++)
					daysInMonthValues[i] = daysInMonth.getInt(i) <= 0 ? daysInMonth.getInt(i)-1 : daysInMonth.getInt(i);
				w3cCalendarRepeatRuleObj.setDaysInMonth(daysInMonthValues);
			}
		}
		catch (Exception e)
		{			
		}
		
		
		try
		{
			JSONArray daysInWeek = jObj.getJSONArray("daysInWeek");
			if(daysInWeek != null && daysInWeek.length() > 0)
			{
				int[] daysInWeekValues = new int[daysInWeek.length()];
				for(int i=0; i < daysInWeek.length(); i++)
					daysInWeekValues[i] = daysInWeek.getInt(i);
				w3cCalendarRepeatRuleObj.setDaysInWeek(daysInWeekValues);
			}
		}
		catch (Exception e)
		{			
		}
		
		
		try 
		{
			JSONArray daysInYear = jObj.getJSONArray("daysInYear");
			if(daysInYear != null && daysInYear.length() > 0)
			{
				int[] daysInYearValues = new int[daysInYear.length()];
				for(int i=0; i < daysInYear.length(); i++)
					daysInYearValues[i] = daysInYear.getInt(i) <= 0 ? daysInYear.getInt(i)-1 : daysInYear.getInt(i);
				w3cCalendarRepeatRuleObj.setDaysInYear(daysInYearValues);
			}
		}
		catch (Exception e)
		{			
		}
		
		
		
		try 
		{
			JSONArray monthsInYear = jObj.getJSONArray("monthsInYear");
			if(monthsInYear != null && monthsInYear.length() > 0)
			{
				int[] monthsInYearValues = new int[monthsInYear.length()];
				for(int i=0; i < monthsInYear.length(); i++)
					monthsInYearValues[i] = monthsInYear.getInt(i);
				w3cCalendarRepeatRuleObj.setMonthsInYear(monthsInYearValues);
			}
		}
		catch (Exception e)
		{			
		}
		
		
		try
		{
			JSONArray weeksInMonth = jObj.getJSONArray("weeksInMonth");
			if(weeksInMonth != null && weeksInMonth.length() > 0)
			{
				int[] weeksInMonthValues = new int[weeksInMonth.length()];
				for(int i=0; i < weeksInMonth.length(); i++)
					weeksInMonthValues[i] = weeksInMonth.getInt(i);
				w3cCalendarRepeatRuleObj.setWeeksInMonth(weeksInMonthValues);
			}
		}
		catch (Exception e)
		{			
		}
		
		
		try 
		{
			String frequency = jObj.getString("frequency");
			if (frequency!=null) 
			{
				// The text is matched against the Frequency constant names after uppercasing; an
				// unknown name makes valueOf throw and leaves frequency unset.
				w3cCalendarRepeatRuleObj.setFrequency(W3CCalendarRepeatRule.Frequency.valueOf(frequency.toUpperCase()));
			}
		}
		catch (Exception e)
		{			
		}
		
		
		try 
		{
			int interval = jObj.getInt("interval");
			// -10000 marks an unset interval
			if(interval != -10000)
				w3cCalendarRepeatRuleObj.setInterval(interval);
		}
		catch (Exception e)
		{
		}
		
		
		try 
		{
			String expires = jObj.getString("expires");
			if (expires!=null) 
			{
				// A string that CalendarUtils cannot convert leaves expires unset.
				w3cCalendarRepeatRuleObj.setExpires(CalendarUtils.toCalendar(expires));
			}
		}
		catch (Exception e)
		{			
		}
		
		
		try 
		{
			JSONArray exceptionDates = jObj.getJSONArray("exceptionDates");
			if(exceptionDates != null && exceptionDates.length() > 0)
			{
				Calendar[] exceptionDatesValues = new Calendar[exceptionDates.length()];
				for(int i=0; i < exceptionDates.length(); i++)
					exceptionDatesValues[i] = CalendarUtils.toCalendar(exceptionDates.getString(i));
				w3cCalendarRepeatRuleObj.setExceptionDates(exceptionDatesValues);
			}
		}
		catch (Exception e)
		{
		}
		
		}catch(Exception e){}
		
		return w3cCalendarRepeatRuleObj;
	}
	
	
	
	
	
	/**
	 * Throws on invalid JSON, and also when "start" is missing or cannot be converted, because
	 * that lookup alone is outside a try block. Every other field is optional and is dropped on
	 * any error.
	 */
	public static W3CCalendarEvent mapW3CCalendarObject (String w3cCalendarObject) throws JSONException, ParseException, UnsupportedEncodingException {
	
		JSONObject jObj = new JSONObject(w3cCalendarObject);
		W3CCalendarEvent w3cCalendarObj =  new W3CCalendarEvent();

		try 
		{
			String description = jObj.getString("description");
			if (description!=null) 
			{
				// Text fields are URL-decoded as UTF-8, so "Team%20sync" becomes "Team sync".
				// URLDecoder also turns '+' into a space, and a malformed escape leaves the field
				// unset.
				w3cCalendarObj.setDescription(URLDecoder.decode(description, UTF_8_ENCODING));
			}
		}
		catch (Exception e)
		{
		}
		

		try 
		{
			String end = jObj.getString("end");
			if (end!=null) 
			{
				w3cCalendarObj.setEnd(CalendarUtils.toCalendar(end));
			}
		}
		catch (Exception e)
		{
		}
		
		
		try 
		{
			String id = jObj.getString("id");
			if (id!=null) 
			{
				w3cCalendarObj.setId(id);
			}
		}
		catch (Exception e)
		{
		}
		
		
		try 
		{
			String location = jObj.getString("location");
			if (location!=null) 
			{
				w3cCalendarObj.setLocation(URLDecoder.decode(location, UTF_8_ENCODING));
			}
		}
		catch (Exception e)
		{
		}
		

		// Start must be set before the reminder block, because a numeric reminder is computed
		// relative to it.
		String start = jObj.getString("start");
		if (start!=null) 
		{
				w3cCalendarObj.setStart(CalendarUtils.toCalendar(start));
		}
		
		
		
		try 
		{
			String reminder = jObj.getString("reminder");
			if (reminder!=null) 
			{
				try 
				{
					w3cCalendarObj.setReminder(CalendarUtils.toCalendar(reminder));
				}
				catch (Exception e) 
				{
					// Not a date: treat it as milliseconds before the start
					long reminderBeforeStart = Long.parseLong(reminder);
					if (w3cCalendarObj.getStart()!=null) 
					{
						Calendar reminderCal = Calendar.getInstance();
						// Subtracting the offset from start, e.g. "900000" with start at 10:00:00
						// gives 09:45:00. Text that is neither a date nor a number throws
						// NumberFormatException, which the outer catch swallows. If start is
						// unset, no reminder is stored.
						reminderCal.setTimeInMillis(w3cCalendarObj.getStart().getTimeInMillis() - reminderBeforeStart);
						w3cCalendarObj.setReminder(reminderCal);
					}
				}
			}
		}
		catch (Exception e) 
		{
		}
		
		
		try 
		{
			String status = jObj.getString("status");
			if (status!=null) 
			{
				// Matched against the W3CCalendarEventStatus constant names after uppercasing; an
				// unknown status is dropped. Transparency below is handled the same way.
				w3cCalendarObj.setStatus(W3CCalendarEventStatus.valueOf(status.toUpperCase()));
			}
		}
		catch (Exception e)
		{
		}
		
		
		try 
		{
			String summary = jObj.getString("summary");
			if (summary!=null) 
			{
				w3cCalendarObj.setSummary(URLDecoder.decode(summary, UTF_8_ENCODING));
			}
		}
		catch (Exception e)
		{
		}
		
		
		try 
		{
			String transparency = jObj.getString("transparency");
			if (transparency!=null) 
			{
				w3cCalendarObj.setTransparency(W3CTransparency.valueOf(transparency.toUpperCase()));
			}
		}
		catch (Exception e)
		{
		}
		
		// The result may have any subset of the optional fields set, but start is always the
		// converted "start" value.
		return w3cCalendarObj;
	}

}
