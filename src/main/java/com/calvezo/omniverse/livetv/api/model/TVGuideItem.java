/*
 * Holds one guide entry: ids, rating, start and end as epoch seconds, programme texts, flags for
 * DVR, login, expanded, separator and active state, and day names derived from the start. The full
 * constructor shifts the server times by Session's clock offset, then derives the day of month and
 * weekday names from the shifted start in the device's default time zone. The Session offset must
 * therefore be set before items are built. Formatting getters turn the stored seconds into display
 * strings, while setters only overwrite fields and recompute nothing.
 */
package com.calvezo.omniverse.livetv.api.model;

import java.util.Calendar;
import java.util.Date;

public class TVGuideItem {
    private int _id;
    private int _channel_id;
    private int _rating;
    private int _date_of_month;

    private long _startdatetime;
    private long _enddatetime;

    private String _programme;
    private String _duration;
    private String _programme_name;
    private String _programme_name_cropped;
    private String _programme_description;
    private String _programme_category;
    private String _channel_category;
    private String _date_of_week;
    private String _short_date_of_week;
    private boolean _allow_dvr;
    private boolean _user_logged;
    private boolean _expanded;
    private boolean _separator;
	private boolean _active;

    /**
     * Indexed by Calendar day constants, which run from SUNDAY (1) to SATURDAY (7), so slot 0
     * stays empty and the array needs eight slots.
     */
    private String[] _weeksHolder = new String[8];

    /**
     * The empty form leaves times at 0 and texts null; only the weekday table is filled.
     */
    public TVGuideItem() {
        initWeeks();
    }

    public TVGuideItem(int id, int channel_id, int rating,
                       long startdatetime, long enddatetime,
                       String programme, String duration, 
                       String programme_name, String programme_name_cropped,
                       String programme_description, String programme_category,
                       String channel_category, boolean _allow_dvr,
                       boolean _user_logged) {
        initWeeks();
        this._id = id;
        this._channel_id = channel_id;
        this._rating = rating;

        // Converts server seconds to device-clock seconds: with an offset of 10, a server start of
        // 1500 is stored as 1490.
        this._startdatetime = startdatetime - Session.getDiffTime();
        this._enddatetime = enddatetime - Session.getDiffTime();

        // Derived fields must come after the shift so they describe the adjusted start.
        this._date_of_month = _getDateOfMonth(this._startdatetime);
        this._date_of_week = _getWeek(_startdatetime);
        this._short_date_of_week = _getWeekShort(this._startdatetime);

        this._programme = programme;
        this._duration = duration;
        this._programme_name = programme_name;
        this._programme_name_cropped = programme_name_cropped;
        this._programme_description = programme_description;
        this._programme_category = programme_category;
        this._channel_category = channel_category;
        this._allow_dvr = _allow_dvr;
        this._user_logged = _user_logged;
        this._expanded = false;
        this._separator = false;
        this._active = false;
    }

    private void initWeeks() {
        this._weeksHolder[Calendar.MONDAY] = "Monday";
        this._weeksHolder[Calendar.TUESDAY] = "Tuesday";
        this._weeksHolder[Calendar.WEDNESDAY] = "Wednesday";
        this._weeksHolder[Calendar.THURSDAY] = "Thursday";
        this._weeksHolder[Calendar.FRIDAY] = "Friday";
        this._weeksHolder[Calendar.SATURDAY] = "Saturday";
        this._weeksHolder[Calendar.SUNDAY] = "Sunday";
    }

    /**
     * Seconds are scaled to milliseconds for Date; the day is read in the default time zone.
     */
    private int _getDateOfMonth(long dts) {
        Date date = new Date(dts * 1000);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Falls back to "Monday" for any index outside 1..7 or an empty slot.
     */
    private String _getWeek(long dts) {
        Date date = new Date(dts * 1000);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek > 0 && dayOfWeek < 8 && _weeksHolder[dayOfWeek] != null) {
            return _weeksHolder[dayOfWeek];
        } else {
            return "Monday";
        }
    }

    /**
     * First three letters of the full name, e.g. "Wednesday" gives "Wed".
     */
    private String _getWeekShort(long dts) {
        return _getWeek(dts).substring(0,3);
    }

    public int getId() {
        return _id;
    }

    public void setId(int id) {
        this._id = id;
    }

    public int getChannelId() {
        return _channel_id;
    }

    public void setChannelId(int channel_id) {
        this._channel_id = channel_id;
    }

    public int getRating() {
        return _rating;
    }

    public void setRating(int rating) {
        this._rating = rating;
    }

    public int getDateOfMonth() {
        return _date_of_month;
    }

    public void setDateOfMonth(int date_of_month) {
        this._date_of_month = date_of_month;
    }

    public long getStartdatetime() {
        return _startdatetime;
    }

    /**
     * Stores the value as given, without the clock offset, and does not recompute the day of month
     * or weekday names.
     */
    public void setStartdatetime(long startdatetime) {
        this._startdatetime = startdatetime;
    }

    /**
     * Twelve-hour format: Calendar.HOUR is 0 for noon and midnight, shown as 12, e.g. 13:05 gives
     * "1:05 PM" and 00:30 gives "12:30 AM".
     */
    public String getStartTime() {
        Date date = new Date(_startdatetime * 1000);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int hour = cal.get(Calendar.HOUR);
        int minute = cal.get(Calendar.MINUTE);
        int amOrPm = cal.get(Calendar.AM_PM);
        String Time = "";
        if (amOrPm == Calendar.PM) {
            Time = "PM";
        } else {
            Time = "AM";
        }
        return String.format("%d:%02d %s", hour == 0 ? 12 : hour, minute, Time);
    }

    /**
     * Twenty-four-hour time with a dot, both parts zero-padded, e.g. 9:05 gives "09.05".
     */
    public String getStartTime24() {
        Date date = new Date(_startdatetime * 1000);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        return String.format("%02d.%02d", hour, minute);
    }

    public String getEndTime() {
        Date date = new Date(_enddatetime * 1000);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        return String.format("%02d.%02d", hour, minute);
    }

    /**
     * Example: Wednesday the 12th from 09.05 to 10.00 with duration text "55 min" gives "Wed 12,
     * 09.05 - 10.00 (55 min)".
     */
    public String getFullTimeString() {
        return this.getShortDateOfWeek() + " "
                + Integer.toString(this.getDateOfMonth())+ ", "
                + this.getStartTime24() + " - " + this.getEndTime()
                + " (" + this.getDuration() + ")";
    }

    public long getEnddatetime() {
        return _enddatetime;
    }

    /**
     * Like setStartdatetime, takes the value as given with no offset applied.
     */
    public void setEnddatetime(long enddatetime) {
        this._enddatetime = enddatetime;
    }

    public String getProgramme() {
        return _programme;
    }

    public void setProgramme(String programme) {
        this._programme = programme;
    }

    public String getDuration() {
        return _duration;
    }

    public void setDuration(String duration) {
        this._duration = duration;
    }

    public String getProgrammeName() {
        return _programme_name;
    }

    public void setProgrammeName(String programme_name) {
        this._programme_name = programme_name;
    }

    public String getProgrammeNameCropped() {
        return _programme_name_cropped;
    }

    public void setProgrammeNameCropped(String programme_name_cropped) {
        this._programme_name_cropped = programme_name_cropped;
    }

    public String getProgrammeDescription() {
        return _programme_description;
    }

    public void setProgrammeDescription(String programme_description) {
        this._programme_description = programme_description;
    }

    public String getProgrammeCategory() {
        return _programme_category;
    }

    public void setProgrammeCategory(String programme_category) {
        this._programme_category = programme_category;
    }

    public String getChannelCategory() {
        return _channel_category;
    }

    public void setChannelCategory(String channel_category) {
        this._channel_category = channel_category;
    }

    public String getDateOfWeek() {
        return _date_of_week;
    }

    public void setDateOfWeek(String date_of_week) {
        this._date_of_week = date_of_week;
    }

    public String getShortDateOfWeek() {
        return _short_date_of_week;
    }

    public void setShortDateOfWeek(String short_date_of_week) {
        this._short_date_of_week = short_date_of_week;
    }

    public boolean isAllowDvr() {
        return _allow_dvr;
    }

    public void setAllowDvr(boolean _allow_dvr) {
        this._allow_dvr = _allow_dvr;
    }

    public boolean isUserLogged() {
        return _user_logged;
    }

    public void setUserLogged(boolean _user_logged) {
        this._user_logged = _user_logged;
    }

    public boolean isExpanded() {
        return _expanded;
    }

    public void setExpanded(boolean expanded) {
        this._expanded = expanded;
    }

    public boolean isSeparator() {
        return _separator;
    }

    public void setSeparator(boolean separator) {
        this._separator = separator;
    }

    /**
     * Full weekday name and day of month, e.g. "Tuesday, 12"; with the empty constructor this is
     * "null, 0".
     */
    public String getSeparatorTitle() {
        return this._date_of_week + ", " + Integer.toString(this._date_of_month);
    }

    public boolean isActive() {
        return _active;
    }

    /**
     * TVGuide.getActiveRecord rewrites this flag for every item on each call.
     */
    public void setActive(boolean active) {
        this._active = active;
    }
}
