/*
 * Mutable holder for three application-wide flags, with no persistence of its own. Defaults are
 * the Wi-Fi checker on, only-channels-list off and 24-hour guide format off. WifiStateReceiver
 * reads the checker flag once, in its constructor.
 */
package com.calvezo.omniverse.livetv.model;

public class AppSettings {
    private boolean mEnableWifiChecker = true;
    private boolean mShowOnlyChannelsList = false;
    private boolean mTvguide24format = false;

    public boolean isEnableWifiChecker() {
        return mEnableWifiChecker;
    }

    public void setEnableWifiChecker(boolean enableWifiChecker) {
        mEnableWifiChecker = enableWifiChecker;
    }

    public boolean isShowOnlyChannelsList() {
        return mShowOnlyChannelsList;
    }

    public void setShowOnlyChannelsList(boolean showOnlyChannelsList) {
        mShowOnlyChannelsList = showOnlyChannelsList;
    }

    public boolean isTvguide24format() {
        return mTvguide24format;
    }

    public void setTvguide24format(boolean tvguide24format) {
        mTvguide24format = tvguide24format;
    }
}
