/*
 * Plays a pre-roll ad through the SCInstreamSDK, which draws into the activity's ads container.
 * All setup happens once in the constructor. Only with a valid Smartclip configuration and an
 * existing container is the SDK created with the configured pre-roll URL, and mEnabled turns true
 * only if that setup does not throw. play and stop call the SDK only while enabled, resize stores
 * the size that the SDK reads back through updateDimensions, and the SDK's proceedStart callback
 * is reported to the AdsListener as completion.
 */
package com.calvezo.omniverse.livetv.util.ads;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.activity.MainActivity;
import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.model.Smartclip;
import com.calvezo.omniverse.livetv.api.util.Log;

import de.taltevia.scinstreamsdk.SCInstreamSDK;

public class AdsSmartclipImpl implements Ads {
    private MainActivity        mActivity;

    /**
     * Both stay null when the configuration is invalid, and then setVisibleAdsControl and resize
     * do nothing.
     */
    private LinearLayout        mAdsLayoutHolder;
    private RelativeLayout      mAdsHolder;
    
    private SCInstreamSDK       mSmartClipSDK;
    private AdsListener         mListener;
    private boolean             mEnabled;
    
    /**
     * Size handed to the SDK through updateDimensions; starts as the container's size at
     * construction, which is 0 if the container has not been laid out yet.
     */
    private int                 mAdsHolderWidth;
    private int                 mAdsHolderHeight;
    
    public AdsSmartclipImpl() {
        mActivity = MainActivity.getInstance();

        mEnabled = false;

        // Valid config?
        final Smartclip smartclipConfig = API.getInstance().getSmartclip();
        if (smartclipConfig.isValidConfiguration()) {
            // Get ads layout holders
            mAdsLayoutHolder = (LinearLayout)mActivity.findViewById(R.id.videoplayer_ads_holder);
            mAdsHolder = (RelativeLayout)mActivity.findViewById(R.id.videoplayer_ads);

            // Create SmartClip SDK
            if (mAdsHolder != null) {
                // Reset placer
                mAdsHolder.removeAllViews();

                // Captured before the SDK is created so updateDimensions already has values to
                // return.
                mAdsHolderWidth = mAdsHolder.getWidth();
                mAdsHolderHeight = mAdsHolder.getHeight();

                try {
                    // Init SDK
                    mSmartClipSDK = new SCInstreamSDK(mAdsHolder, mActivity.getContext());
                    mSmartClipSDK.setResponseListener(mSmartclipResponseListener);
                    // Clearing first leaves the configured pre-roll as the only ad call set by
                    // this code.
                    mSmartClipSDK.config().clearAdCalls();
                    mSmartClipSDK.config().addPreroll(smartclipConfig.getAdsUrl());

                    mEnabled = true;
                } catch (Exception e) {
                    Log.d("Smartclip SDK init error: " + e.getMessage());
                }
            }
        }
    }
    
    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public boolean play() {
        boolean played = false;
        
        if (mEnabled && (mSmartClipSDK != null)) {
            try {
                // Asks the SDK to run the pre-roll before the content; true means only that the
                // call did not throw.
                mSmartClipSDK.onBeforeContent();
                played = true;
            } catch (Exception e) {
                Log.d("Smartclip SDK play error: " + e.getMessage());
            }
        }
        
        return played;
    }

    @Override
    public void stop() {
        if (mEnabled && (mSmartClipSDK != null)) {
            try {
                // Stopping skips every queued ad instead of pausing it.
                mSmartClipSDK.skipAllAds();
            } catch (Exception e) {
                Log.d("Smartclip SDK stop error: " + e.getMessage());
            }
        }
    }

    /**
     * Only the two containers change visibility; the SDK created in the constructor is kept as it
     * is.
     */
    public void setVisibleAdsControl(final int visability) {
        if (mAdsLayoutHolder != null) {
            mAdsLayoutHolder.setVisibility(visability);
        }

        if (mAdsHolder != null) {
            mAdsHolder.setVisibility(visability);
        }
    }
    
    @Override
    public void setListener(AdsListener listener) {
        mListener = listener;
    }
    
    @Override
    public void resize(int width, int height) {
        // The new size is stored before the SDK is asked to resize, because updateDimensions is
        // where the SDK reads the size.
        if (isLayoutLoaded()) {
            mAdsHolderWidth = width;
            mAdsHolderHeight = height;

            if (mEnabled && (mSmartClipSDK != null)) {
                mSmartClipSDK.resize();
            }
        }
    }

    private boolean isLayoutLoaded() {
        boolean loaded = false;

        if ( mAdsHolder != null) {
            loaded = true;
        }

        return loaded;
    }

    private SCInstreamSDK.ResponseListener mSmartclipResponseListener = new SCInstreamSDK.ResponseListener() {

        public int[] updateDimensions() {
            // Returns a new two-element array, width then height, e.g. {1280, 720} after
            // resize(1280, 720).
            final int[] dimensions = {mAdsHolderWidth, mAdsHolderHeight};
            
            return dimensions;
        }
        public void pauseContent(boolean isPaused) {
            // Nothing...
        }
        public void proceedEnd() {
            // Nothing...
        }
        // proceedStart is the only SDK event forwarded, and it is reported as onComplete.
        public void proceedStart() {
            if (mListener != null) {
                mListener.onComplete();
            }
        }
        public void updateProgress(int durationTime, int positionTime, int bufferPercent) {
            // Nothing...
        }
        public void midrollIsActive(boolean isActive) {
            // Nothing...
        }
        public void showControls() {
            // Nothing...
        }
        public void hideControls() {
            // Nothing...
        }
        public void linearPreparedToPlay() {
            // Nothing...
        }
    };
}
