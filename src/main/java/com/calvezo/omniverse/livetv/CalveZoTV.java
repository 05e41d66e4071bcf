/*
 * Application object that starts before any screen. It stores itself in a static field so static
 * helpers can reach a context, and it optionally starts crash reporting. It copies build, device,
 * locale and screen facts into static fields of API, then registers receivers for connectivity
 * changes and for screen-off and unlock broadcasts. It also holds state shared by the screens: a
 * static channel table keyed by id, the subscription list, and one Facebook object made on first
 * request. The instance must be set before initDeviceInfo runs, because getVersion and
 * ScreenHelper.isLargeScreen read it.
 */
package com.calvezo.omniverse.livetv;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.APIFacebook;
import com.calvezo.omniverse.livetv.api.model.Channel;
import com.calvezo.omniverse.livetv.api.model.Subscription;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.receiver.ScreenReceiver;
import com.calvezo.omniverse.livetv.receiver.WifiStateReceiver;
import com.calvezo.omniverse.livetv.util.facebook.Facebook;
import com.calvezo.omniverse.livetv.util.support.SupportUtils;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "")
public class CalveZoTV extends Application {
	/**
	 * Null until onCreate runs; getVersion, ScreenHelper and Settings all reach the application
	 * through it.
	 */
	private static CalveZoTV instance;
	/**
	 * Starts empty, so getChannel returns null for every id until setChannels replaces the whole
	 * table; entries are never merged.
	 */
	private static Hashtable<Integer, Channel> mChannels = new Hashtable<Integer, Channel>();

	private Vector<Subscription> mSubscriptions;
	private WifiStateReceiver mWifiStateReceiver;
	private ScreenReceiver mScreenReceiver;
	private Facebook mFacebook;

	public static CalveZoTV getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before initDeviceInfo, which calls getVersion and ScreenHelper.isLargeScreen,
		// and both of those read the instance.
		instance = this;

		if (API.isCrashDumpEnabled) {
			ACRA.init(this);
		}

		initDeviceInfo();

		mWifiStateReceiver = new WifiStateReceiver(this);
		registerReceiver(mWifiStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		mScreenReceiver = new ScreenReceiver();
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(mScreenReceiver, screenFilter);
	}

	private void initDeviceInfo() {
		API.isAndroidDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		// A build fingerprint starting with "generic" counts as not a real device.
		API.isAndroidDevice = !Build.FINGERPRINT.startsWith("generic");
		API.isAndroidGoogleTV = getPackageManager().hasSystemFeature("com.google.android.tv");
		API.androidAppVersion = getVersion();
		API.androidAppApiVersion = Integer.toString(Build.VERSION.SDK_INT);
		API.androidAppApiRelease = Build.VERSION.RELEASE;
		API.androidDeviceModel = Build.MODEL;
		API.androidDeviceManufacturer = Build.MANUFACTURER;
		API.androidDeviceBuildId = Build.ID;
		String deviceId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// ANDROID_ID may be null; storing the empty string instead keeps the field non-null.
		API.androidDeviceId = deviceId == null ? "" : deviceId;
		API.androidNetworkType = WifiStateReceiver.getNetworkType();
		// The default locale en_US becomes en-us.
		API.androidDeviceLocale = Locale.getDefault().toString().replace('_', '-').toLowerCase(Locale.US);
		API.androidDeviceTablet = Boolean.toString(ScreenHelper.isLargeScreen());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Pixels are taken in the orientation at startup, so the same screen gives 720x1280 in
		// portrait and 1280x720 in landscape.
		API.androidScreenSize = metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public WifiStateReceiver getWifiStateReceiver() {
		return mWifiStateReceiver;
	}

	public ScreenReceiver getScreenReceiver() {
		return mScreenReceiver;
	}

	public static Channel getChannel(int id) {
		return mChannels.get(id);
	}

	public void setChannels(Hashtable<Integer, Channel> channels) {
		mChannels = channels;
	}

	public Vector<Subscription> getSubscriptions() {
		return mSubscriptions;
	}

	public void setSubscriptions(Vector<Subscription> subscriptions) {
		mSubscriptions = subscriptions;
	}

	/**
	 * Synchronized so that threads asking at the same time share one Facebook object, created with
	 * the app id from APIFacebook.
	 */
	public synchronized Facebook getFacebook() {
		if (mFacebook == null) {
			mFacebook = new Facebook(APIFacebook.getAppId());
		}
		return mFacebook;
	}

	public static String getVersion() {
		try {
			return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d("CalveZoTV getVersion: " + e.getMessage());
			// The package lookup failed, so this falls back to whatever version API already holds.
			return API.androidAppVersion;
		}
	}

	public static void toClipboard(String value) {
		SupportUtils.textToClipboard(value);
	}
}
