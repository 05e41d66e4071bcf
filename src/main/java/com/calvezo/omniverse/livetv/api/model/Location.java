/*
 * Position that reports itself valid only after setLocation; a new Location is invalid and has
 * both coordinates at 0.0.
 */
package com.calvezo.omniverse.livetv.api.model;

public class Location
{
	public Location()
	{
	}

	public void setLocation(double latitude, double longitude)
	{
		_latitude = latitude;
		_longitude = longitude;
		_isValid = true;
	}

	public boolean isValid()
	{
		return _isValid;
	}

	public double getLatitude()
	{
		return _latitude;
	}

	public double getLongitude()
	{
		return _longitude;
	}

	private double _latitude;
	private double _longitude;
	private boolean _isValid = false;
}
