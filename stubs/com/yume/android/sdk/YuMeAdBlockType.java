/*
 * Stand-in for the YuMe Android SDK enum YuMeAdBlockType (only the pre-roll block the app uses).
 */
package com.yume.android.sdk;

public enum YuMeAdBlockType {
    YUME_ADBLOCKTYPE_PREROLL
}
