/*
 * Shows YuMe ads in a VideoView inside a FrameLayout that fills the activity's ads container, with
 * both views built once in the constructor. The frame and player are handed to the shared
 * YumeInterface instance together with an event listener. isEnabled, play and stop are delegated
 * to that instance, and stop is done by passing on a back-key press. Completed and error events
 * are both reported to the AdsListener as completion, while visibility and size changes are
 * applied directly to the views.
 */
package com.calvezo.omniverse.livetv.util.ads;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.activity.MainActivity;
import com.yume.android.sdk.YuMeAdBlockType;
import com.yume.android.sdk.YuMeAdEvent;

public class AdsYumeImpl implements Ads {
    private MainActivity        mActivity;

    private LinearLayout        mAdsLayoutHolder;
    private RelativeLayout      mAdsHolder;
    private FrameLayout         mAdsHolderFrame;
    private VideoView           mAdsHolderPlayer;
    
    /**
     * Shared instance from YumeInterface.getInstance; while it is null, isEnabled and play return
     * false and stop does nothing.
     */
    private YumeInterface       mYumeSDK = null;
    private AdsListener         mListener;
    
    public AdsYumeImpl() {
        mActivity = MainActivity.getInstance();

        // Layout holders
        mAdsLayoutHolder = (LinearLayout)mActivity.findViewById(R.id.videoplayer_ads_holder);
        mAdsHolder = (RelativeLayout)mActivity.findViewById(R.id.videoplayer_ads);

        // Reset placer
        if (mAdsHolder != null) {
            // Clearing the container first leaves the new frame as its only child.
            mAdsHolder.removeAllViews();

            // Frame holder
            mAdsHolderFrame = new FrameLayout(mActivity.getContext());
            // The frame fills the container with MATCH_PARENT, while the player inside it starts
            // at wrap-content until resize gives it a size.
            if (mAdsHolderFrame != null) {
                // Layout params
                RelativeLayout.LayoutParams fLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 
                    ViewGroup.LayoutParams.MATCH_PARENT);
                if (fLayoutParams != null) {
                    mAdsHolderFrame.setLayoutParams(fLayoutParams);
                }

                // Video holder
                mAdsHolderPlayer = new VideoView(mActivity.getContext());

                // Layout params
                FrameLayout.LayoutParams vLayoutParams = new FrameLayout.LayoutParams(       
                    ViewGroup.LayoutParams.WRAP_CONTENT, 
                    ViewGroup.LayoutParams.WRAP_CONTENT);
                if (vLayoutParams != null) {
                    mAdsHolderPlayer.setLayoutParams(vLayoutParams);
                }

                mAdsHolderFrame.addView(mAdsHolderPlayer);
                // The player is added to the frame before the frame is added to the container.
                mAdsHolder.addView(mAdsHolderFrame);
            }
        }

        // Create YUME SDK
        mYumeSDK = YumeInterface.getInstance();
        if (mYumeSDK != null) {
            // When the container is missing, the frame and player are still null here and are
            // passed to the SDK that way.
            mYumeSDK.setParentView(mAdsHolderFrame, mAdsHolderPlayer, null);
            mYumeSDK.setListener(mYumeEventListener);
        }
    }
    
    @Override
    public boolean isEnabled() {
        return (mYumeSDK != null) ? mYumeSDK.isEnabled() : false;
    }

    @Override
    public boolean play() {
        return (mYumeSDK != null) ? mYumeSDK.displayAd() : false;
    }

    @Override
    public void stop() {
        if (mYumeSDK != null) {
            // Stopping is done by telling the SDK that the back key was pressed.
            mYumeSDK.backKeyPressed();
        }
    }

    /**
     * All four views, from the innermost player to the outer holder, take the same visibility.
     */
    public void setVisibleAdsControl(final int visability) {
        if (mAdsHolderPlayer != null) {
            mAdsHolderPlayer.setVisibility(visability);
        }
        
        if (mAdsHolderFrame != null) {
            mAdsHolderFrame.setVisibility(visability);
        }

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
        // Frame and player get the same explicit size, e.g. resize(640, 360) makes each 640 by 360
        // pixels.
        if (isLayoutLoaded()) {
            ViewGroup.LayoutParams fLayoutParams = mAdsHolderFrame.getLayoutParams();
            fLayoutParams.width = width;
            fLayoutParams.height = height;
            mAdsHolderFrame.setLayoutParams(fLayoutParams);

            ViewGroup.LayoutParams vLayoutParams = mAdsHolderPlayer.getLayoutParams();
            vLayoutParams.width = width;
            vLayoutParams.height = height;
            mAdsHolderPlayer.setLayoutParams(vLayoutParams);
        }
    }

    /**
     * True only when the constructor found the container and built both views.
     */
    private boolean isLayoutLoaded() {
        boolean loaded = false;

        if (    mAdsHolderFrame != null &&
                mAdsHolderPlayer != null) {
            loaded = true;
        }

        return loaded;
    }

    private YumeInterface.YumeEventListener mYumeEventListener = new YumeInterface.YumeEventListener() {
        @Override
        public void onEvent(YuMeAdBlockType yumeAdBlockType, YuMeAdEvent yumeAdEvent,
                String successOrFailureInfo) {
            // Only completion and error events reach the listener; every other YuMe event is
            // ignored.
            if (    yumeAdEvent == YuMeAdEvent.YUME_ADEVENT_ADCOMPLETED ||
                    yumeAdEvent == YuMeAdEvent.YUME_ADEVENT_ADERROR) {

                if (mListener != null) {
                    mListener.onComplete();
                }
            }
        }
    };
}
