/*
 * Tracks the device's approximate position for the API. startLocationPoller stores a context and
 * schedules an hourly repeating alarm that starts the cwac LocationPoller. It uses the network
 * provider, or GPS if network is off, and seeds the position from the first enabled provider that
 * has a last known fix. Poll results return to onReceive, which saves a fix only when it differs
 * from the stored point at two decimal places. A saved fix is pushed to API.setLocation and
 * reported to the one listener. All state is static and shared by every receiver instance, so
 * startLocationPoller must run first for a LocationManager or alarm to be reachable.
 */
package com.calvezo.omniverse.livetv.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import com.commonsware.cwac.locpoll.LocationPoller;
import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.util.Log;

import java.util.List;

public class LocationReceiver extends BroadcastReceiver {
    /**
     * Repeat interval of the alarm; its first trigger time is the current elapsed time, so the
     * first poll fires at once.
     */
    private static final int UPDATE_PERIOD = 3600000; // 1 hour

    /**
     * Null until startLocationPoller runs; until then getLocationManager returns null and
     * setLocationPoller does nothing.
     */
    private static Context mContext;
    /**
     * Holds "" when no provider started, the provider name while polling, or "ERROR" after a
     * failed poll. "ERROR" blocks any further provider switch in onReceive.
     */
    private static String mCurrentProvider = "";

    private static LocationManager mLocationManager;
    private static PendingIntent mPendingIntent;

    /**
     * Stored at full precision but compared after rounding. Because they start at 0.0, a first fix
     * that rounds to 0.00, 0.00 counts as unchanged and is not saved.
     */
    private static double mLatitude = 0.0;
    private static double mLongitude = 0.0;

    /**
     * Only one listener is kept: setListener replaces any earlier one, and null removes it.
     */
    private static LocationListener mListener;

    public static Context getContext() {
        return mContext;
    }

    public static void startLocationPoller(Context context) {
        mContext = context;

        if (startDefaultLocationPoller()) {
            logMessage("Location poller started...");
        } else {
            logMessage("No location poller enabled!");
        }

        // try to get last location
        logMessage("Try to get last location...");
        // Runs whether or not a poller started, so a last known fix can still be saved when no
        // provider is enabled for polling.
        Location lastLocation = getLastLocation();
        if (lastLocation != null) {
            logMessage("Save last location");
            saveLocation(lastLocation.getLatitude(), lastLocation.getLongitude());
        }
    }

    private static void saveLocation(double latitude, double longitude) {
        // Rounding to two decimals ignores small moves. Stored 48.8566 and new 48.8581 both round
        // to 48.86, so nothing is saved. A new 48.8651 rounds to 48.87 and is saved.
        double savedLatitude = roundPoint(mLatitude);
        double savedLongitude = roundPoint(mLongitude);
        double currentLatitude = roundPoint(latitude);
        double currentLongitude = roundPoint(longitude);

        if (savedLatitude != currentLatitude || savedLongitude != currentLongitude){
            logMessage("Save new location: " + latitude + ", " + longitude);
            mLatitude = latitude;
            mLongitude = longitude;
            API.getInstance().setLocation(latitude, longitude);

            if (mListener != null) {
                mListener.onLocationUpdate();
            }
        }
    }

    private static double roundPoint(double value) {
        // Scales to hundredths, rounds to the nearest whole number and scales back: 12.347 gives
        // 1234.7, which rounds to 1235 and returns 12.35.
        return Math.round(value * 100.0) / 100.0; // 0.01 scale
    }

    private static boolean startDefaultLocationPoller() {
        boolean started = false;
        // Reset first, so a start with neither provider enabled leaves no current provider, and
        // onReceive then never switches providers.
        mCurrentProvider = "";

        if (isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            started = true;
            mCurrentProvider = LocationManager.NETWORK_PROVIDER;
            setLocationPoller(LocationManager.NETWORK_PROVIDER);
        } else if (isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            started = true;
            mCurrentProvider = LocationManager.GPS_PROVIDER;
            setLocationPoller(LocationManager.GPS_PROVIDER);
        }

        return started;
    }

    private static LocationManager getLocationManager() {
        if (mLocationManager == null) {
            Context context = getContext();
            if (context != null) {
                mLocationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            }
        }
        return mLocationManager;
    }

    /**
     * Only the network and GPS provider names are accepted. An exception from the manager, or a
     * missing manager, counts as disabled.
     */
    private static boolean isProviderEnabled(String provider) {
        boolean result = false;
        if (isValidProvider(provider)) {
            LocationManager manager = getLocationManager();
            if (manager != null) {
                try {
                    result = manager.isProviderEnabled(provider);
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return result;
    }

    private static boolean isValidProvider(String provider) {
        return provider != null && (provider.equals(LocationManager.NETWORK_PROVIDER) || provider.equals(LocationManager.GPS_PROVIDER));
    }

    private static void setLocationPoller(String provider) {
        if (isValidProvider(provider)) {
            Context context = getContext();
            if (context != null) {
                AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                if(mgr != null) {
                    // Cancels the previous alarm so only one repeating poll stays scheduled when
                    // switching providers.
                    if (mPendingIntent != null) {
                        mgr.cancel(mPendingIntent);
                    }

                    logMessage("Query location by provider: " + provider);

                    Intent i = new Intent(context, LocationPoller.class);
                    // The LocationPoller delivers its result through this wrapped intent, which
                    // targets this receiver's onReceive.
                    i.putExtra(LocationPoller.EXTRA_INTENT, new Intent(context, LocationReceiver.class));
                    i.putExtra(LocationPoller.EXTRA_PROVIDER, provider);

                    // FLAG_CANCEL_CURRENT replaces any existing PendingIntent with request code 0,
                    // so the new provider extra takes effect.
                    mPendingIntent = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);

                    mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), UPDATE_PERIOD, mPendingIntent);
                }
            }
        }
    }

    private static Location getLastLocation() {
        Location result = null;

        LocationManager manager = getLocationManager();
        if(manager != null) {
            // Providers are tried in the order the manager returns them; the first non-null last
            // known location wins, and an exception on one provider moves on to the next.
            List<String> providers = manager.getProviders(true); // get only enabled

            for (String provider : providers) {
                if (provider != null && provider.length() > 0) {
                    Location location = null;
                    try {
                        location = manager.getLastKnownLocation(provider);
                    } catch (Exception e) {
                        logMessage("Cant get last location: " + e.getMessage());
                    }
                    if (location != null) {
                        result = location;
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            Bundle b = intent.getExtras();

            if (b != null) {
                // A fresh fix is preferred; the poller's last known fix is the fallback.
                Location location = (Location)b.get(LocationPoller.EXTRA_LOCATION);
                if (location == null) {
                    location = (Location)b.get(LocationPoller.EXTRA_LASTKNOWN);
                }

                if (location == null) {
                    logMessage("Error: cant get location info...");
                    // If the network poll fails and GPS is enabled, polling switches to GPS, and
                    // the reverse also applies. The assignment after the branch sets "ERROR" in
                    // every case, including when no alternative is enabled. A later failure
                    // therefore keeps the alarm on its current provider and never switches again.
                    if (mCurrentProvider != null && mCurrentProvider.length() != 0 && !mCurrentProvider.equals("ERROR")) {
                        if (mCurrentProvider.equals(LocationManager.NETWORK_PROVIDER) && isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            mCurrentProvider = "ERROR";
                            setLocationPoller(LocationManager.GPS_PROVIDER);
                        } else if (mCurrentProvider.equals(LocationManager.GPS_PROVIDER) && isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                            mCurrentProvider = "ERROR";
                            setLocationPoller(LocationManager.NETWORK_PROVIDER);
                        }
                        mCurrentProvider = "ERROR";
                    }
                } else {
                    logMessage("Location info received, try to save it...");
                    saveLocation(location.getLatitude(), location.getLongitude());
                }
            }
        }
    }

    public static void logMessage(String msg) {
        Log.d(msg);
    }

    /**
     * Called from saveLocation after API.setLocation, only when a changed position was stored.
     */
    public interface LocationListener {
        void onLocationUpdate();
    }

    public static void setListener(LocationListener listener) {
        mListener = listener;
    }
}
