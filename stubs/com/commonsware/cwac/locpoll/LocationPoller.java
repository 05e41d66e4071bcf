/*
 * Small working replacement for cwac-locpoll's LocationPoller (not the library's code):
 * the receiver that LocationReceiver's alarm fires. It asks LocationManager for one fix
 * from the provider named in EXTRA_PROVIDER and broadcasts the intent in EXTRA_INTENT
 * with EXTRA_LOCATION; on timeout or failure with EXTRA_ERROR and, if there is one,
 * the provider's EXTRA_LASTKNOWN location. No service and no wake lock.
 */
package com.commonsware.cwac.locpoll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class LocationPoller extends BroadcastReceiver {
    public static final String EXTRA_INTENT = "com.commonsware.cwac.locpoll.EXTRA_INTENT";
    public static final String EXTRA_PROVIDER = "com.commonsware.cwac.locpoll.EXTRA_PROVIDER";
    public static final String EXTRA_LOCATION = "com.commonsware.cwac.locpoll.EXTRA_LOCATION";
    public static final String EXTRA_LASTKNOWN = "com.commonsware.cwac.locpoll.EXTRA_LASTKNOWN";
    public static final String EXTRA_ERROR = "com.commonsware.cwac.locpoll.EXTRA_ERROR";
    private static final long TIMEOUT = 30000;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent target = intent.getParcelableExtra(EXTRA_INTENT);
        String provider = intent.getStringExtra(EXTRA_PROVIDER);
        if (target == null || provider == null) {
            return;
        }
        Poll poll = new Poll(context.getApplicationContext(), target, provider, goAsync());
        try {
            if (!poll.manager.isProviderEnabled(provider)) {
                poll.finish(null, "Location provider disabled");
                return;
            }
            poll.handler.postDelayed(poll, TIMEOUT);
            poll.manager.requestSingleUpdate(provider, poll, Looper.getMainLooper());
        } catch (Exception e) {
            poll.finish(null, e.toString());
        }
    }

    private static class Poll implements LocationListener, Runnable {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Context context;
        final Intent target;
        final String provider;
        final LocationManager manager;
        final PendingResult result;
        boolean done;

        Poll(Context context, Intent target, String provider, PendingResult result) {
            this.context = context;
            this.target = target;
            this.provider = provider;
            this.result = result;
            manager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        }

        void finish(Location location, String error) {
            if (done) {
                return;
            }
            done = true;
            handler.removeCallbacks(this);
            manager.removeUpdates(this);
            Intent i = new Intent(target);
            if (location != null) {
                i.putExtra(EXTRA_LOCATION, location);
            } else {
                i.putExtra(EXTRA_ERROR, error);
                try {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null) {
                        i.putExtra(EXTRA_LASTKNOWN, last);
                    }
                } catch (Exception e) {
                    // no permission: no last known location
                }
            }
            context.sendBroadcast(i);
            if (result != null) {
                result.finish();
            }
        }

        @Override
        public void run() {
            finish(null, "Location timeout");
        }

        @Override
        public void onLocationChanged(Location location) {
            finish(location, null);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            finish(null, "Location provider disabled");
        }
    }
}
