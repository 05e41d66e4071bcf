/*
 * Gives static access to device and platform facts, read through an Android Context. The
 * constructor stores that Context in a static field, so an instance must be built before any
 * method other than os, osVersion, customScdid or setCustomScdid is called. The OS version,
 * carrier, MAC, Android ID, IMEI and custom ID are cached in a static map for the life of the
 * process, while screen size, connection type and orientation are read anew on each call. The MAC,
 * Android ID and IMEI lookups catch exceptions and cache "" on failure.
 */
package de.taltevia.scinstreamsdk.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.HashMap;

public class SCInstreamSDKenv {

    private static Context                        context;
    /**
     * Shared by all instances; an entry counts as missing when its value is null, so a lookup that
     * stored null is run again on the next call.
     */
    private static HashMap<String, String>        cache                = new HashMap<>();

    public SCInstreamSDKenv(Context pContext) {
        // Each new instance replaces the Context used by every static method.
        context = pContext;
    }

    public static String os()
    {
        return "Android";
    }

    public static String osVersion()
    {
        if (cache.get("osVersion") == null) {
            cache.put("osVersion", Build.VERSION.RELEASE);
        }
        return cache.get("osVersion");
    }

    public static String screenRes()
    {
        WindowManager winMan = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = winMan.getDefaultDisplay();
        // Formatted as width, "x", height, e.g. "1080x1920".
        return String.valueOf(display.getWidth()) + "x" + String.valueOf(display.getHeight());
    }

    public static String carrier()
    {
        if (cache.get("carrier") == null) {
            String result = "";
            TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // An empty operator name leaves the cached value as "".
            if (telMan.getNetworkOperatorName().length() > 0) {
                result = telMan.getNetworkOperatorName();
            }
            cache.put("carrier", result);
        }
        return cache.get("carrier");
    }

    public static String connectionType()
    {
        String result = null;
        try {
            // Set before any lookup, so an exception in the calls below still returns "" rather
            // than null.
            result = "";
            ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            NetworkInfo.State wifi   = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            // Mobile is checked first, so a device with both links connecting or connected reports
            // "Mobile".
            if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                result = "Mobile";
            } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                result = "WiFi";
            }
        } catch (Exception e) { }
        return result;
    }

    public static String orientation()
    {
        String result = "";
        WindowManager winMan = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = winMan.getDefaultDisplay();
        // Maps display rotation, not width against height: 0 and 180 give "portrait", 90 and 270
        // give "landscape", and any other value gives "".
        int rotation = display.getOrientation();
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            result = "portrait";
        } else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            result = "landscape";
        }
        return result;
    }

    public static String macId()
    {
        if (cache.get("macId") == null) {
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                // Colons are stripped from the address; any exception, including one from a null
                // connection info, caches "" instead.
                cache.put("macId", wifiInfo.getMacAddress().replace(":", ""));
            } catch (Exception e) {
                cache.put("macId", "");
            }
        }
        return cache.get("macId");
    }

    public static String androidId()
    {
        if (cache.get("androidId") == null) {
            try {
                cache.put("androidId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            } catch (Exception e) {
                cache.put("androidId", "");
            }
        }
        return cache.get("androidId");
    }

    public static String imei()
    {
        if (cache.get("imei") == null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A null device ID is stored as null, so the lookup repeats on the next call.
                cache.put("imei", telephonyManager.getDeviceId());
            } catch (Exception e) {
                cache.put("imei", "");
            }
        }
        return cache.get("imei");
    }

    public static String customScdid()
    {
        // Defaults to "" until setCustomScdid stores a value.
        if (cache.get("customScdid") == null) {
            cache.put("customScdid", "");
        }
        return cache.get("customScdid");
    }

    public static void setCustomScdid(String customScdid)
    {
        // Overwrites the cache directly; storing null makes the next customScdid call reset it to
        // "".
        cache.put("customScdid", customScdid);
    }

}
