/*
 * Models one channel and its parental-control check. The fields round-trip through toByteArray and
 * fromByteArray in a fixed order, and null strings are written as empty ones. The tags string is
 * the title, a space and the group, and it is rebuilt whenever either of those is set. isWatchable
 * reduces the channel's rating bits and compares them with the allowed rating from the shared
 * Settings.
 */
package com.calvezo.omniverse.livetv.api.model;

import com.calvezo.omniverse.livetv.Settings;
import com.calvezo.omniverse.livetv.api.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Channel
{
	public Channel()
	{
	}

	public Channel(int id, int contentRating, boolean adultContent, boolean hasTvGuide, boolean isFree, boolean isFreeSdMode, String group, String title, String logo, String logoBig, String type, String url)
	{
		_id = id;
		_contentRating = contentRating;
		_adultContent = adultContent;
		_hasTvGuide = hasTvGuide;
		_isFree = isFree;
		_isFreeSdMode = isFreeSdMode;
		_group = group;
		_title = title;
		_logo = logo;
		_logoBig = logoBig;
		_type = type;
		_url = url;
		// E.g. title "News One" and group "Local" give "News One Local". A null part appears as
		// the text "null".
		_tags = title + " " + group;
		_selected = false;
	}

	public int getId()
	{
		return _id;
	}

	public int getContentRating()
	{
		return _contentRating;
	}
	
	public boolean isAdultContent()
	{
		return _adultContent;
	}

	public boolean isHasTvGuide()
	{
		return _hasTvGuide;
	}

	public boolean isFree()
	{
		return _isFree;
	}

	public boolean isFreeSdMode()
	{
		return _isFreeSdMode;
	}
	
	public String getGroup()
	{
		return _group;
	}

	public String getTitle()
	{
		return _title;
	}

	public String getLogo()
	{
		return _logo;
	}

	public String getType()
	{
		return _type;
	}

	public String getUrl()
	{
		return _url;
	}

	public String getTags()
	{
		return _tags;
	}

	public void setId(int id)
	{
		_id = id;
	}

	public void setContentRating(int contentRating)
	{
		_contentRating = contentRating;
	}

	public void setAdultContent(boolean adultContent)
	{
		_adultContent = adultContent;
	}

	public void setHasTvGuide(boolean hasTvGuide)
	{
		_hasTvGuide = hasTvGuide;
	}

	public void setFree(boolean isFree)
	{
		_isFree = isFree;
	}

	public void setFreeSdMode(boolean isFreeSdMode)
	{
		_isFreeSdMode = isFreeSdMode;
	}
	
	public void setGroup(String group)
	{
		_group = group;

		// Both this setter and setTitle rebuild the tags, so the tags stay in step with both
		// fields.
		_tags = getTitle() + " " + group;
	}

	public void setTitle(String title)
	{
		_title = title;

		_tags = title + " " + getGroup();
	}

	public void setLogo(String logo)
	{
		_logo = logo;
	}

	public void setType(String type)
	{
		_type = type;
	}

	public void setUrl(String url)
	{
		_url = url;
	}
	
	public String getLogoBig()					{ return _logoBig; }
	public void setLogoBig(String logoBig)		{ _logoBig = logoBig; }

	// Non serializable mask
	public boolean isSelected()
	{
		return _selected;
	}

	public void setSelected(boolean selected)
	{
		_selected = selected;
	}

	/**
	 * A channel counts as fake only when its type is exactly "web" and its url is non-empty.
	 */
	public boolean isFake()
	{
		boolean isFake = false;
		
		String url = getUrl();
		
		if("web".equals(getType()) && url != null && url.length() > 0)
		{
			isFake = true;
		}
		
		return isFake;
	}

	public boolean isWatchable()
	{
		boolean allow = true;

		int contentRating = getBinaryContentRating(getContentRating());
		int allowedContentRating = Settings.getInstance().getParentalControl().getAllowedContentRating();
		
		// A value of 0 or -1 on either side skips the comparison and allows the channel.
		if(contentRating != 0 && allowedContentRating != 0 && contentRating != -1 && allowedContentRating != -1)
		{
			// The low seven bits hold the rating level, and bits 8 to 15 hold the content type
			// flags.
			int allowedRatingLevel = (allowedContentRating & 0x7F);
			int allowedContentType = (allowedContentRating & 0xFF00);

			int channelRatingLevel = (contentRating & 0x7F);
			int channelContentType = (contentRating & 0xFF00);

			// The channel is blocked if its level is above the allowed level, or if it shares any
			// content type bit with the allowed value. E.g. allowed 0x0108 and channel 0x0204: 4
			// <= 8 and 0x0200 & 0x0100 = 0, so it is allowed. Channel 0x0104 is blocked by the
			// shared 0x0100.
			if(channelRatingLevel > allowedRatingLevel || (channelContentType & allowedContentType) != 0)
			{
				allow = false;
			}
		}
		
		return allow;
	}
	
	// Keeps only the highest rating level bit and the content type byte
	private int getBinaryContentRating(int _cr)
	{
		int _ret = 0;

		// Zero and negative ratings map to 0, which isWatchable treats as unrestricted.
		if(_cr > 0)
		{
			_ret = _cr;

			// Only the low six bits count as level bits, so bits 6 and 7 are dropped from the
			// result.
			int _level = _ret & 0x3F;
			int _mask = 0x20;
			boolean found = false;
			
			// Walks from bit 5 down to bit 0, keeping the first set bit it meets and clearing
			// every lower one. E.g. level 0x16 (binary 10110) becomes 0x10.
			while(_mask != 0)
			{
				if(!found && (_mask & _level) != 0)
				{
					found = true;
				}
				else
				{
					_level = _level & (~_mask);
				}
				
				_mask >>= 1;
			}

			// Joins the single level bit with the content type byte, e.g. 0x0316 gives 0x0310.
			_ret = (_level | (_ret & 0xFF00));
		}

		return _ret;
	}
	
	/**
	 * Reads the fields in the order toByteArray writes them. Group and title go through their
	 * setters so the tags are rebuilt. A short or corrupt array is only logged: fields read before
	 * the error are set and the rest keep their old values.
	 */
	public void fromByteArray(byte[] bytes)
	{
		ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
		DataInputStream din = new DataInputStream(bin);

		try
		{
			_id = din.readInt();
			_contentRating = din.readInt();
			_adultContent = din.readBoolean();
			_hasTvGuide = din.readBoolean();
			_isFree = din.readBoolean();
			_isFreeSdMode = din.readBoolean();
			setGroup(din.readUTF());
			setTitle(din.readUTF());
			_logo = din.readUTF();
			_logoBig = din.readUTF();
			_type = din.readUTF();
			_url = din.readUTF();

			din.close();
		} catch(Exception ex)
		{
			Log.d(ex.getMessage());
		}
	}

	/**
	 * Writes two ints, four booleans and six UTF strings in a fixed order, and fromByteArray must
	 * read the same order. Null strings become empty, so they come back as "" after a round trip.
	 * A string too long for writeUTF throws, which is logged, and the bytes written so far are
	 * returned.
	 */
	public byte[] toByteArray()
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		DataOutputStream dout = new DataOutputStream(bout);

		try
		{
			dout.writeInt(_id);
			dout.writeInt(_contentRating);
			dout.writeBoolean(_adultContent);
			dout.writeBoolean(_hasTvGuide);
			dout.writeBoolean(_isFree);
			dout.writeBoolean(_isFreeSdMode);
			dout.writeUTF(_group == null ? "" : _group);
			dout.writeUTF(_title == null ? "" : _title);
			dout.writeUTF(_logo == null ? "" : _logo);
			dout.writeUTF(_logoBig == null ? "" : _logoBig);
			dout.writeUTF(_type == null ? "" : _type);
			dout.writeUTF(_url == null ? "" : _url);

			dout.close();
		} catch(Exception ex)
		{
			Log.d(ex.getMessage());
		}

		return bout.toByteArray();
	}
	
	public String toString()
	{
		String type = getType();
		
		// A null or empty type prints as "default", e.g. "12: 'News' (default)".
		if(type == null || type.length() <= 0){ type = "default"; }

		return (getId() + ": '" + getTitle() + "' (" + type + ")");
	}
	
	private int _id;
	private int _contentRating;
	private boolean _adultContent;
	private boolean _hasTvGuide;
	private boolean _isFree;
	private boolean _isFreeSdMode;
	private String _group;
	private String _title;
	private String _logo;
	private String _logoBig;
	private String _type;
	private String _url;
	private String _tags;

	/**
	 * The byte form leaves this flag out, so fromByteArray keeps its current value.
	 */
	private boolean _selected;
}
