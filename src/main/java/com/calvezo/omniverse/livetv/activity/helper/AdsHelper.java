/*
 * Decides whether an ad plays before a channel and switches the screen between the ad and the
 * player. A request goes through show. When ads are disabled, no provider is set or the channel
 * has no ads, it goes straight to VideoHelper.sendChannelInfoRequest. Otherwise showAds hides the
 * player, forces landscape and starts the provider. The ad ends through the provider's completion
 * callback, the skip button or a failed start, each calling hideAds, which restores orientation
 * and requests the remembered channel; mState guards against starting twice, and a global layout
 * listener resizes the ad area when the root width changes.
 */
package com.calvezo.omniverse.livetv.activity.helper;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;

import com.calvezo.omniverse.livetv.CalveZoTV;
import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.activity.MainActivity;
import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.util.ads.Ads;
import com.calvezo.omniverse.livetv.util.ads.AdsGarvevoImpl;
import com.calvezo.omniverse.livetv.util.ads.AdsBrightrollImpl;
import com.calvezo.omniverse.livetv.util.ads.AdsListener;
import com.calvezo.omniverse.livetv.util.ads.AdsSmartclipImpl;
import com.calvezo.omniverse.livetv.util.ads.AdsYumeImpl;
import com.calvezo.omniverse.livetv.widget.ActionBar;
import com.calvezo.omniverse.livetv.widget.SkipButton;

public class AdsHelper {
    private Ads mAdsProvider;
    private View mRootView;
    private ActionBar mActionBar;
    private ExpandableListView mChannelsList;
    private MainActivity mActivity;
    private VideoHelper mVideoHelper;
    private SkipButton mSkipButton;

    private int mState;
    private static final int STATE_STARTED = 1;
    private static final int STATE_STOPPED = 2;

    //workaround for onGlobalLayout() called several times on one state
    private int mCurrentScreenWidth;

    private int mChannel;

    /**
     * Looks up its views through MainActivity.getInstance(), so the activity must already have its
     * layout set. Views it cannot find stay null and are checked before use.
     */
    public AdsHelper(VideoHelper helper){
        mActivity = MainActivity.getInstance();
        mVideoHelper = helper;
        //reset ads provider
        mAdsProvider = null;

        // find root video container
        mRootView = mActivity.findViewById(android.R.id.content).getRootView();
        if(mRootView != null) {
            ViewTreeObserver viewTreeObserver = mRootView.getViewTreeObserver();
            viewTreeObserver.addOnGlobalLayoutListener(mLayoutListener);
        }
        // find Skip button
        mSkipButton = (SkipButton)mActivity.findViewById(R.id.videoplayer_ads_skip_button);
        if(null != mSkipButton) {
            mSkipButton.setOnClickListener(mSkipButtonClickListener);
        }
        //find channel list
        mChannelsList = (ExpandableListView) mActivity.findViewById(R.id.channels_list);
        //find action bar
        mActionBar = (ActionBar) mActivity.findViewById(R.id.actionbar);

        // set the current state
        mState = STATE_STOPPED;
    }

    /**
     * Types 1 to 4 each pick a provider implementation, and only type 2 receives this helper. Any
     * other value keeps the current provider, so ads stay disabled until a valid type is given.
     */
    public void init(int adsProviderType){
        // get ads provider: 1 - Yume, 2 - Garvevo, 3 - Smartclip, 4 - Brightroll
        Ads adsProvider = null;
        if (adsProviderType == 1) {
            adsProvider = new AdsYumeImpl();
        }
        if (adsProviderType == 2) {
            adsProvider = new AdsGarvevoImpl(this);
        }
        if (adsProviderType == 3) {
            adsProvider = new AdsSmartclipImpl();
        }
        if (adsProviderType == 4) {
            adsProvider = new AdsBrightrollImpl();
        }
        if (adsProvider != null) {
            mAdsProvider = adsProvider;
            mAdsProvider.setListener(mAdsListener);
        }
    }

    public int getChannel(){
        return mChannel;
    }

    /**
     * Plays the channel at once when ads are disabled, and otherwise takes the same path as show.
     */
    public void showOrPlay(int channelNumber){
        if (!isEnabled()) {
            Log.d("Ads not enabled!");
            mVideoHelper.sendChannelInfoRequest(channelNumber);
        } else {
            show(channelNumber);
        }
    }

    public void show(int channelNumber){
        if (!isEnabled()) {
            Log.d("Ads not enabled!");
            mVideoHelper.sendChannelInfoRequest(channelNumber);
        } else {
            // set current channel
            mChannel = channelNumber;
            // check ads provider
            if (mAdsProvider == null) {
                Log.d("Ads provider not found!");
                mVideoHelper.sendChannelInfoRequest(mChannel);
            }else
            // check if ads already started
            if (getState() == STATE_STARTED) {
                // mChannel has already been replaced. If channel 5 is requested while an ad for
                // channel 3 runs, nothing restarts now, but channel 5 is the one played when the
                // ad ends.
                Log.d("Ads already started!");
            }else
            // checking if ads set for this channel
            if (!canShowAds()) {
                // hideAds stops the provider and requests mChannel, so the channel plays without
                // an ad.
                Log.d("Ads is not set for current channel (" + mChannel + "), play channel!");
                hideAds();
            }else {
                Log.d("Show Ads!");
                showAds();
            }
        }
    }

    /**
     * Stops a running ad without requesting the channel again. hideAds(false) shows the player
     * info instead.
     */
    public void hide(){
        if (isEnabled()){
            if (getState() == STATE_STARTED) {
                hideAds(false);
            }
        }
    }

    /**
     * Only hides the ad view. mState keeps its value and the provider is not stopped.
     */
    public void hideAdsControls(){
        if (isEnabled()){
            mAdsProvider.setVisibleAdsControl(View.GONE);
        }
    }

    private boolean isEnabled(){
        return (mAdsProvider != null && mAdsProvider.isEnabled());
    }

    private int getState(){
        return mState;
    }

    private void setState(int state){
        mState = state;
    }

    /**
     * A negative skip time keeps the skip button hidden. Any other value is stored as the button's
     * tag.
     */
    private int getSkipTime(){
        return API.getInstance().getAdsSkipTime();
    }

    private void showAds() {
        //hide player info
        mVideoHelper.showPlayerInfo(false);
        //hide player controls
        mVideoHelper.playerHide();
        // display ads
        mAdsProvider.setVisibleAdsControl(View.VISIBLE);
        if (mSkipButton != null){
            if (getSkipTime() >= 0) {
                mSkipButton.setTag(getSkipTime());
                mSkipButton.setVisibility(View.VISIBLE);
            }
        }
        // The state is set to started before play, so a completion callback fired during play is
        // handled by mAdsListener.
        setState(STATE_STARTED);
        //set current width
        updateLayoutSize();

        int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        // From Gingerbread on, sensor landscape allows either landscape direction. Older versions
        // get fixed landscape.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        MainActivity.getInstance().setRequestedOrientation(orientation);
        boolean isPlayed = mAdsProvider.play();
        // If the provider cannot start, hideAds plays the channel right away.
        if (!isPlayed)
        {
            Log.d("Cannot play current ads preload, skip...");
            hideAds();
        }
    }

    private void hideAds() {
        hideAds(true);
    }

    /**
     * Order matters here. mState becomes stopped before the provider is stopped, so a completion
     * callback raised by stop finds the state stopped and does not run hideAds again.
     */
    private void hideAds(boolean needShowPlayerandTheVideo){
        // stop ads
        setState(STATE_STOPPED);
        MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        mAdsProvider.stop();
        // hide ads view
        mAdsProvider.setVisibleAdsControl(View.GONE);
        if (mSkipButton != null){
            // Uses the same skip time condition as showAds, the only place where the button is
            // made visible.
            if (getSkipTime() >= 0) {
                mSkipButton.setVisibility(View.GONE);
            }
        }
        //show player controls
        mVideoHelper.playerShow();

        if (needShowPlayerandTheVideo) {
            //display player program and play the channel
            mVideoHelper.sendChannelInfoRequest(mChannel);
        } else {
            mVideoHelper.showPlayerInfo(true);
        }
    }

    private boolean canShowAds() {
        // The per-channel ad flag comes from the API, for the channel object looked up by the
        // current channel number.
        boolean adsEnabled = API.getInstance().isChannelAdsEnabled(CalveZoTV.getChannel(mChannel));
        return adsEnabled;
    }

    /**
     * Zeroing the cached width makes the direct call below resize the ad area instead of returning
     * early on an unchanged width.
     */
    private void updateLayoutSize(){
        mCurrentScreenWidth = 0;
        if(mLayoutListener != null){
            mLayoutListener.onGlobalLayout();
        }
    }


    //Global Layout Listener for screen rotation
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // we need to process rotation only if application use ads
            if (!isEnabled()) {
                return;
            }
            // check root view
            if (mRootView == null) {
                return;
            }
            // get all dimensions
            final int displayW = mRootView.getWidth();
            final int displayH = mRootView.getHeight();
            int menuH = 0;
            int listW = 0;
            if (mActionBar != null) {
                menuH = mActionBar.getHeight();
            }
            if (mChannelsList != null) {
                listW = mChannelsList.getWidth();
            }
            // workaround for onGlobalLayout() called several times on one state
            if (displayW == 0 || displayW == mCurrentScreenWidth) {
                return;
            }
            mCurrentScreenWidth = displayW;
            // actual width for ads view
            int mediaW = displayW;
            int mediaH = displayH;
            // if channel properties is visible
            if (mVideoHelper.getState() == VideoHelper.STATE_VISIBLE) {
                mediaW = displayW - listW;
                mediaH = displayH - menuH;
            }
            // resize media size in ads provider
            mAdsProvider.resize(mediaW, mediaH);
        }
    };

    private AdsListener mAdsListener = new AdsListener() {
        @Override
        public void onComplete() {
            // Acts only while an ad is running. hideAds then requests the channel, so playback
            // follows the ad.
            if (getState() == STATE_STARTED) hideAds();
        }
    };

    private View.OnClickListener mSkipButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Skipping ends the ad the same way as completion, and the remembered channel plays.
            hideAds();
        }
    };
}
