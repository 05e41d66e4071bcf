/*
 * Stand-in for the YuMe Android SDK interface YuMeAppInterface, implemented by the app's YumeInterface.
 */
package com.yume.android.sdk;

import android.content.Context;

public interface YuMeAppInterface {
    void YuMeSDK_EventListener(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, String eventInfo);

    Context getActivityContext();

    Context getApplicationContext();

    int getStatusBarAndTitleBarHeight();
}
