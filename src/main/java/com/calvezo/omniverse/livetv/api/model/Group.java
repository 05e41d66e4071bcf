/*
 * Describes a channel group: an id, a sort weight, a stated channel count, text fields and an
 * untyped Vector of channels. It also has an expanded flag that the constructor sets to false. The
 * count is stored as given and is never worked out from the Vector, so the two can differ.
 */
package com.calvezo.omniverse.livetv.api.model;

import java.util.Vector;

public class Group
{
	/**
	 * Leaves the strings and the channels null and the numbers at 0.
	 */
	public Group()
	{
	}
	
	public Group(int _id, int _weight, int _channel_count, String _title, String _logo, String _description, Vector _channels)
	{
		id = _id;
		weight = _weight;
		channelCount = _channel_count;
		title = _title;
		logo = _logo;
		description = _description;
		// Keeps the caller's Vector by reference, so later changes to it show through getChannels.
		channels = _channels;
		isExpanded = false;
	}
	
	public int getId()
	{
		return id;
	}
	
	public int getWeight()
	{
		return weight;
	}
	
	/**
	 * Returns the stored count, which may differ from the size of the channel Vector.
	 */
	public int getChannelCount()
	{
		return channelCount;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getLogo()
	{
		return logo;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public Vector getChannels()
	{
		return channels;
	}
	
	public void setId(int _id)
	{
		id = _id;
	}

	public void setWeight(int _weight)
	{
		weight = _weight;
	}
	
	public void setChannelCount(int _channel_count)
	{
		channelCount = _channel_count;
	}
	
	public void setTitle(String _title)
	{
		title = _title;
	}
	
	public void setLogo(String _logo)
	{
		logo = _logo;
	}
	
	public void setDescription(String _description)
	{
		description = _description;
	}
	
	public void setChannels(Vector _channels)
	{
		channels = _channels;
	}
	
	//	Non serializable mask
	public void setExpanded(boolean _isExpanded)
	{
		isExpanded = _isExpanded;
	}
	
	public boolean isExpanded()
	{
		return isExpanded;
	}
	
    private int id;
    private int weight;
    private int channelCount;
	private String title;
	private String logo;
	private String description;
	private Vector channels;
	
	private boolean isExpanded;
}
