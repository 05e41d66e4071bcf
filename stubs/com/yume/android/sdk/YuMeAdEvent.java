/*
 * Stand-in for the YuMe Android SDK enum YuMeAdEvent (the events the app checks).
 */
package com.yume.android.sdk;

public enum YuMeAdEvent {
    YUME_ADEVENT_ADCOMPLETED,
    YUME_ADEVENT_ADERROR,
    YUME_ADEVENT_ADEXPIRED
}
