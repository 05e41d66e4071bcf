/*
 * Pairs a c2 value with a secret code, both set once in the constructor; no setters exist, and
 * toString prints both.
 */
package com.calvezo.omniverse.livetv.api.model;

public class Comscore
{
	public Comscore(String c2, String secretCode)
	{
		mC2 = c2;
		mSecretCode = secretCode;
	}

	public String getC2()					{ return mC2; }
	public String getSecretCode()			{ return mSecretCode; }

	public String toString()
	{
		return ("COMSCORE: [c2: " + getC2() + ", secret_code: " + getSecretCode() + "]");
	}
	
	private String mC2;
	private String mSecretCode;
}
