/*
 * Holds the login settings in a static cache. The cache is filled from the private "account"
 * preferences on first read, replaced in memory by setAuthSetting, and written back only when
 * saveAuth is called.
 */
package com.calvezo.omniverse.livetv.activity.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import com.calvezo.omniverse.livetv.model.AuthSetting;

/**
 * Keeps the one AuthSetting of the application, stored as its XML in the private preferences.
 */
public class AccountHelper {
	private static final String PREFERENCES = "account";
	private static final String KEY_AUTH = "auth";

	private static AuthSetting mAuthSetting;

	public static synchronized AuthSetting getAuthSetting(Context context) {
		// Once a setting is cached, the preferences are never read again; with a null context and
		// nothing cached, this returns null.
		if (mAuthSetting == null && context != null) {
			String xml = getPreferences(context).getString(KEY_AUTH, null);
			// Missing or empty XML leaves the cache null.
			if (xml != null && xml.length() > 0) {
				mAuthSetting = new AuthSetting(xml);
			}
		}
		return mAuthSetting;
	}

	public static synchronized void setAuthSetting(String login, String password, boolean stayLogged) {
		mAuthSetting = new AuthSetting(login, password, stayLogged);
	}

	public static synchronized void saveAuth(Context context) {
		if (mAuthSetting != null) {
			// commit writes synchronously; nothing is saved while no setting is held, and a
			// setting that is held needs a non-null context.
			getPreferences(context).edit().putString(KEY_AUTH, mAuthSetting.toXml()).commit();
		}
	}

	public static boolean checkEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
