/*
 * Describes one playable stream of a channel: its id, quality label, url, name, adaptive flag and
 * watch timeout.
 */
package com.calvezo.omniverse.livetv.api.model;

public class ChannelStream
{
	public ChannelStream()
	{
	}

	public ChannelStream(int id, String quality, String url, String name, boolean isAdaptive, long watchTimeout)
	{
		_id = id;
		_quality = quality;
		_url = url;
		_name = name;
		_isAdaptive = isAdaptive;
		// Unlike setWatchTimeout, the constructor keeps a negative timeout as given.
		_watchTimeout = watchTimeout;
	}
	
	public int getId()
	{
		return _id;
	}

	public void setId(int _id)
	{
		this._id = _id;
	}

	public String getQuality()
	{
		return _quality;
	}

	public void setQuality(String _quality)
	{
		this._quality = _quality;
	}

	public String getUrl()
	{
		return _url;
	}

	public void setUrl(String _url)
	{
		this._url = _url;
	}

	public String getName()
	{
		return _name;
	}

	public void setName(String _name)
	{
		this._name = _name;
	}

	public boolean isAdaptive()
	{
		return _isAdaptive;
	}

	public void setAdaptive(boolean _isAdaptive)
	{
		this._isAdaptive = _isAdaptive;
	}

	public long getWatchTimeout()
	{
		return _watchTimeout;
	}

	public void setWatchTimeout(long watchTimeout)
	{
		// A negative timeout is stored as 0, e.g. -5 becomes 0.
		_watchTimeout = (watchTimeout < 0 ? 0 : watchTimeout);
	}
	
	private int _id;
	private String _quality;
	private String _url;
	private String _name;
	private boolean _isAdaptive;
	private long _watchTimeout;
}
