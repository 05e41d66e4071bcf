/*
 * Runs ad playback inside a host's video container. It adds the ad views to the given
 * RelativeLayout and takes ad URLs for the current slot from the config. It parses each URL into
 * an SCInstreamSDKad and moves through the states "idle", "linear_play" and "overlay_min". A
 * linear ad ends on finish, error, its close button or the image timer, and each of these calls
 * setCurrentAd again. That call parses the next URL, or returns to idle and hands control back to
 * the host through rListener once the slot list is empty or its play limit is hit. The host starts
 * a slot with setCurrentAdSlot or setCurrentMidrollAt and registers listeners that show, pause or
 * stop the views, while a 250 ms poll and a timer report progress and fire tracking events.
 */
package de.taltevia.scinstreamsdk.model;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import de.taltevia.scinstreamsdk.SCInstreamSDK;
import de.taltevia.scinstreamsdk.utils.SCInstreamSDKlog;
import de.taltevia.scinstreamsdk.utils.SCInstreamSDKtimer;
import de.taltevia.scinstreamsdk.view.SCInstreamSDKcloseButtonView;
import de.taltevia.scinstreamsdk.view.SCInstreamSDKcountdownView;
import de.taltevia.scinstreamsdk.view.SCInstreamSDKlinearAdView;
import de.taltevia.scinstreamsdk.view.SCInstreamSDKlinearImageView;
import de.taltevia.scinstreamsdk.view.SCInstreamSDKmraidAdView;
import de.taltevia.scinstreamsdk.view.SCInstreamSDKoverlayAdView;
import de.taltevia.scinstreamsdk.view.SCInstreamSDKsponsorView;
import de.taltevia.scinstreamsdk.view.SCInstreamSDKwebView;

import java.util.HashMap;

/**
 * Holds the playback state for one video container; config and context are static, so constructing
 * another model replaces the values read by every instance and by the static getters.
 */
public class SCInstreamSDKmodel {

    /**
     * Callbacks through which the model asks the host to start, pause, resume or stop the linear
     * ad; every call the model makes on this listener is null-checked, so with none registered
     * that step is skipped.
     */
    public interface LinearListener {

        void onStartLinear();

        void onPauseLinear();

        void onResumeLinear();

        void onStopLinear();

    }

    /**
     * onStartOverlay is fired when a preroll or midroll slot runs out, onSkipOverlay when a linear
     * ad starts or a postroll slot runs out, and onCloseOverlay from the overlay close button or a
     * click on the overlay.
     */
    public interface NonLinearListener {

        void onStartOverlay();

        void onSkipOverlay();

        void onCloseOverlay();

    }

    /**
     * The model positions both close buttons itself and only asks this listener to show or hide
     * them.
     */
    public interface CloseButtonListener {

        void onShowLinearCloseButton();

        void onHideLinearCloseButton();

        void onShowNonLinearCloseButton();

        void onHideNonLinearCloseButton();

    }

    public interface CountdownListener {

        /**
         * Receives duration and position in milliseconds plus the whole percentage viewed, once
         * per 250 ms tick for video ads and once per timer tick for image ads.
         */
        void onShowCountdown(int duration, int position, int percentViewed);

        void onHideCountdown();

    }

    public interface SponsorListener {

        void onShowSponsor();

        void onHideSponsor();

    }

    /**
     * Host callbacks for progress, controls and content pausing; most calls to it are not
     * null-checked (resetProgress is the exception), so it must be assigned before a slot is
     * started.
     */
    public SCInstreamSDK.ResponseListener rListener;

    public LinearListener linearListener;
    public NonLinearListener nonLinearListener;
    public CloseButtonListener closeButtonListener;
    public CountdownListener countdownListener;
    public SponsorListener sponsorListener;

    /**
     * Ad URLs still to be played in the active slot; setCurrentAd parses the first one and
     * replaces the array with the remainder.
     */
    private String[] current;
    /**
     * Holds whatever setState last received; only "linear_play", "idle" and "overlay_min" trigger
     * any action there.
     */
    private String state;
    /**
     * Slot name ("preroll", "midroll", "postroll" or "overlay") that selects the branches in
     * setCurrentAd, prepareLinear and setDimensions.
     */
    private String adSlot;
    /**
     * Ad document captured from a preroll ad by checkReminder and later parsed as the overlay ad;
     * the empty string means nothing is pending.
     */
    private String reminder = "";
    /**
     * Both content values are stored in whole seconds after rounding from milliseconds.
     */
    private int contentDuration;
    private int contentPosition;
    private boolean contentPaused;
    private SCInstreamSDKad currentAd;
    /**
     * Number of linear ads prepared per slot, keyed only by "preroll", "midroll" and "postroll";
     * setCurrentAd compares it against the config limit.
     */
    private HashMap<String, Integer> playedAds;
    private SCInstreamSDKlinearAdView adView;
    private SCInstreamSDKlinearImageView imageView;
    private SCInstreamSDKwebView webView;
    private SCInstreamSDKoverlayAdView overlayView;
    private SCInstreamSDKmraidAdView mraidView;
    private View backgroundView;
    private RelativeLayout videoHolder;
    private SCInstreamSDKcloseButtonView nonLinearCloseButton;
    private SCInstreamSDKcloseButtonView linearCloseButton;
    private SCInstreamSDKcountdownView countdownView;
    private SCInstreamSDKsponsorView sponsorView;
    private SCInstreamSDKenv env;
    private static SCInstreamSDKconfig config;
    private int adViewWidth;
    private int adViewHeight;
    private static Context context;
    /**
     * Mute state seen on the last check, so the poll can fire "mute" or "unmute" only when the
     * volume crosses zero.
     */
    private boolean muted;
    private AudioManager audio;
    /**
     * Drives static image ads in place of a media player, ticking every 250 ms for the configured
     * maximum image duration.
     */
    private SCInstreamSDKtimer linearImageTimer;

    public SCInstreamSDKmodel(RelativeLayout holder, Context ctx) {

        // set up properties
        config = new SCInstreamSDKconfig();
        env = new SCInstreamSDKenv(ctx);
        state = "idle";
        currentAd = new SCInstreamSDKad();
        adSlot = "";
        // Must run before any slot is started, because setCurrentAd and prepareLinear read the map
        // it creates.
        resetAdCounter();
        videoHolder = holder;
        context = ctx;

        // The starting mute state is taken from the current music volume, so a device already at
        // zero does not fire "mute" on the first poll.
        audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume == 0) {
            muted = true;
        } else {
            muted = false;
        }

        // add SCInstreamSDK views to video holder
        if (videoHolder != null) {

            // clickable background view
            backgroundView = new View(context);
            // Starts GONE; prepareLinear makes it VISIBLE when a linear ad is ready and
            // setCurrentAd makes it INVISIBLE when the slot ends, and because it is clickable,
            // taps on it during a linear ad open the click-through.
            backgroundView.setVisibility(View.GONE);
            backgroundView.setBackgroundColor(Color.parseColor(config.getLinearBackgroundColor()));
            backgroundView.setClickable(true);
            backgroundView.setFocusable(false);
            // Children are added in drawing order, so later views such as the two close buttons
            // are drawn above the background, video, countdown, sponsor and image views.
            videoHolder.addView(backgroundView);
            backgroundView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only an ad with a non-empty click-through URL reacts. The web view is added
                    // and opened, "click" is tracked and the linear ad is paused; closing the web
                    // view destroys it and resumes the ad.
                    if (currentAd.getClickThrough().length() > 0) {
                        webView = new SCInstreamSDKwebView(context);
                        videoHolder.addView(webView, 5000, 5000);
                        webView.setCloseListener(new SCInstreamSDKwebView.CloseListener() {
                            public void onClose() {
                                // Clearing the field after destroy lets getWebView and
                                // setCurrentAdSlot see that no web view is open.
                                webView.destroy();
                                webView = null;
                                if (linearListener != null) {
                                    linearListener.onResumeLinear();
                                }
                            }
                        });
                        webView.open(currentAd.getClickThrough());
                        currentAd.callTracker("click");
                        if (linearListener != null) {
                            linearListener.onPauseLinear();
                        }
                    }
                }
            });

            // linear video stream view
            adView = new SCInstreamSDKlinearAdView(context);
            adView.setZOrderMediaOverlay(true);
            videoHolder.addView(adView);

            // countdown view
            countdownView = new SCInstreamSDKcountdownView(context);
            videoHolder.addView(countdownView);

            // sponsor view
            sponsorView = new SCInstreamSDKsponsorView(context);
            videoHolder.addView(sponsorView);

            // linear static image view
            imageView = new SCInstreamSDKlinearImageView(context);
            videoHolder.addView(imageView);

            // non linear close button
            nonLinearCloseButton = new SCInstreamSDKcloseButtonView(context);
            // The model does not remove the overlay here; it only tells the non-linear listener,
            // which is expected to close it.
            nonLinearCloseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (nonLinearListener != null) {
                        nonLinearListener.onCloseOverlay();
                    }
                }
            });
            videoHolder.addView(nonLinearCloseButton);

            // linear close button
            linearCloseButton = new SCInstreamSDKcloseButtonView(context);
            // Acts like a finished ad without the "complete" tracker: stop, hide countdown and
            // sponsor, then setCurrentAd moves to the next URL of the same slot or ends the slot.
            linearCloseButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (linearListener != null) {
                        linearListener.onStopLinear();
                    }
                    if (countdownListener != null) {
                        countdownListener.onHideCountdown();
                    }
                    if (sponsorListener != null) {
                        sponsorListener.onHideSponsor();
                    }
                    setCurrentAd(adSlot);
                }
            });
            videoHolder.addView(linearCloseButton);

        }

        // listen to touch events on linear video stream
        adView.setTouchListener(
                new SCInstreamSDKlinearAdView.TouchListener() {
                    public void onTouch() {
                        // Same click-through flow as the background view, for taps on the playing
                        // video itself.
                        if (currentAd.getClickThrough().length() > 0) {
                            webView = new SCInstreamSDKwebView(context);
                            videoHolder.addView(webView, 5000, 5000);
                            webView.setCloseListener(new SCInstreamSDKwebView.CloseListener() {
                                public void onClose() {
                                    webView.destroy();
                                    webView = null;
                                    if (linearListener != null) {
                                        linearListener.onResumeLinear();
                                    }
                                }
                            });
                            webView.open(currentAd.getClickThrough());
                            currentAd.callTracker("click");
                            if (linearListener != null) {
                                linearListener.onPauseLinear();
                            }
                        }
                    }
                }
        );

        // listen to touch events on linear static image view
        imageView.setTouchListener(new SCInstreamSDKlinearImageView.TouchListener() {

            public void onTouch() {
                // Same click-through flow again, for taps on a static image ad.
                if (currentAd.getClickThrough().length() > 0) {
                    webView = new SCInstreamSDKwebView(context);
                    videoHolder.addView(webView, 5000, 5000);
                    webView.setCloseListener(new SCInstreamSDKwebView.CloseListener() {
                        public void onClose() {
                            webView.destroy();
                            webView = null;
                            if (linearListener != null) {
                                linearListener.onResumeLinear();
                            }
                        }
                    });
                    webView.open(currentAd.getClickThrough());
                    currentAd.callTracker("click");
                    if (linearListener != null) {
                        linearListener.onPauseLinear();
                    }
                }
            }

        });

        // listen to ad view when prepared
        adView.setOnPreparedListener(
            new MediaPlayer.OnPreparedListener() {

                /**
                 * provide progress updates, check tracking points and mute/unmute events
                 * every 250ms to populate progress bar and track events
                 */
                private Runnable onEvery250ms = new Runnable() {

                    // Progress, countdown, sponsor and quartile work runs only while the video is
                    // playing. Rescheduling depends only on the view being shown, so a paused but
                    // visible ad keeps polling and a hidden one stops the loop. The mute check
                    // runs on every tick either way.
                    public void run() {

                        // update progress while linear video stream is playing
                        if (adView.isPlaying()) {

                            // report duration, position and buffer, compute percentage viewed
                            rListener.updateProgress(adView.getDuration(), adView.getCurrentPosition(), adView.getBufferPercentage());
                            // Integer percentage; for example position 45000 of duration 120000
                            // gives 4500000 / 120000 = 37, which selects "firstQuartile" below.
                            int percentViewed = adView.getCurrentPosition() * 100 / adView.getDuration();

                            // update countdown
                            if (config.isCountdownEnabled()) {
                                countdownListener.onShowCountdown(
                                        adView.getDuration(),
                                        adView.getCurrentPosition(),
                                        percentViewed
                                );
                            } else {
                                countdownListener.onHideCountdown();
                            }

                            // update sponsor
                            if (config.isSponsorEnabled()) {
                                sponsorListener.onShowSponsor();
                            } else {
                                sponsorListener.onHideSponsor();
                            }

                            // check tracking points
                            if (percentViewed >= 75) {
                                currentAd.callTrackerAndDelete("thirdQuartile");
                            } else if (percentViewed >= 50) {
                                currentAd.callTrackerAndDelete("midpoint");
                            } else if (percentViewed >= 25) {
                                currentAd.callTrackerAndDelete("firstQuartile");
                            }

                        }

                        // call this method again after 250ms
                        if (adView.isShown()) {
                            // View.postDelayed runs the next tick on the UI thread; a new loop
                            // starts only from another onPrepared.
                            adView.postDelayed(onEvery250ms, 250);
                        }

                        // check for mute/unmute events
                        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // Fires only on transitions, e.g. volume 5 then 0 gives one "mute", and a
                        // later return above 0 gives one "unmute".
                        if (currentVolume == 0 && muted == false) {
                            muted = true;
                            currentAd.callTracker("mute");
                        } else if (currentVolume > 0 && muted == true) {
                            muted = false;
                            currentAd.callTracker("unmute");
                        }

                    }

                };

                // prepareLinear fires the start trackers and bumps the slot counter before polling
                // begins, so the first tick already counts against the slot limit.
                public void onPrepared(MediaPlayer player) {
                    prepareLinear();
                    adView.postDelayed(onEvery250ms, 250);
                }

            }

        );

        // listen to state changes on linear video stream
        adView.setStateListener(
            new SCInstreamSDKlinearAdView.StateListener() {
                public void onPlay() {
                    // The first play at position 0 is a start, already tracked in prepareLinear,
                    // so "resume" fires only when playback continues from a later position.
                    if (adView.getCurrentPosition() > 0) {
                        currentAd.callTracker("resume");
                    }
                }
                public void onPause() {
                    currentAd.callTracker("pause");
                }
                // Natural end of the video: track completion, stop and clean up the linear
                // overlays, then continue with the next ad in the same slot.
                public void onFinish() {
                    currentAd.callTracker("complete");
                    if (linearListener != null) {
                        linearListener.onStopLinear();
                    }
                    if (countdownListener != null) {
                        countdownListener.onHideCountdown();
                    }
                    if (sponsorListener != null) {
                        sponsorListener.onHideSponsor();
                    }
                    setCurrentAd(adSlot);
                }
            }
        );

        // listen to errors on linear video stream
        adView.setOnErrorListener(
            new MediaPlayer.OnErrorListener() {
                // Returning true tells MediaPlayer the error is handled, so it does not go on to
                // call its completion listener; the model skips to the next ad itself.
                public boolean onError(MediaPlayer player, int what, int extra) {
                    currentAd.callTracker("error");
                    if (linearListener != null) linearListener.onStopLinear();
                    setCurrentAd(adSlot);
                    return true;
                }
            }
        );

        // setup linear image timer
        linearImageTimer = new SCInstreamSDKtimer(config.getMaxLinearImageDuration() * 1000, 250) {

            // Position is derived from the time left; for example a 10 s maximum gives 10000 ms,
            // and 7500 ms remaining gives position 2500 and 25%, which passes "firstQuartile".
            public void onTick(long remainingDuration) {
                int totalDuration = config.getMaxLinearImageDuration() * 1000;
                int currentPosition = (int)(totalDuration - remainingDuration);
                int percentViewed = currentPosition * 100 / totalDuration;

                // report duration and position, buffer is always full
                rListener.updateProgress(totalDuration, currentPosition, 100);

                // update countdown
                if (config.isCountdownEnabled()) {
                    countdownListener.onShowCountdown(
                        totalDuration,
                        currentPosition,
                        percentViewed
                    );
                } else {
                    countdownListener.onHideCountdown();
                }

                // update sponsor
                if (config.isSponsorEnabled()) {
                    sponsorListener.onShowSponsor();
                } else {
                    sponsorListener.onHideSponsor();
                }

                // check tracking points
                if (percentViewed >= 75) {
                    currentAd.callTrackerAndDelete("thirdQuartile");
                } else if (percentViewed >= 50) {
                    currentAd.callTrackerAndDelete("midpoint");
                } else if (percentViewed >= 25) {
                    currentAd.callTrackerAndDelete("firstQuartile");
                }
            }

            // Mirrors the video onFinish for image ads: stop, "complete", hide countdown and
            // sponsor, then take the next ad in the slot.
            public void onFinish() {
                if (linearListener != null) {
                    linearListener.onStopLinear();
                }
                currentAd.callTracker("complete");
                if (countdownListener != null) {
                    countdownListener.onHideCountdown();
                }
                if (sponsorListener != null) {
                    sponsorListener.onHideSponsor();
                }
                setCurrentAd(adSlot);
            }

        };

    }

    public void setLinearListener(LinearListener listener) {
        this.linearListener = listener;
    }

    public void setNonLinearListener(NonLinearListener listener) {
        this.nonLinearListener = listener;
    }

    public void setCloseButtonListener(CloseButtonListener listener) {
        this.closeButtonListener = listener;
    }

    public void setCountdownListener(CountdownListener listener) {
        this.countdownListener = listener;
    }

    public void setSponsorListener(SponsorListener listener) {
        this.sponsorListener = listener;
    }

    /**
     * For a midroll the content is paused and flagged active here; setCurrentAd reverses both when
     * the midroll slot runs out. It then shows the background, fires "creativeView", "impression"
     * and "start", and counts the ad against its slot.
     */
    public void prepareLinear() {
        if (adSlot.equals("midroll")) {
            rListener.pauseContent(true);
            rListener.midrollIsActive(true);
        }
        backgroundView.setVisibility(View.VISIBLE);
        currentAd.callTracker("creativeView");
        currentAd.callTracker("impression");
        currentAd.callTracker("start");
        int played = playedAds.get(adSlot);
        playedAds.put(adSlot, played + 1);
    }

    /**
     * Zeroes the host's progress display; this is the only use of rListener that checks it for
     * null.
     */
    public void resetProgress() {
        if (rListener != null) {
            rListener.updateProgress(0, 0, 0);
        }
    }

    /**
     * Replaces the map rather than clearing it, so all three slot counts restart at 0; it runs on
     * construction and whenever a preroll slot begins.
     */
    public void resetAdCounter() {
        playedAds = new HashMap<String, Integer>();
        playedAds.put("preroll", 0);
        playedAds.put("midroll", 0);
        playedAds.put("postroll", 0);
    }

    /**
     * The host reply is used only when it is exactly [width, height] with both values positive;
     * otherwise the previous dimensions stay in effect.
     */
    public void updateDimensions() {
        int[] dim = rListener.updateDimensions();
        if (dim != null && dim.length == 2 && dim[0] > 0 && dim[1] > 0) {
            setDimensions(dim[0], dim[1]);
        }
    }

    /**
     * Stores the ad area size and repositions every view to match. Host resize handling and the
     * linear_play and overlay_min states all come through updateDimensions.
     */
    public void setDimensions(int width, int height) {
        SCInstreamSDKlog.d("setDimensions (" + String.valueOf(width) + ", " + String.valueOf(height) + ")");

        // update width and height
        adViewWidth = width;
        adViewHeight = height;

        // update linear stream view
        if (adView.isResizeable()) {
            adView.setDimensions(adViewWidth, adViewHeight);
            imageView.setDimensions(adViewWidth, adViewHeight);
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Either orientation counts as fullscreen, e.g. 1920x1080 on a 1080x1920 display;
            // "fullscreen" is tracked every time a matching size is set.
            if ((adViewWidth == display.getWidth() && adViewHeight == display.getHeight()) ||
                (adViewWidth == display.getHeight() && adViewHeight == display.getWidth())) {
                currentAd.callTracker("fullscreen");
            }
            // The button sits 5 px from the top-right corner; for example width 1280 and a 40 px
            // drawable give x = 1280 - 40 - 5 = 1235.
            int linearButtonX = adViewWidth - linearCloseButton.getDrawable().getIntrinsicHeight() - 5;
            int linearButtonY = 5;
            linearCloseButton.placeTo(linearButtonX, linearButtonY);
        }

        // update overlay view and its close button
        if (adSlot.equals("overlay") && overlayView != null && overlayView.getVisibility() == View.VISIBLE) {
            overlayView.placeTo(adViewWidth, adViewHeight, currentAd.getResourceWidth(), currentAd.getResourceHeight(), config.getOverlayPosition());
            // Centres the button on the overlay's right edge, e.g. width 1280, overlay 480 wide,
            // 40 px drawable gives x = 640 + 240 - 20 = 860. With height 720 and overlay height
            // 90, y = 720 - 90 - 20 = 610. With position "top", y = 20.
            int nonLinearButtonX = (int)Math.round(adViewWidth / 2.0 + overlayView.getLayoutParams().width / 2.0 - nonLinearCloseButton.getDrawable().getIntrinsicHeight() / 2.0);
            int nonLinearButtonY = adViewHeight - overlayView.getLayoutParams().height - (int)Math.round(nonLinearCloseButton.getDrawable().getIntrinsicHeight() / 2.0);
            if (config.getOverlayPosition().equals("top")) {
                nonLinearButtonY = (int)Math.round(nonLinearCloseButton.getDrawable().getIntrinsicHeight() / 2.0);
            }
            nonLinearCloseButton.placeTo(nonLinearButtonX, nonLinearButtonY);
        }

        // update MRAID overlay view
        if (adSlot.equals("overlay") && mraidView != null && mraidView.getVisibility() == View.VISIBLE) {
            mraidView.placeTo(adViewWidth, adViewHeight, 100, 100);
        }

        // update countdown view
        if (countdownView != null) {
            RelativeLayout.LayoutParams countdownLayoutParams = new RelativeLayout.LayoutParams(adViewWidth, adViewHeight);
            countdownView.setLayoutParams(countdownLayoutParams);
        }

        // update sponsor view
        if (sponsorView != null) {
            RelativeLayout.LayoutParams sponsorLayoutParams = new RelativeLayout.LayoutParams(adViewWidth, adViewHeight);
            sponsorView.setLayoutParams(sponsorLayoutParams);
            sponsorView.placeTo(config.getSponsorBarPosition(), config.getSponsorBarAlign());
        }

        // update background view
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(adViewWidth, adViewHeight);
        backgroundView.setLayoutParams(params);

    }

    /**
     * Stores the state and performs its entry actions: "linear_play" shows a linear ad, "idle"
     * resets for the next ad, and "overlay_min" builds a VAST or MRAID overlay.
     */
    public void setState(String state) {

        this.state = state;
        if (state.equals("linear_play")) {

            // A linear ad needs a media file. Without one the state is still stored as
            // "linear_play", but setCurrentAd moves straight on, which may parse another ad or
            // fall back to idle.
            if (currentAd.getMediaFile().length() > 0) {  // play linear ad

                // hide overlay
                if (nonLinearListener != null) {
                    nonLinearListener.onSkipOverlay();
                }

                // update dimensions and hide host controls
                updateDimensions();
                rListener.hideControls();

                // fire callback of onStartLinear
                if (linearListener != null) {
                    linearListener.onStartLinear();
                }

                // place linear close button at the right place
                int linearButtonX = adViewWidth - linearCloseButton.getDrawable().getIntrinsicHeight() - 5;
                int linearButtonY = 5;
                linearCloseButton.placeTo(linearButtonX, linearButtonY);

                // show linear close button
                if (closeButtonListener != null) {
                    closeButtonListener.onShowLinearCloseButton();
                }

                // bring non linear button to front
                videoHolder.bringChildToFront(nonLinearCloseButton);

            } else {  // play next ad if a linear media file can not be found

                setCurrentAd(adSlot);

            }

        } else if (state.equals("idle")) {  // ready for the next ad

            // reset current ad, show controls and dispatch onStopLinear
            currentAd = new SCInstreamSDKad();
            rListener.showControls();
            if (linearListener != null) {
                linearListener.onStopLinear();
            }

            // hide close buttons
            if (closeButtonListener != null) {
                closeButtonListener.onHideLinearCloseButton();
                closeButtonListener.onHideNonLinearCloseButton();
            }

        } else if (state.equals("overlay_min")) {

            // show vast overlay
            if (currentAd.getAdType().equals("vast2") && currentAd.getResource().length() > 0) {

                // update dimensions
                updateDimensions();

                // create and place overlay
                overlayView = new SCInstreamSDKoverlayAdView(context);
                overlayView.placeTo(adViewWidth, adViewHeight, currentAd.getResourceWidth(), currentAd.getResourceHeight(), config.getOverlayPosition());
                overlayView.show(currentAd.getResource(), currentAd.getResourceType());

                // event listener to forward clicks on overlay
                overlayView.setTouchListener(
                    new SCInstreamSDKoverlayAdView.TouchListener() {
                        // Unlike linear clicks, this pauses the host content, asks the listener to
                        // close the overlay, and resumes the content when the web view is closed.
                        public void onTouch() {
                            if (currentAd.getClickThrough().length() > 0) {
                                rListener.pauseContent(true);
                                webView = new SCInstreamSDKwebView(context);
                                videoHolder.addView(webView, 5000, 5000);
                                webView.setCloseListener(new SCInstreamSDKwebView.CloseListener() {
                                    public void onClose() {
                                        webView.destroy();
                                        webView = null;
                                        rListener.pauseContent(false);
                                    }
                                });
                                webView.open(currentAd.getClickThrough());
                                currentAd.callTracker("click");
                                if (nonLinearListener != null) {
                                    nonLinearListener.onCloseOverlay();
                                }
                            }
                        }
                    }
                );

                // add overlay to video holder
                videoHolder.addView(overlayView);

                // track overlay start
                currentAd.callTracker("start");

                // place the close button at the right place
                int nonLinearButtonX = (int)Math.round(adViewWidth / 2.0 + overlayView.getLayoutParams().width / 2.0 - nonLinearCloseButton.getDrawable().getIntrinsicHeight() / 2.0);
                int nonLinearButtonY = adViewHeight - overlayView.getLayoutParams().height - (int)Math.round(nonLinearCloseButton.getDrawable().getIntrinsicHeight() / 2.0);
                if (config.getOverlayPosition().equals("top")) {
                    nonLinearButtonY = (int)Math.round(nonLinearCloseButton.getDrawable().getIntrinsicHeight() / 2.0);
                }
                nonLinearCloseButton.placeTo(nonLinearButtonX, nonLinearButtonY);

                // show non linear close button
                if (closeButtonListener != null) {
                    closeButtonListener.onShowNonLinearCloseButton();
                }

                // bring non linear button to front
                videoHolder.bringChildToFront(nonLinearCloseButton);

            } else if (currentAd.getAdType().equals("mraid") && currentAd.getResource().length() > 0) {  // show MRAID overlay

                // update dimensions
                updateDimensions();

                // create and place overlay
                mraidView = new SCInstreamSDKmraidAdView(context);
                mraidView.placeTo(adViewWidth, adViewHeight, 100, 100);
                mraidView.show(currentAd.getHttpBase(), currentAd.getResource());

                // add overlay to video holder
                videoHolder.addView(mraidView);

            }

        }

    }

    public String getState() {
        return state;
    }

    /**
     * Sets the slot and loads its URL list, then starts the first ad. A preroll also resets
     * counters, content position, midroll setup and any open web view. "midroll" loads no list
     * here, so setCurrentMidrollAt must have filled it first.
     */
    public void setCurrentAdSlot(String adSlot) {

        // reset counter and stack if new adSlot is preroll
        this.adSlot = adSlot;
        if (adSlot.equals("preroll")) {
            resetAdCounter();
            contentPosition = 0;
            contentDuration = 0;
            config.setMidrollInit(false);
            if (webView != null) {
                webView.close();
            }
            current = config.getPreroll();
        } else if (adSlot.equals("postroll")) {
            current = config.getPostroll();
        } else if (adSlot.equals("overlay")) {
            current = config.getOverlay();
        }

        // set current ad
        setCurrentAd(adSlot);

    }

    /**
     * Only a preroll ad's reminder is kept, and only when non-empty, so a later overlay slot can
     * show it without fetching a URL.
     */
    private void checkReminder() {
        if (adSlot.equals("preroll") && currentAd.getReminder().length() > 0) {
            this.reminder = currentAd.getReminder();
        }
    }

    /**
     * Called once parsing finishes. Overlay slots go to overlay_min and linear ads autostart if
     * configured. Otherwise the host is told the ad is ready and must call startLinear to play it.
     */
    private void setStateAfterParsing() {
        if (adSlot.equals("overlay")) {
            setState("overlay_min");
        } else if (config.isLinearAutostart()) {
            setState("linear_play");
        } else {
            rListener.linearPreparedToPlay();
        }
    }

    /**
     * Does nothing when autostart is on, because setStateAfterParsing has already entered
     * linear_play in that case.
     */
    public void startLinear() {
        if (!config.isLinearAutostart()) {
            setState("linear_play");
        }
    }

    public void pauseLinear() {
        if (linearListener != null) {
            linearListener.onPauseLinear();
        }
    }

    public void resumeLinear() {
        if (linearListener != null) {
            linearListener.onResumeLinear();
        }
    }

    /**
     * Either ends the slot or starts parsing its next ad; the parser callback then chooses the
     * state. It is the common continuation after every finished, failed, closed or unplayable ad,
     * so it runs once per ad.
     */
    private void setCurrentAd(String adSlot) {

        // check maximum ads per slot reached
        boolean maxAdsPerSlotReached = false;
        if (playedAds.containsKey(adSlot)) {
            // A limit of 0 or less means no limit; for example with limit 2 and 2 ads already
            // prepared in the slot, the slot ends even if URLs remain.
            if (playedAds.get(adSlot) >= config.getMaxAdSlotsFor(adSlot) && config.getMaxAdSlotsFor(adSlot) > 0) {
                SCInstreamSDKlog.i("max ads per slot reached");
                maxAdsPerSlotReached = true;
            }
        }

        // check integrity and set current ad
        if ((current.length <= 0 && !(adSlot.equals("overlay") && reminder.length() > 0)) || maxAdsPerSlotReached) {  // no more ads in current adSlot
            setState("idle");
            if (adSlot.equals("preroll")) {
                rListener.proceedStart();
                if (nonLinearListener != null) {
                    nonLinearListener.onStartOverlay();
                }
            } else if (adSlot.equals("midroll")) {
                rListener.pauseContent(false);
                rListener.midrollIsActive(false);
                if (nonLinearListener != null) {
                    nonLinearListener.onStartOverlay();
                }
            } else if (adSlot.equals("postroll")) {
                if (nonLinearListener != null) {
                    nonLinearListener.onSkipOverlay();
                }
                rListener.proceedEnd();
            }
            backgroundView.setVisibility(View.INVISIBLE);
        } else {
            currentAd = new SCInstreamSDKad();
            currentAd.setParserListener(new SCInstreamSDKvast2.ParserListener() {
                public void onParseComplete() {
                    checkReminder();
                    setStateAfterParsing();
                }
            });
            // The pending reminder is parsed instead of a URL and cleared, so it is shown at most
            // once.
            if (adSlot.equals("overlay") && reminder.length() > 0) {  // parse ad from string
                currentAd.parseFromString(reminder, "NonLinearAds");
                reminder = "";
            } else {  // parse from uri
                currentAd.parseFromUri(current[0]);
                // Drops the consumed URL, e.g. ["u1", "u2", "u3"] becomes ["u2", "u3"] after "u1"
                // is handed to the parser.
                String[] newArray = new String[current.length - 1];
                for (int i = 1; i < current.length; i++) {
                    newArray[i-1] = current[i];
                }
                current = newArray;
            }
        }

    }

    /**
     * Rounds to whole seconds, e.g. 90400 ms becomes 90. Midroll points are set up only while the
     * config's init flag is false, and a new preroll slot clears that flag.
     */
    public void setContentDuration(int ms) {
        this.contentDuration = (int)Math.round(ms/1000.0);
        if (!config.isMidrollInit()) {
            config.initMidrolls(contentDuration);
        }
    }

    public void setContentPosition(int ms) {
        // Rounds milliseconds to the nearest second, e.g. 1499 becomes 1 and 1500 becomes 2.
        this.contentPosition = (int)Math.round(ms/1000.0);
    }

    public boolean isContentPaused() {
        return contentPaused;
    }

    public void setContentPaused(boolean status) {
        this.contentPaused = status;
    }

    public int getContentPosition() {
        // Reports 0 until both position and duration are known to be positive, e.g. position 30
        // with duration 0 still returns 0.
        if (contentPosition > 0 && contentDuration > 0) {
            return contentPosition;
        }
        return 0;
    }

    public void setCurrentMidrollAt(int second) {
        // Loads the midroll URLs configured for the given second as the current slot list;
        // setCurrentAdSlot("midroll") then plays them.
        current = config.getMidrollAt(second);
    }

    public SCInstreamSDKad getCurrentAd() {
        return currentAd;
    }

    public SCInstreamSDKoverlayAdView getOverlayView() {
        return overlayView;
    }

    public SCInstreamSDKcloseButtonView getLinearCloseButton() {
        return linearCloseButton;
    }

    public SCInstreamSDKcloseButtonView getNonLinearCloseButton() {
        return nonLinearCloseButton;
    }

    public CloseButtonListener getCloseButtonListener() {
        return closeButtonListener;
    }

    public SCInstreamSDKlinearAdView getAdView() {
        return adView;
    }

    public SCInstreamSDKlinearImageView getImageView() {
        return imageView;
    }

    public SCInstreamSDKwebView getWebView() {
        return webView;
    }

    public SCInstreamSDKcountdownView getCountdownView() {
        return countdownView;
    }

    public SCInstreamSDKsponsorView getSponsorView() {
        return sponsorView;
    }

    public SCInstreamSDKconfig getConfig() {
        return config;
    }

    public int getAdViewHeight() {
        return adViewHeight;
    }

    public int getAdViewWidth() {
        return adViewWidth;
    }

    /**
     * Static, so it returns the context of the most recently constructed model.
     */
    public static Context getContext() {
        return context;
    }

    public static SCInstreamSDK.ScdidSource getScdidFrom() {
        return config.getScdidFrom();
    }

    public SCInstreamSDKtimer getLinearImageTimer() {
        return linearImageTimer;
    }

}
