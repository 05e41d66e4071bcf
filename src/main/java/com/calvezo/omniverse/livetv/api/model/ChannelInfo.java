/*
 * Holds the playback details returned for one channel: a high and a low quality stream, a watch
 * timeout, flags, and an optional start delay with its message. The full constructor also stamps
 * its creation time in seconds; the empty constructor leaves that time at 0.
 */
package com.calvezo.omniverse.livetv.api.model;

public class ChannelInfo
{
	public ChannelInfo()
	{
	}

	public ChannelInfo(int id, ChannelStream streamHigh, ChannelStream streamLow, long watchTimeout, boolean recordable, boolean hasTvguide, boolean isInteractive, int startTimeout, String startTimeoutMessage)
	{
		_id = id;
		_streamHigh = streamHigh;
		_streamLow = streamLow;
		// Goes through the setter, so a negative timeout is stored as 0.
		setWatchTimeout(watchTimeout);
		_recordable = recordable;
		_hasTvguide = hasTvguide;
		_isInteractive = isInteractive;
		_startTimeout = startTimeout;
		_startTimeoutMessage = startTimeoutMessage;
		// The creation time in whole seconds since the epoch, taken once here; no setter changes
		// it.
		_startTime = System.currentTimeMillis()/1000;
	}

	public int getId()
	{
		return _id;
	}

	public void setId(int _id)
	{
		this._id = _id;
	}

	public ChannelStream getStreamHigh()
	{
		return _streamHigh;
	}

	public void setStreamHigh(ChannelStream _streamHigh)
	{
		this._streamHigh = _streamHigh;
	}

	public ChannelStream getStreamLow()
	{
		return _streamLow;
	}

	public void setStreamLow(ChannelStream _streamLow)
	{
		this._streamLow = _streamLow;
	}

	public long getWatchTimeout()
	{
		return _watchTimeout;
	}

	public void setWatchTimeout(long _watchTimeout)
	{
		this._watchTimeout = (_watchTimeout < 0 ? 0 : _watchTimeout);
	}

	public boolean isRecordable()
	{
		return _recordable;
	}

	public void setRecordable(boolean _recordable)
	{
		this._recordable = _recordable;
	}

	public boolean isHasTvguide()
	{
		return _hasTvguide;
	}

	public void setHasTvguide(boolean _hasTvguide)
	{
		this._hasTvguide = _hasTvguide;
	}

	public boolean isInteractive()
	{
		return _isInteractive;
	}

	public void setInteractive(boolean _isInteractive)
	{
		this._isInteractive = _isInteractive;
	}
	
	/**
	 * Judges the url it is given, not this object's streams. It is seekable only if the text
	 * contains "&sm=t", so "...?id=5&sm=t" qualifies but "...?sm=t" does not.
	 */
	public boolean isSeekable(String url)
	{
		boolean isSeekable = false;
		
		if(url != null && url.length() > 0)
		{            
			if(url.contains("&sm=t"))
			{
				isSeekable = true;
			} 
		}
		
		return isSeekable;
	}
	
	public boolean isLocal()
	{
		boolean local = false;
		
		int startTimeout = getStartTimeout();
		String startTimeoutMessage = getStartTimeoutMessage();
		
		// A channel is local only with both a positive start timeout and a non-empty message;
		// either one alone gives false.
		if(startTimeout > 0 && startTimeoutMessage != null && startTimeoutMessage.length() > 0)
		{
			local = true;
		}
		
		return local;
	}
	
	public int getStartTimeout()							{ return _startTimeout; }
	public void setStartTimeout(int startTimeout)			{ _startTimeout = startTimeout; }
	
	public String getStartTimeoutMessage()					{ return _startTimeoutMessage; }
	public void setStartTimeoutMessage(String message)		{ _startTimeoutMessage = message; }
	
	public long getStartTime()								{ return _startTime; }
	
	private int _id;
	private ChannelStream _streamHigh;
	private ChannelStream _streamLow;
	private long _watchTimeout;
	private boolean _recordable;
	private boolean _hasTvguide;
	private boolean _isInteractive;
	private int	_startTimeout;
	private String _startTimeoutMessage;
	private long _startTime;
}
