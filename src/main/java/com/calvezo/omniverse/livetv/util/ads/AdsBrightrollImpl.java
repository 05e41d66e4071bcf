/*
 * Prefetches a single ad through the brightrollsdk Ad class and shows it on demand. The
 * constructor starts a fetch when the Brightroll configuration is valid, and adFetched marks the
 * held Ad as ready. play shows it only when both the ready flag and the Ad are present, then drops
 * the Ad. A failed fetch, a dismissal, stop and a successful play all clear the Ad, and a later
 * setVisibleAdsControl(View.GONE) starts the next fetch.
 */
package com.calvezo.omniverse.livetv.util.ads;

import android.app.Activity;
import android.view.View;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.activity.MainActivity;
import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.model.Brightroll;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.util.ads.brightrollsdk.Ad;
import com.calvezo.omniverse.livetv.util.ads.brightrollsdk.AdDelegate;
import com.calvezo.omniverse.livetv.util.ads.brightrollsdk.RTB;

public class AdsBrightrollImpl implements Ads, AdDelegate {
    private MainActivity        mActivity;
    private final Brightroll    mConfig;
    
    private boolean             mAdsReady;
    private Ad                  mAds;
    
    public AdsBrightrollImpl() {
        mActivity = MainActivity.getInstance();

        // Valid config?
        mConfig = API.getInstance().getBrightroll();
        if (mConfig.isValidConfiguration()) {
            // Start ads fetching
            fetchAd();
        }
    }

    @Override
    public Activity getAdActivity() {
        return mActivity;
    }
    
    @Override
    public boolean isEnabled() {
        return mConfig.isValidConfiguration();
    }

    @Override
    public boolean play() {
        boolean played = false;
        
        // isReady needs both the flag and a held Ad, so after an Ad is cleared play returns false
        // even though mAdsReady may still be true.
        if (isEnabled() && isReady()) {
            mAds.show();
            // Dropping the reference lets the next fetchAd create a new Ad instead of logging that
            // one is already downloading.
            mAds = null;
            
            played = true;
        }
        
        return played;
    }

    @Override
    public void stop() {
        mAds = null;
    }
    
    public void setVisibleAdsControl(final int visability) {
        // Only GONE starts a fetch; any other visibility value is ignored, and fetchAd itself does
        // nothing while an Ad is still held.
        if (visability == View.GONE) {
            // Start new fetching
            Log.d("Retry download ads...");
            fetchAd();
        }
    }
    
    @Override
    public void setListener(AdsListener listener) {
        // Nothing...
    }
    
    @Override
    public void resize(int width, int height) {
        // Nothing...
    }

    private void fetchAd() {
        // A non-null mAds means a fetch is in flight or a fetched ad is waiting, so no second
        // request is made.
        if (mAds != null) {
            Log.d("Ad already downloading...");
        } else {
            // Reset before the new fetch so isReady stays false until adFetched runs for this Ad.
            mAdsReady = false;

            // Create new item
            mAds = new Ad();
            mAds.setDelegate(this);
            mAds.setSitePlacementId(mConfig.getSiteId());

            // RTB object
            RTB rtb = mAds.getRTB();
            rtb.setAppUrl(mConfig.getAppUrl());
            rtb.setAppName(mActivity.getResources().getString(R.string.app_name));
            rtb.setHasPrivacyPolicy(true);
            rtb.setPaid(false);

            // Start
            mAds.fetch();

            Log.d("Ad downloading started...");
        }
    }
    
    private boolean isReady() {
        return mAdsReady && (mAds != null);
    }
    
    @Override
    public void adFetched(Ad ad) {
        Log.d("Ad downloading finish!");
        mAdsReady = true;
    }

    @Override
    public void adFetchFailed(Ad ad) {
        Log.d("Ad downloading failed!");
        // Clearing the Ad lets the next GONE visibility start a fresh fetch.
        mAds = null;
    }

    @Override
    public void adDismissed(Ad ad) {
        Log.d("Ad downloading dismissed!");
        mAds = null;
    }
}
