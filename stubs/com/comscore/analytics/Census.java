/*
 * Stand-in for the comScore Android SDK class Census: it records nothing and sends nothing.
 */
package com.comscore.analytics;

import android.content.Context;

public class Census {
    private static final Census INSTANCE = new Census();

    public static Census getInstance() {
        return INSTANCE;
    }

    public void notifyStart(Context context, String c2, String publisherSecret) {
    }
}
