/*
 * Stand-in for the BrightRoll Android SDK class RTB (com.brightroll.androidsdk.RTB): the
 * app and device facts sent as br_* query parameters with an ad request.
 */
package com.calvezo.omniverse.livetv.util.ads.brightrollsdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.calvezo.omniverse.livetv.api.util.Url;

import java.security.MessageDigest;
import java.util.Locale;

public class RTB {

	private final Ad ad;
	private String appUrl;
	private String appName;
	private boolean hasPrivacyPolicy;
	private boolean paid;

	RTB(Ad ad) {
		this.ad = ad;
	}

	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setHasPrivacyPolicy(boolean hasPrivacyPolicy) {
		this.hasPrivacyPolicy = hasPrivacyPolicy;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** "&br_...=..." pairs, URL-encoded. */
	public String queryString() {
		StringBuilder q = new StringBuilder();
		if (appUrl != null && Uri.parse(appUrl).getHost() != null) add(q, "br_appurl", appUrl);
		add(q, "br_appname", appName);
		add(q, "br_privpol", hasPrivacyPolicy ? "y" : "n");
		add(q, "br_paid", paid ? "y" : "n");
		add(q, "br_os", "Android");
		add(q, "br_osvers", Build.VERSION.RELEASE);
		add(q, "br_make", Build.MANUFACTURER);
		add(q, "br_model", Build.MODEL);
		add(q, "br_language", Locale.getDefault().getLanguage());
		add(q, "br_ua", System.getProperty("http.agent"));
		Context ctx = ad.getDelegate() == null ? null : ad.getDelegate().getAdActivity();
		if (ctx == null) return q.toString();
		String network = "u";
		try {
			NetworkInfo info = ((ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (info != null) network = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "cell";
			add(q, "br_appver", ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName);
			add(q, "br_carrier", ((TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName());
		} catch (Exception e) {
			// leave out what the device does not tell
		}
		add(q, "br_network", network);
		add(q, "br_bundle", ctx.getPackageName());
		String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (androidId != null) {
			add(q, "br_dpids", sha1(androidId));
			add(q, "br_dpidstype", "a");
		}
		return q.toString();
	}

	private static void add(StringBuilder q, String key, String value) {
		if (value == null || value.length() == 0) return;
		q.append('&').append(key).append('=').append(Url.encode(value));
	}

	private static String sha1(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) hex.append(String.format("%02X", b));
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
