/*
 * Holds a set of user preferences: a channel number, several boolean flags, a billing methods
 * table, a tracker key and the chosen stream quality. It is a plain mutable holder with no
 * validation, filled through the constructor or setters and read back as stored.
 */
package com.calvezo.omniverse.livetv.api.model;

import java.util.Hashtable;

public class Setting {
    private int _channelPlay;
    private boolean _expandGroups;
    private boolean _enable3G;
    private Hashtable _billingMethods;
    private String _googleTrackerKey;
    private boolean _currentQualityHigh;

    public Setting() {
    }

    /**
     * currentQualityHigh is a boxed Boolean unboxed on assignment, so passing null throws
     * NullPointerException. The billing table is stored by reference, not copied.
     */
    public Setting(int channelPlay, boolean expandGroups, boolean enable3g, Hashtable billingMethods, String googleTrackerKey, Boolean currentQualityHigh) {
        _channelPlay = channelPlay;
        _expandGroups = expandGroups;
        _enable3G = enable3g;
        _billingMethods = billingMethods;
        _googleTrackerKey = googleTrackerKey;
        _currentQualityHigh = currentQualityHigh;
    }

    public int getChannelPlay() {
        return _channelPlay;
    }

    public boolean isExpandGroups() {
        return _expandGroups;
    }

    public boolean isEnable3G() {
        return _enable3G;
    }

    public Hashtable getBillingMethods() {
        return _billingMethods;
    }
    public void setChannelPlay(int channelPlay) {
        _channelPlay = channelPlay;
    }

    public void setExpandGroups(boolean expandGroups) {
        _expandGroups = expandGroups;
    }

    public void setEnable3G(boolean enable3g) {
        _enable3G = enable3g;
    }

    public void setBillingMethods(Hashtable billingMethods) {
        _billingMethods = billingMethods;
    }

    public String getGoogleTrackerKey() {
        return _googleTrackerKey;
    }

    public void setGoogleTrackerKey(String googleTrackerKey) {
        _googleTrackerKey = googleTrackerKey;
    }

    public boolean isCurrentQualityHigh() {
        return _currentQualityHigh;
    }

    /**
     * Quality is one boolean, so low is simply not high; there is no third state.
     */
    public boolean isCurrentQualityLow() {
        return !_currentQualityHigh;
    }

    public void setCurrentQuality(boolean currentQuality) {
        _currentQualityHigh = currentQuality;
    }

}
