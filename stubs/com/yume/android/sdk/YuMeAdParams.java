/*
 * Stand-in for the YuMe Android SDK class YuMeAdParams: the fields the app sets.
 */
package com.yume.android.sdk;

public class YuMeAdParams {
    public String adServerUrl;
    public String domainId;
    public String qsParams;
    public float storageSize;
    public int adTimeout;
    public int videoTimeout;
    public boolean bEnableFileLogging;
    public boolean bEnableConsoleLogging;
}
