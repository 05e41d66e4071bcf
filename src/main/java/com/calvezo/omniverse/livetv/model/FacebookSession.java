/*
 * Stores the access token of a Facebook session in the private "facebook-session" preferences.
 */
package com.calvezo.omniverse.livetv.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvezo.omniverse.livetv.util.facebook.Facebook;

/**
 * Keeps the Facebook access token in the application's SharedPreferences.
 */
public class FacebookSession {
	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";

	public static boolean save(Context context, Facebook session) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, session.getAccessToken());
		// Returns whether the synchronous write succeeded; a null token removes the stored one.
		return editor.commit();
	}
}
