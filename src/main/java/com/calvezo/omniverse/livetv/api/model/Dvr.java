/*
 * Immutable record of one recording: its id, channel id and title, its start time in seconds, its
 * duration, status text and code, and its stream address.
 */
package com.calvezo.omniverse.livetv.api.model;

import java.text.DateFormat;
import java.util.Date;

public class Dvr
{
	public Dvr(int id, int channelId, String title, long timeStart, String duration, String status, int statusCode, String streamUrl)
	{
		_id = id;
		_channelId = channelId;
		_title = title;
		_timeStart = timeStart;
		_duration = duration;
		_status = status;
		_statusCode = statusCode;
		_streamUrl = streamUrl;
	}

	public int getId()
	{
		return _id;
	}

	public int getChannelId()
	{
		return _channelId;
	}

	public String getTitle()
	{
		return _title;
	}

	public String getStarttimeString()
	{
		// The start is in seconds, and multiplying by 1000 gives the milliseconds Date needs: 60
		// becomes 60000, one minute past the epoch. The result is formatted in the default locale
		// and time zone, and the long type keeps the product from overflowing.
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(_timeStart * 1000));
	}

	public String getDuration()
	{
		return _duration;
	}

	public String getStatus()
	{
		return _status;
	}

	public int getStatusCode()
	{
		return _statusCode;
	}

	public String getStreamUrl()
	{
		return _streamUrl;
	}

	private int _id;
	private int _channelId;
	private String _title;
	private long _timeStart;
	private String _duration;
	private String _status;
	private int _statusCode;
	private String _streamUrl;
}
