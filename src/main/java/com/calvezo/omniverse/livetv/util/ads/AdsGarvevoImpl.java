/*
 * Plays pre-roll VAST video ads through a GarvevoVideoView placed inside the activity's ads
 * container. Whether the back end is enabled is fixed at construction from the Garvevo
 * configuration. The player view is only created when setVisibleAdsControl receives View.VISIBLE
 * and is removed from the container on View.GONE, so play returns false and stop and resize do
 * nothing before the first VISIBLE call. Before starting, play fills the configured alias with the
 * current channel from AdsHelper, and the player's error and completion callbacks are both
 * reported to the AdsListener as completion.
 */
package com.calvezo.omniverse.livetv.util.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.vast.AdType;
import com.garvevo.mobilesdk.vast.GarvevoVideoConfiguration;
import com.garvevo.mobilesdk.vast.GarvevoVideoView;
import com.garvevo.mobilesdk.vast.VideoViewListener;
import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.activity.MainActivity;
import com.calvezo.omniverse.livetv.activity.helper.AdsHelper;
import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.model.Garvevo;
import com.calvezo.omniverse.livetv.api.model.Brightroll;
import com.calvezo.omniverse.livetv.api.util.Log;

public class AdsGarvevoImpl implements Ads {
    private MainActivity        mActivity;

    private RelativeLayout      mAdsHolder;
    private LinearLayout        mAdsLayoutHolder;
    private GarvevoVideoView     mAdsHolderPlayer;
    private AdsHelper           mAdsHelper;
    
    /**
     * Receives onComplete from mAdsListener; while it is null, player events are dropped.
     */
    private AdsListener         mListener;
    /**
     * Set once in the constructor from the configuration and not changed afterwards.
     */
    private boolean             mEnabled;
    
    public AdsGarvevoImpl(AdsHelper helper) {
        mActivity = MainActivity.getInstance();
        mAdsHelper  = helper;
        
        mEnabled = false;
        
        // Get ads layout holders
        mAdsLayoutHolder = (LinearLayout)mActivity.findViewById(R.id.videoplayer_ads_holder);
        mAdsHolder = (RelativeLayout)mActivity.findViewById(R.id.videoplayer_ads);
        
        // Valid config?
        final Garvevo garvevoConfig = API.getInstance().getGarvevo();
        if (garvevoConfig.isValidConfiguration()) {
            mEnabled = true;
        }
    }

    /**
     * When the configuration is valid and the container exists, clears the container, creates a
     * new wrap-content GarvevoVideoView and adds it, then sets pre-roll ads, domain, network ids,
     * the listener and the optional Brightroll key-values. It runs on each VISIBLE call, so each
     * call replaces the previous player.
     */
    private void initAdsPlayer() {
        final Garvevo garvevoConfig = API.getInstance().getGarvevo();
        if (garvevoConfig.isValidConfiguration()) {
            // Reset placer
            if (mAdsHolder != null) {
                mAdsHolder.removeAllViews();

                try {
                    mAdsHolderPlayer = new GarvevoVideoView(mActivity.getContext());
                } catch(Exception e) {
                    Log.d("GarvevoVideoView: " + e.getMessage());
                    // Returning here leaves mAdsHolderPlayer holding its earlier value, while the
                    // container has already been emptied.
                    return;
                }

                if (mAdsHolderPlayer != null) {
                    // Layout params
                    RelativeLayout.LayoutParams vLayoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, 
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                    if (vLayoutParams != null) {
                        mAdsHolderPlayer.setLayoutParams(vLayoutParams);
                    }

                    mAdsHolder.addView(mAdsHolderPlayer);
                }
            }

            if (mAdsHolderPlayer != null) {
                // Any exception during SDK setup is only logged; the view stays in the container
                // even if its configuration stopped partway.
                try {
                    mAdsHolderPlayer.getConfiguration().setLinearAdTypes(AdType.PRE_ROLL);
                    mAdsHolderPlayer.getConfiguration().setDomain(garvevoConfig.getDomain());
                    mAdsHolderPlayer.getConfiguration().setNetworkId(garvevoConfig.getNetwork());
                    mAdsHolderPlayer.getConfiguration().setSubnetworkId(garvevoConfig.getSubNetwork());

                    // Placeholder content URI
                    mAdsHolderPlayer.setVideoURI("http://localhost");

                    // Callbacks
                    mAdsHolderPlayer.setVideoViewListener(mAdsListener);
                    
                    // Add BrightRoll
                    if (garvevoConfig.isBrightrollEnabled()) {
                        // Brightroll key-values are added only when the Garvevo configuration asks
                        // for them.
                        addBrightRollConfiguration();
                    }
                } catch(Exception e) {
                    Log.d("GarvevoVideoView setup: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Removes the player view from the container but keeps the mAdsHolderPlayer reference, so
     * isLayoutLoaded still reports true afterwards.
     */
    private void resetAdsPlayer() {
        if (mAdsHolder != null) {
            mAdsHolder.removeAllViews();
        }
    }
    
    /**
     * Passes Brightroll targeting values to the Garvevo request as extra key-value parameters; the
     * int site id is sent as its decimal string, e.g. 1234 becomes "1234".
     */
    private void addBrightRollConfiguration() {
        if (mAdsHolderPlayer != null && mActivity != null) {
            final Garvevo garvevoConfig = API.getInstance().getGarvevo();
            final Brightroll brightrollConfig = API.getInstance().getBrightroll();

            GarvevoVideoConfiguration config = mAdsHolderPlayer.getConfiguration();
            if (config != null) {
                // Brightroll params
                config.addKeyValueParameter("siteId",       Integer.toString(brightrollConfig.getSiteId()));
                config.addKeyValueParameter("n",            brightrollConfig.getCacheRandom());
                config.addKeyValueParameter("br_dpids",     brightrollConfig.getDeviceId());
                config.addKeyValueParameter("br_dpidstype", brightrollConfig.getDeviceIdType());
                config.addKeyValueParameter("br_ip",        garvevoConfig.getIpAddress());
                config.addKeyValueParameter("br_appurl",    brightrollConfig.getAppUrl());
                config.addKeyValueParameter("br_osvers",    brightrollConfig.getOsVersion());
                config.addKeyValueParameter("br_ua",        brightrollConfig.getUserAgent());
                config.addKeyValueParameter("br_network",   brightrollConfig.getNetworkType());

                // Custom config
                config.addKeyValueParameter("br_appname", mActivity.getResources().getString(R.string.app_name));

                Log.d("BRIGTHROLL SETTINGS: " + config.getExtraKeyValueParams().toString());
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

        if (mAdsHolderPlayer != null) {
            try {
                final Garvevo garvevoConfig = API.getInstance().getGarvevo();
                // The alias is only set when both the configuration and the alias are valid;
                // otherwise play starts without setting one here.
                if (garvevoConfig.isValidConfiguration() && garvevoConfig.isValidAlias()) {
                    String alias = garvevoConfig.getAlias();

                    // Put the current channel into the alias
                    if (mAdsHelper != null) {
                        int channel = mAdsHelper.getChannel();
                        // Every "{}" in the alias becomes the channel number, e.g. "live_{}" with
                        // channel 7 gives "live_7"; a channel of 0 or below leaves the placeholder
                        // as it is.
                        if (channel > 0) {
                            alias = alias.replace("{}", Integer.toString(channel));
                        }
                    }

                    mAdsHolderPlayer.getConfiguration().setAlias(alias);
                }

                // played becomes true once this call returns without throwing; it reports nothing
                // more about the ad.
                mAdsHolderPlayer.play();

                played = true;
            } catch (Exception e) {
                Log.d("GarvevoVideoView play: " + e.getMessage());
            }
        }
        
        return played;
    }

    @Override
    public void stop() {
        if (mAdsHolderPlayer != null) {
            try {
                mAdsHolderPlayer.stop();
            } catch (Exception e) {
                Log.d("GarvevoVideoView stop: " + e.getMessage());
            }
        }
    }

    @Override
    public void setVisibleAdsControl(int visability) {
        // The player, the inner holder and the outer container all take the same visibility value.
        if (mAdsHolderPlayer != null) {
            mAdsHolderPlayer.setVisibility(visability);
        }

        if (mAdsLayoutHolder != null) {
            mAdsLayoutHolder.setVisibility(visability);
        }
        
        if (mAdsHolder != null) {
            mAdsHolder.setVisibility(visability);
        }

        // VISIBLE rebuilds the player after the views are shown and GONE removes it after they are
        // hidden; INVISIBLE only changes visibility.
        if (visability == View.VISIBLE) {
            initAdsPlayer();
        }

        if (visability == View.GONE) {
            resetAdsPlayer();
        }
    }
    
    @Override
    public void setListener(AdsListener listener) {
        mListener = listener;
    }

    @Override
    public void resize(int width, int height) {
        // Only the player view is sized; its layout params exist because initAdsPlayer set
        // wrap-content params before adding it.
        if (isLayoutLoaded()) {
            ViewGroup.LayoutParams vLayoutParams = mAdsHolderPlayer.getLayoutParams();
            vLayoutParams.width = width;
            vLayoutParams.height = height;
            mAdsHolderPlayer.setLayoutParams(vLayoutParams);
        }
    }

    private boolean isLayoutLoaded() {
        boolean loaded = false;
        
        if ( mAdsHolderPlayer != null) {
            loaded = true;
        }
        
        return loaded;
    }
    
    /**
     * onError is handled exactly like onCompletion, so the listener gets onComplete either way;
     * onPrepared is ignored.
     */
    private VideoViewListener mAdsListener = new VideoViewListener() {
        @Override
        public void onPrepared() {

        }

        @Override
        public void onError() {
            if (mListener != null) {
                mListener.onComplete();
            }
        }

        @Override
        public void onCompletion() {
            if (mListener != null) {
                mListener.onComplete();
            }
        }
    };
}
