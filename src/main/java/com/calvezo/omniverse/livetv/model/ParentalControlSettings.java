/*
 * Holds parental-control state: an on/off switch, a password, a rating level and six
 * content-attribute flags. getAllowedContentRating folds these into one int mask. enable and
 * disable write the keys pcEnabled and pcPassword to the default SharedPreferences, then update
 * the matching in-memory fields. The level and the attribute flags change only through setters and
 * are not written to preferences by this class.
 */
package com.calvezo.omniverse.livetv.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ParentalControlSettings {
	
	/**
	 * Each level is a single bit from 1 to 32 (bits 0 to 5), while the attribute constants start
	 * at 0x200. Levels and attributes can therefore be OR-ed into one mask without overlapping.
	 */
	public final static int LEVEL_CHILDS = 1;
	public final static int LEVEL_CHILD7PLUS = 2;
	public final static int LEVEL_GENERAL = 4;
	public final static int LEVEL_PARENTAL_GUIDANCE = 8;
	public final static int LEVEL_14PLUS = 16;
	public final static int LEVEL_17PLUS = 32;

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public int getContentFilter() {
		return mContentFilter;
	}

	public void setContentFilter(int contentFilter) {
		mContentFilter = contentFilter;
	}

	public boolean isFilterDrugs() {
		return mFilterDrugs;
	}

	public void setFilterDrugs(boolean filterDrugs) {
		mFilterDrugs = filterDrugs;
	}

	public boolean isFilterViolence() {
		return mFilterViolence;
	}

	public void setFilterViolence(boolean filterViolence) {
		mFilterViolence = filterViolence;
	}

	public boolean isFilterPrejudice() {
		return mFilterPrejudice;
	}

	public void setFilterPrejudice(boolean filterPrejudice) {
		mFilterPrejudice = filterPrejudice;
	}

	public boolean isFilterSex() {
		return mFilterSex;
	}

	public void setFilterSex(boolean filterSex) {
		mFilterSex = filterSex;
	}

	public boolean isFilterNudity() {
		return mFilterNudity;
	}

	public void setFilterNudity(boolean filterNudity) {
		mFilterNudity = filterNudity;
	}

	public boolean isFilterLanguage() {
		return mFilterLanguage;
	}

	public void setFilterLanguage(boolean filterLanguage) {
		mFilterLanguage = filterLanguage;
	}
	
	// Content Attributes Value
	private static final int ATTRIBUTE_DRUGS = 0x200; // From bit 9 up
	private static final int ATTRIBUTE_VIOLENCE = 0x400;
	private static final int ATTRIBUTE_PREJUDICE = 0x800;
	private static final int ATTRIBUTE_SEX = 0x1000;
	private static final int ATTRIBUTE_NUDITY = 0x2000;
	private static final int ATTRIBUTE_LANGUAGE = 0x4000;

	private boolean mEnabled = false;
	private String mPassword = "";
	/**
	 * The default level is the lowest bit, LEVEL_CHILDS, although the whole mask stays 0 until
	 * enabled.
	 */
	private int mContentFilter = LEVEL_CHILDS;
	
	private boolean mFilterDrugs = false;
	private boolean mFilterViolence = false;
	private boolean mFilterPrejudice = false;
	private boolean mFilterSex = false;
	private boolean mFilterNudity = false;
	private boolean mFilterLanguage = false;
	
	public void enable(Context context, String password) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("pcEnabled", true);
        ed.putString("pcPassword", password);
        // commit writes synchronously, so the preferences are stored before the in-memory fields
        // change.
        ed.commit();
        
        this.setEnabled(true);
        this.setPassword(password);
	}
	
	public void disable(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("pcEnabled", false);
        // Disabling stores an empty password as well as the false flag, and clears the field to
        // match.
        ed.putString("pcPassword", "");
        ed.commit();
        
        this.setEnabled(false);
        this.setPassword("");
	}
	
	/**
	 * Returns 0 whenever control is disabled, whatever the flags are. Example: enabled, with the
	 * violence and language flags set and level LEVEL_GENERAL. That gives 0x400 | 0x4000 | 4 =
	 * 0x4404 (17412). The level is OR-ed in as stored, so it is not checked against the LEVEL
	 * constants.
	 */
	public int getAllowedContentRating() {
		int result = 0x0;
		if (isEnabled()) {
			result |= isFilterDrugs() ? ATTRIBUTE_DRUGS : 0;
			result |= isFilterViolence() ? ATTRIBUTE_VIOLENCE : 0;
			result |= isFilterPrejudice() ? ATTRIBUTE_PREJUDICE : 0;
			result |= isFilterSex() ? ATTRIBUTE_SEX : 0;
			result |= isFilterNudity() ? ATTRIBUTE_NUDITY : 0;
			result |= isFilterLanguage() ? ATTRIBUTE_LANGUAGE : 0;
			result |= getContentFilter();
		}
		return result;
	}
	
	@Override
	public String toString() {
		return "Enabled: " + isEnabled() + " password: " + getPassword() + " Filter: " + getContentFilter();
	}
}
