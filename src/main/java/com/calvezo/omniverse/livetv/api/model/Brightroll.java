/*
 * Collects the settings for one ad request: a site id, a hashed device id with a type tag, and
 * details of the app, device and network. setAndroidDeviceId stores the device id only as an
 * upper-case SHA-1 hex string tagged "a". isValidConfiguration checks the site id alone.
 */
package com.calvezo.omniverse.livetv.api.model;

import java.security.MessageDigest;
import java.util.Locale;

public class Brightroll
{
	public int getSiteId()							{ return mSiteId; }
	public void setSiteId(int siteId)				{ mSiteId = siteId; }

	/**
	 * Returns the current time in milliseconds as text, so calls made in different milliseconds
	 * give different values.
	 */
	public String getCacheRandom()					{ return Long.toString(System.currentTimeMillis()); }

	public void setAndroidDeviceId(String uniqueKey){ setDeviceId(uniqueKey, "a"); }
	public String getDeviceId()						{ return mDeviceId; }
	public String getDeviceIdType()					{ return mDeviceIdType; }
	
	public String getAppUrl()						{ return mAppUrl; }
	public void setAppUrl(String appUrl)			{ mAppUrl = appUrl; }
	
	public String getOsVersion()					{ return mOsVersion; }
	public void setOsVersion(String osVersion)		{ mOsVersion = osVersion; }
	
	public String getUserAgent()					{ return mUserAgent; }
	public void setUserAgent(String userAgent)		{ mUserAgent = userAgent; }
	
	public String getNetworkType()					{ return mNetworkType; }
	public void setNetworkType(String networkType)	
	{
		// Reduces the name to three values. Null gives "u", exactly "wifi" or "wimax" gives
		// "wifi", and anything else, including "WIFI" or an empty string, gives "cell".
		if(networkType == null) mNetworkType = "u";
		else if(networkType.equals("wifi") || networkType.equals("wimax")) mNetworkType = "wifi";
		else mNetworkType = "cell";
	}
	
	public String getIpAddress()					{ return mIpAddress; }
	public void setIpAddress(String ipAddress)		{ mIpAddress = ipAddress; }

	public boolean isValidConfiguration()			
	{
		int siteId = getSiteId();		
		// Only a positive site id is valid, so the default of 0 fails until setSiteId is called.
		return (siteId > 0);
	}

	public String toString()
	{
		return ("BRIGHTROLL: " + getSiteId() + " [" + getDeviceId() + "]");
	}
	
	private int mSiteId;
	private String mDeviceId;
	private String mDeviceIdType;
	
	private String mAppUrl;
	private String mOsVersion;	
	private String mUserAgent;
	private String mNetworkType;
	private String mIpAddress;
	
	private void setDeviceId(String val, String type)
	{
		// The hash becomes 40 hex digits in upper case. Any failure inside sha1, a null input
		// included, gives an empty id instead of an exception.
		mDeviceId = sha1(val).toUpperCase(Locale.US);
		mDeviceIdType = type;
	}

	private String sha1(final String s)
	{
	    String sha1 = "";
		try
		{
			MessageDigest crypt = MessageDigest.getInstance("SHA-1");
			crypt.update(s.getBytes("UTF-8"), 0, s.length());
			byte[] sha1hash = crypt.digest();
			sha1 = convertToHex(sha1hash);
		}
		catch(Exception something){}
		return sha1;
	}	

	private String convertToHex(byte[] data) { 
        StringBuilder buf = new StringBuilder();
        for (byte b: data){
            // Turns each byte into two lowercase hex digits, high nibble first; the do-while runs
            // exactly twice. The & 0x0F after >>> removes the sign bits that a negative byte
            // brings into the int. E.g. byte 0xA3 gives "a" and then "3".
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while(two_halfs++ < 1);
        } 
        return buf.toString();
    }
}
