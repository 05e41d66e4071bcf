/*
 * Holds ad settings: a domain, network and sub-network numbers, an optional alias, an IP address,
 * and a flag that enables Brightroll. The validity checks test only presence and sign. toString
 * appends the alias only when it is non-empty.
 */
package com.calvezo.omniverse.livetv.api.model;

public class Garvevo
{
	public Garvevo()
	{
		mBrightrollEnabled = false;
	}
	
	public Garvevo(String domain, int network, int subNetwork, String alias)
	{
		mDomain = domain;
		mNetwork = network;
		mSubNetwork = subNetwork;
		mAlias = alias;

		// Brightroll starts off in both constructors and is switched on only through its setter.
		mBrightrollEnabled = false;
	}

	public String getDomain()						{ return mDomain; }
	public void setDomain(String domain)			{ mDomain = domain; }
	
	public int getNetwork()							{ return mNetwork; }
	public void setNetwork(int network)				{ mNetwork = network; }
	
	public int getSubNetwork()						{ return mSubNetwork;  }
	public void setSubNetwork(int subNetwork)		{ mSubNetwork = subNetwork; }
	
	public String getAlias()						{ return mAlias; }
	public void setAlias(String alias)				{ mAlias = alias; }
	public boolean isValidAlias()					{ return (mAlias != null && mAlias.length() > 0); }

	public boolean isValidConfiguration()			
	{
		String domain = getDomain();
		int network = getNetwork();
		int subNetwork = getSubNetwork();
		
		// Valid needs a non-empty domain and a network and sub-network both above 0. The empty
		// constructor leaves these at null and 0, so it fails until they are set.
		return (domain != null && domain.length() > 0 && network > 0 && subNetwork > 0);
	}

	public String getIpAddress()					{ return mIpAddress; }
	public void setIpAddress(String ipAddress)		{ mIpAddress = ipAddress; }

	public boolean isBrightrollEnabled()			{ return mBrightrollEnabled; }
	public void setBrightrollEnabled(boolean brightrollEnabled)	{ mBrightrollEnabled = brightrollEnabled; }
	
	public String toString()
	{
		String garvevo = "GARVEVO: " + getDomain() + " | " + getNetwork() + ":" + getSubNetwork();
		
		if(isValidAlias())
		{
			// E.g. domain "d", network 12, sub-network 3 and alias "main" give "GARVEVO: d | 12:3
			// (main)".
			garvevo += " (" + getAlias() + ")";
		}
		
		return garvevo;
	}
	
	private String mDomain;
	private int mNetwork;
	private int mSubNetwork;
	private String mAlias;
	private String mIpAddress;
	private boolean mBrightrollEnabled;
}
