/*
 * Single callback that the ad back ends use to signal that ad playback is over, including after
 * errors.
 */
package com.calvezo.omniverse.livetv.util.ads;

public interface AdsListener {
    void onComplete();
}
