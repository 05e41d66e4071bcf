/*
 * Common contract for the video ad back ends: callers check isEnabled, start an ad with play, stop
 * it, set the visibility and size of its views, and learn through an AdsListener when the ad is
 * over.
 */
package com.calvezo.omniverse.livetv.util.ads;

public interface Ads {
    public static final int PROVIDER_YUME       = 1;
    public static final int PROVIDER_GARVEVO     = 2;
    public static final int PROVIDER_SMARTCLIP  = 3;
    public static final int PROVIDER_BRIGHTROLL = 4;

    public boolean isEnabled();
    public boolean play();
    public void stop();
    public void setVisibleAdsControl(final int visability);
    public void setListener(AdsListener listener);
    public void resize(int width, int height);
}
