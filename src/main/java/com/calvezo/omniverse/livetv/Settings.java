/*
 * Single Settings object that turns the default SharedPreferences into new ParentalControlSettings
 * and AppSettings objects on each call. Changes made in the preference screens therefore show up
 * at the next call without any reload.
 */
package com.calvezo.omniverse.livetv;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calvezo.omniverse.livetv.model.AppSettings;
import com.calvezo.omniverse.livetv.model.ParentalControlSettings;

/**
 * The user's local preferences, read from the default SharedPreferences
 * that the preference screens write; every call gives the current values.
 */
public class Settings {
	private static Settings instance;

	/**
	 * Synchronized so that concurrent first calls create only one instance; the object itself
	 * keeps no state.
	 */
	public synchronized static Settings getInstance() {
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}

	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(CalveZoTV.getInstance());
	}

	public ParentalControlSettings getParentalControl() {
		SharedPreferences prefs = getPreferences();
		ParentalControlSettings settings = new ParentalControlSettings();
		settings.setEnabled(prefs.getBoolean("pcEnabled", false));
		settings.setPassword(prefs.getString("pcPassword", ""));
		try {
			// The filter level is stored as a string and parsed. When it is absent the value is 1,
			// and text such as "abc" throws NumberFormatException and falls back to LEVEL_CHILDS.
			settings.setContentFilter(Integer.parseInt(prefs.getString("pcContentFilter", "1")));
		} catch (NumberFormatException e) {
			settings.setContentFilter(ParentalControlSettings.LEVEL_CHILDS);
		}
		settings.setFilterDrugs(prefs.getBoolean("pcFilterDrugs", false));
		settings.setFilterViolence(prefs.getBoolean("pcFilterViolence", false));
		settings.setFilterPrejudice(prefs.getBoolean("pcFilterPrejudice", false));
		settings.setFilterSex(prefs.getBoolean("pcFilterSex", false));
		settings.setFilterNudity(prefs.getBoolean("pcFilterNudity", false));
		settings.setFilterLanguage(prefs.getBoolean("pcFilterLanguage", false));
		return settings;
	}

	public AppSettings getApplication() {
		SharedPreferences prefs = getPreferences();
		AppSettings settings = new AppSettings();
		settings.setShowOnlyChannelsList(prefs.getBoolean("appOnlyChannelList", false));
		// The wifi checker is the only application option that is on by default.
		settings.setEnableWifiChecker(prefs.getBoolean("appWifiChecker", true));
		settings.setTvguide24format(prefs.getBoolean("tvguide24time", false));
		return settings;
	}
}
