/*
 * The first getInstance call starts one background thread. Every five minutes that thread calls
 * the API's keepAlive while the API reports itself available. Exceptions are logged and the loop
 * continues.
 */
package com.calvezo.omniverse.livetv.api.util;

import com.calvezo.omniverse.livetv.api.API;

public class KeepAlive implements Runnable {

    private static boolean _initialized = false;
    private static KeepAlive instance;
    private API api = API.getInstance();


    private KeepAlive() {
        (new Thread(this)).start();
    }

    public synchronized static KeepAlive getInstance() {
        if (instance == null) {
            instance = new KeepAlive();
        }
        return instance;
    }

    public void run() {
        // The static flag lets only the first thread that reaches run enter the loop; any later
        // run returns at once.
        if (_initialized) {
            return;
        }
        _initialized = true;
        while (true) {
            try {
                Thread.sleep(5 * 60 * 1000);
                execTask();
            } catch (Exception e) {
                Log.d("KeepAlive: " + e.getMessage());
            }
        }
    }

    private void execTask() {
        if (API.isAvailable()) {
            api.keepAlive();
        }
    }
}
