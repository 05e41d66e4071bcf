/*
 * Holds a login, a password and a stay-logged flag, and converts them to and from the XML shape
 * settings/auth/{login, password, staylogged}. toXml writes that shape with Android's
 * XmlSerializer. The String constructor reads it back through parseXml with a pull parser, so both
 * methods must use the same tag names. Failures in either direction are logged and swallowed.
 * toXml then returns an empty string, and parsing keeps any fields it has not yet read at their
 * defaults (null strings, false).
 */
package com.calvezo.omniverse.livetv.model;

import android.util.Xml;

import com.calvezo.omniverse.livetv.api.util.Log;

import java.io.StringReader;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class AuthSetting {

	private String mLogin;
	private String mPassword;
	private boolean mStayLogged;

	/**
	 * Used only by the XML constructor, which fills the fields from the parsed document.
	 */
	private AuthSetting() {
	}

	public AuthSetting(String login, String password, boolean stayLogged) {
		mLogin = login;
		mPassword = password;
		mStayLogged = stayLogged;
	}

	public AuthSetting(String xml) {
		this();
		parseXml(xml);
	}

	public String getLogin() {
		return mLogin;
	}

	public void setLogin(String login) {
		mLogin = login;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public boolean isStayLogged() {
		return mStayLogged;
	}

	public void setStayLogged(boolean stayLogged) {
		mStayLogged = stayLogged;
	}

	@Override
	public String toString() {
		return "login: '" + mLogin + "' password: '" + mPassword + "' stayLogged: '" + Boolean.toString(mStayLogged) + "'";
	}

	public String toXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		String result = "";
		try {
			serializer.setOutput(writer);
			
			serializer.startDocument("UTF-8", true);
	        serializer.startTag("", "settings");
	        serializer.startTag("", "auth");
	        
	        serializer.startTag("", "login");
	        serializer.text(mLogin);
	        serializer.endTag("", "login");

	        serializer.startTag("", "password");
	        serializer.text(mPassword);
	        serializer.endTag("", "password");
	        
	        serializer.startTag("", "staylogged");
	        serializer.text(Boolean.toString(mStayLogged));
	        serializer.endTag("", "staylogged");
	        
	        serializer.endTag("", "auth");
	        serializer.endTag("", "settings");
	        
	        serializer.endDocument();
			
			// The text is taken only after endDocument succeeds, so a half-written document is
			// never returned; any exception leaves result as the empty string.
			result = writer.toString();
		} catch (Exception e) {
			Log.d("AuthSetting: " + e.getMessage());
		}
		return result;
	}

	private void parseXml(String xml) {
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(new StringReader(xml));

			int eventType = parser.getEventType();
			// Tags are matched by name alone, wherever they are nested. nextText leaves the parser
			// on the element's end tag, so the following next() continues after it.
			// Boolean.parseBoolean gives false for anything other than "true" in any case,
			// including a missing or malformed value.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String tagName = parser.getName();
					if (tagName.equals("login")) {
						setLogin(parser.nextText());
					} 
					if (tagName.equals("password")) {
						setPassword(parser.nextText());
					}
					if (tagName.equals("staylogged")) {
						setStayLogged(Boolean.parseBoolean(parser.nextText()));
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			Log.d("AuthSetting: " + e.getMessage());
		}
	}
}
