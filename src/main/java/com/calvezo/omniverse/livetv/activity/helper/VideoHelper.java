/*
 * Drives the main screen's video view: it turns a channel id into an async channel-info request,
 * picks a low or high stream URL from the result, and starts playback. Before playing, it runs
 * gates for parental control, external fake channels, adult confirmation and delayed local
 * channels. Once playing, it enforces watch timeouts that lead to free-SD, subscription or login
 * screens, and handles stream switching and broken-channel reports. For a channel id, control
 * flows start(int) then sendChannelInfoRequest, the task result arrives in onChannelInfo, then a
 * posted playChannel, getChannelStream and internalPlay. mChannelId, mChannelInfo, the stream and
 * quality fields and mCurrentState are shared by the dialogs, listeners and lifecycle methods,
 * which also keep the player, info panel and ads in step.
 */
package com.calvezo.omniverse.livetv.activity.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvezo.omniverse.livetv.CalveZoTV;
import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.ScreenHelper;
import com.calvezo.omniverse.livetv.activity.AboutActivity;
import com.calvezo.omniverse.livetv.activity.LoginActivity;
import com.calvezo.omniverse.livetv.activity.MainActivity;
import com.calvezo.omniverse.livetv.activity.SubscriptionsActivity;
import com.calvezo.omniverse.livetv.adapter.ChannelsAdapter;
import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.APIBundle;
import com.calvezo.omniverse.livetv.api.model.Channel;
import com.calvezo.omniverse.livetv.api.model.ChannelInfo;
import com.calvezo.omniverse.livetv.api.model.ChannelStream;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.receiver.ScreenReceiver;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command.BrokenChannelCommand;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Command.ChannelInfoCommand;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Task;
import com.calvezo.omniverse.livetv.widget.MediaController.MediaController;
import com.calvezo.omniverse.livetv.widget.VideoViewExt;

/**
 * VideoHelper is helper class for VideoView management
 */
public class VideoHelper {
    /**
     * Taken from MainActivity.getInstance() in the constructor, so the activity instance must
     * exist before this helper is built.
     */
    private MainActivity mActivity;
    private Context mContext;
    /**
     * Last id passed to start(int), used to detect a channel switch and by the retry and timeout
     * paths; the adult dialog sets it to -1 so the next start counts as a switch.
     */
    private int mChannelId;
    /**
     * Holds one of the STATE_ constants once setState has run; it is 0 until then.
     */
    private int mCurrentState;
    private VideoViewExt mVideoPlayer;
    private RelativeLayout mVideoInfo;
    /**
     * Both handlers are created with the no-argument constructor, so they bind to the looper of
     * the thread that builds this helper, which must have one.
     */
    private Handler mWatchTimeoutHandler = new Handler();
    private Handler mLocalChannelTimeoutHandler = new Handler();
    /**
     * One-shot pass for local channels: mLocalChannelTask sets it just before calling playChannel,
     * and playChannel clears it as it lets the channel through.
     */
    private boolean mCanPlayLocal = false;
    /**
     * Assigned by both the local-channel dialog and the adult dialog; mLocalChannelTask dismisses
     * whichever one it holds if it is still showing.
     */
    private AlertDialog mLocalChannelDialog;
    /**
     * Set only by the adult dialog's yes button and never cleared in this class, so adult
     * confirmation is asked at most once per helper.
     */
    private boolean mIsAdultConfirmed = false;
    /**
     * Written in activityOnPause from whether the video was playing; activityOnStart reads it to
     * choose between resuming and clearing the player.
     */
    private boolean mPlayAfterPause;

    /**
     * When false, the player is hidden by shrinking its layout to 8px
     * instead of changing its visibility
     */
    private boolean mIsRealHidePlayer = true;

    /**
     * Built in init; its stream toggle reports to mStreamChangeListener, and getChannelStream and
     * the dialogs set its selected stream.
     */
    private MediaController mVideoController;
    private Toast mToaster;

    /**
     * Replaced by each channel-info result and set to null at the start of onChannelInfo;
     * isValidChannelInfo checks this object.
     */
    private ChannelInfo mChannelInfo;
    /**
     * URL and quality last chosen through setChannelStreamInfo; the broken-channel report sends
     * them, and an empty URL skips the report.
     */
    private String mChannelInfoStream;
    private String mChannelInfoQuality;

    /**
     * Starts true and is only ever set to false, so at most one stream error is suppressed per
     * helper.
     */
    private boolean mErrorDialogCanCancel = true;
    private AdsHelper mAdsHelper;

    // Player states
    public static final int STATE_HIDDEN = 1;
    public static final int STATE_VISIBLE = 2;
    public static final int STATE_FULLSCREEN = 3;

    /**
     * Looks up the player views from the activity and fills the version and bundle labels. It then
     * creates AdsHelper and finally calls init, which attaches the controller and listeners.
     */
    public VideoHelper() {
        Log.d("Construct: VideoHelper()");
        mActivity = MainActivity.getInstance();
        mContext = mActivity.getContext();
        mVideoPlayer = (VideoViewExt) mActivity.findViewById(R.id.videoplayer_videoview);
        mVideoInfo = (RelativeLayout) mActivity.findViewById(R.id.videoplayer_information);
        // One reusable toast; showToast swaps its text, so quick messages replace each other
        // instead of queueing.
        mToaster = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);

        TextView versionText = (TextView) mActivity.findViewById(R.id.videoplayer_information_version);
        if (versionText != null) {
            String version = CalveZoTV.getVersion();
            // In debug builds a version string V is shown as "V (DEV)".
            if (API.isAndroidDebug) {
                version += " (DEV)";
            }

            versionText.setText(version);
        }

        TextView bundleText = (TextView) mActivity.findViewById(R.id.videoplayer_information_bundle);
        if (bundleText != null) {
            // The bundle label and its holder are filled and made visible only in debug builds;
            // otherwise the holder keeps its layout visibility.
            if (API.isAndroidDebug) {
                String bundle = APIBundle.getBundle();
                bundleText.setText(bundle);

                LinearLayout bundleHolder = (LinearLayout) mActivity.findViewById(R.id.videoplayer_information_bundle_holder);
                if (bundleHolder != null) {
                    bundleHolder.setVisibility(View.VISIBLE);
                }
            }
        }

        ImageView videoLogo = (ImageView) mActivity.findViewById(R.id.videoplayer_information_logo);
        if (videoLogo != null) {
            videoLogo.setOnClickListener(mVideoLogoClickListener);
        }

        mAdsHelper = new AdsHelper(this);

        // Until init runs, mVideoController is null, which onSetState and start(String) check for.
        init();
    }

    public AdsHelper getAdsHelper() {
        return mAdsHelper;
    }

    /**
     * Call this to start watching new channel.
     *
     * @param pId
     */
    public void start(int pId) {
        // Computed before mChannelId is overwritten. For example, with 5 stored, start(5) goes
        // straight to sendChannelInfoRequest(5), while start(7) goes through
        // AdsHelper.showOrPlay(7).
        boolean isSwitchChannel = mChannelId != pId;
        mChannelId = pId;

        Channel channel = CalveZoTV.getChannel(pId);
        // Stopped before any branch, so even a refused or external channel ends the current
        // stream.
        mVideoPlayer.stopPlayback();

        // Checks run in order: parental block, then fake channel (its URL opens through an
        // ACTION_VIEW intent), then adult. A null channel skips all three and goes to the request
        // path.
        if (channel != null && !channel.isWatchable()) {
            showParentalControlDialog();
        } else if (channel != null && channel.isFake()) {
            // Passing true here shows the info panel and hides the player before the external view
            // opens.
            showPlayerInfo(true);

            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(channel.getUrl()));
            mActivity.startActivity(browserIntent);
        } else if (channel != null && channel.isAdultContent() && !mIsAdultConfirmed) {
            showAdultDialog();
        } else {
            getAdsHelper().hide();
            if (isSwitchChannel) {
                getAdsHelper().showOrPlay(pId);
            } else {
                sendChannelInfoRequest(pId);
            }
        }
    }

    /**
     * Call this method for playing the given url
     *
     * @param url
     */
    public void start(String url) {
        // Plays a raw URL without channel info. Clearing the stream fields means a later
        // broken-channel event tears down playback but sends no report.
        mVideoPlayer.stopPlayback();
        getAdsHelper().hide();

        mChannelInfoStream = "";
        mChannelInfoQuality = "";

        if (mVideoController != null) {
            // The low/high toggle is meaningless for a single URL, so it is turned off.
            mVideoController.setStreamTogglerEnabled(false);
        }

        playChannel(url);
    }

    /**
     * Send request to fetch stream information data
     * <br>
     */
    public void sendChannelInfoRequest(int pId) {
        // Ids of 0 or below, including the -1 sentinel from the adult dialog, send nothing.
        if (pId <= 0) {
            Log.d("Invalid channel id for channel info request!");
            return;
        }

        // The request carries "low" when isLowStreamSelected is true, else "high".
        String stream = isLowStreamSelected() ? "low" : "high";
        Task task = new Task(new ChannelInfoCommand(pId, stream));
        task.setMessage(mContext.getString(R.string.loading_channel_info));
        // The loading dialog cannot be cancelled while the request runs; onChannelInfo and
        // onChannelInfoDebug make it cancellable again.
        mActivity.setAsyncDialogCancelable(false);
        mActivity.getAsyncTaskManager().setupTask(task);
    }

    /**
     * Get player state
     */
    public int getState() {
        return mCurrentState;
    }

    /**
     * Set player state
     */
    public void setState(int state) {
        // Stores the state, then only updates the fullscreen icon; layout changes happen
        // elsewhere.
        mCurrentState = state;
        onSetState(state);
    }

    /**
     * Call view changes on setState
     *
     * @param state
     */
    private void onSetState(int state) {
        // Fullscreen on a large screen shows the "off" icon, fullscreen on a small screen shows
        // "return", and any other state shows "on".
        if (mVideoController != null) {
            if (state == STATE_FULLSCREEN && ScreenHelper.isLargeScreen()) {
                mVideoController.setFullscreenIcon(R.drawable.widget_mediacontroller_fullscreen_off_background);
            } else if (state == STATE_FULLSCREEN) {
                mVideoController.setFullscreenIcon(R.drawable.widget_mediacontroller_fullscreen_return_background);
            } else {
                mVideoController.setFullscreenIcon(R.drawable.widget_mediacontroller_fullscreen_on_background);
            }
        }
    }

    // ================================================================================= //
    //                                      MEDIA VIEW
    // ================================================================================= //

    /**
     * Initialize MediaView
     */
    private void init() {
        mPlayAfterPause = false;

        // Focus goes to the video view before the controller is attached.
        mVideoPlayer.requestFocus();

        mVideoController = new MediaController(mContext);
        mVideoController.setOnStreamChangedListener(mStreamChangeListener);
        mVideoPlayer.setMediaController(mVideoController);
        mVideoPlayer.setOnBrokenChannelListener(mBrokenChannelListener);
        mVideoPlayer.setOnCloseChannelListener(mCloseChannelListener);
        mVideoPlayer.setOnChangeSizeListener(mChangeSizeListener);
    }

    /**
     * Get current ChannelInfo object
     *
     * @return <ChannelInfo>
     */
    public ChannelInfo getChannelInfo() {
        return mChannelInfo;
    }

    /**
     * Try to start playing Channel on VideoView.
     * <br>
     * Checks current screen mode and the ChannelInfo object received
     * in onChannelInfo(Task pTask)
     *
     * @see #onChannelInfo(Task)
     */
    public void playChannel() {
        // Small screens only play in fullscreen; large screens play in any state.
        if (!ScreenHelper.isLargeScreen() && getState() != STATE_FULLSCREEN) {
            Log.d("Cant start playing without fullscreen on small display!");
            return;
        }

        if (!isValidChannelInfo()) {
            return;
        }

        // Watch timeout
        long watchTimeout = mChannelInfo.getWatchTimeout();
        stopWatchTimeoutTimer();
        if (watchTimeout > 0) {
            startWatchTimeoutTimer(watchTimeout);
        }

        // Start timeout for local channels
        mLocalChannelTimeoutHandler.removeCallbacks(mLocalChannelTask);
        if (mChannelInfo.isLocal() && !mCanPlayLocal) {
            // First pass for a local channel: getStartTimeout() seconds (10 gives 10000 ms) later,
            // mLocalChannelTask calls back in with mCanPlayLocal set. The watch timer started
            // above is restarted on that second pass.
            mLocalChannelTimeoutHandler.postDelayed(mLocalChannelTask, mChannelInfo.getStartTimeout() * 1000);
            showLocalChannelDialog(mChannelInfo.getStartTimeoutMessage());
            return;
        } else {
            mCanPlayLocal = false;
        }

        String url;
        try {
            // Any stream problem from getChannelStream becomes a dialog whose text is the
            // exception message.
            url = getChannelStream();
        } catch (Exception e) {
            showStreamErrorDialog(e.getMessage());
            return;
        }

        // Hidden first, then shown only for a seekable URL, so the seek action always matches the
        // current stream.
        mActivity.getActionBarHelper().hideAction(mActivity.mSeekAction);
        if (mChannelInfo.isSeekable(url)) {
            mActivity.getActionBarHelper().showAction(mActivity.mSeekAction);
        }

        Log.d("VideoHelper: Play channel " + mChannelInfo.getId() + ": " + url);
        // Non-seekable streams start at 0; seekable ones start at the channel info's start time.
        long startTime = 0;
        if (mChannelInfo.isSeekable(url)) {
            startTime = mChannelInfo.getStartTime();
        }
        internalPlay(url, startTime);
    }

    /**
     * Play channel from given offset
     *
     * @param offstet Offset in seconds of EPG
     */
    public void playChannelOffset(long offstet) {
        // Picking the stream also updates the controller and the saved quality. Any error or an
        // empty URL returns without a message, and unlike playChannel there is no fullscreen
        // check.
        String url;
        try {
            url = getChannelStream();
        } catch (Exception e) {
            return;
        }

        if (url == null || url.length() <= 0) {
            return;
        }

        // An offset of 120 appends "&offset=120". Zero or negative adds nothing, and
        // internalPlay(url) passes -1, so the view keeps whatever start time it already had.
        if (offstet > 0) {
            url += "&offset=" + offstet;
        }
        internalPlay(url);
    }

    /**
     * Try to start playing url on VideoView.
     *
     * @param pUrl
     */
    public void playChannel(String pUrl) {
        if (!ScreenHelper.isLargeScreen() && getState() != STATE_FULLSCREEN) {
            Log.d("Cant start playing without fullscreen on small display!");
            return;
        }

        // Null or empty URLs are ignored, and the URL always plays from time 0.
        if (pUrl != null && pUrl.length() > 0) {
            Log.d("VideoHelper: Play url => " + pUrl);
            internalPlay(pUrl, 0);
        }
    }

    /**
     * Internal play
     *
     * @param pUrl
     */
    private void internalPlay(String pUrl) {
        // The -1 start time means the view's start time is not set.
        internalPlay(pUrl, -1);
    }

    /**
     * Internal play
     *
     * @param pUrl
     * @param startTime
     */
    private void internalPlay(String pUrl, long startTime) {
        // A null URL is ignored, so callers may pass the result of a failed lookup.
        if (pUrl == null) {
            return;
        }

        try {
            // The steps hide the ad controls, then swap the info panel for the player and make it
            // visible. It is then brought to the front and focused, the start time is applied
            // before the new URI is set, and playback starts. Failures are only logged, with no
            // dialog.
            getAdsHelper().hideAdsControls();
            showPlayerInfo(false);
            showPlayerView();
            mVideoPlayer.bringToFront();
            mVideoPlayer.requestFocus();
            if (startTime >= 0) {
                mVideoPlayer.setStartTime(startTime);
            }
            mVideoPlayer.setVideoURI(Uri.parse(pUrl));
            mVideoPlayer.start();
        } catch (Exception e) {
            Log.d("VideoHelper: " + e.getMessage());
        }
    }

    /**
     * @return String
     * @throws Exception if channel stream is invalid
     */
    private String getChannelStream() throws Exception {
        // Check channel info object
        if (!isValidChannelInfo()) {
            // A missing channel info or an id of 0 or below becomes a "not valid" stream error.
            throw new Exception(mContext.getString(R.string.videoplayer_streamerror_notvalid));
        }

        // Get channel stream
        String streamLow = mChannelInfo.getStreamLow().getUrl();
        String streamHigh = mChannelInfo.getStreamHigh().getUrl();

        String url = null;
        String quality = "";
        // Low is used when its URL exists and either low is preferred or high has no URL;
        // otherwise high is used if it exists. For example, low "a" and high null with high
        // preferred gives low, and both null gives the not-found error.
        if (streamLow != null && (isLowStreamSelected() || streamHigh == null)) {
            quality = "low";
            url = streamLow;
            mVideoController.setStream(MediaController.STREAM_LOW);
        }

        if (streamHigh != null && url == null) {
            quality = "high";
            url = streamHigh;
            mVideoController.setStream(MediaController.STREAM_HIGH);
        }

        // Check stream validate
        if (url == null || url.length() <= 0) {
            throw new Exception(mContext.getString(R.string.videoplayer_streamerror_notfound));
        }

        if (!url.contains("rtsp://") && !url.contains("http://") && !url.contains("https://")) {
            throw new Exception(mContext.getString(R.string.videoplayer_streamerror_wrongsteamtype));
        }

        // The quality toggle is enabled only when both URLs exist.
        mVideoController.setStreamTogglerEnabled(streamHigh != null && streamLow != null);

        // Set controller and api data
        setChannelStreamInfo(url, quality);

        return url;
    }

    /**
     * @return <boolean>
     */
    private boolean isLowStreamSelected() {
        // Low is forced when the current channel is the activity's mRedirectToFreeChannel, or when
        // the global quality setting is low.
        return (mChannelInfo != null && mActivity.mRedirectToFreeChannel == mChannelInfo.getId())
                || API.getInstance().getSetting().isCurrentQualityLow();
    }

    /**
     * @return <boolean>
     */
    private boolean isValidChannelInfo() {
        return (mChannelInfo != null && mChannelInfo.getId() > 0);
    }

    /**
     * Show or hide the player information panel
     */
    public void showPlayerInfo(boolean pVisible) {
        // The info panel is never shown in fullscreen; a request to show it there hides the panel
        // and shows the player instead.
        boolean isFullScreen = this.getState() == STATE_FULLSCREEN;
        if (pVisible && !isFullScreen) {
            playerHide();
            mVideoInfo.setVisibility(View.VISIBLE);
        } else {
            mVideoInfo.setVisibility(View.GONE);
            playerShow();
        }
    }

    public Uri getPlayedUrl() {
        return mVideoPlayer.getVideoURI();
    }

    /**
     * Reset player state
     */
    public void clearPlayerState() {
        // Clears the source, swaps the player for the info panel and resets the channel list
        // selection, so no channel is highlighted.
        if (mVideoPlayer != null) {
            mVideoPlayer.clearVideoSource();
        }
        showPlayerInfo(true);

        if (mActivity.getChannelHelper() != null) {
            ChannelsAdapter adapter = mActivity.getChannelHelper().getAdapter();
            if (adapter != null) {
                mActivity.getChannelHelper().getAdapter().resetSelection();
            }
        }
    }

    /**
     * Methods calls from MainActivity
     */
    public void activityOnStart() {
        // The lock listener is re-registered. When the receiver's current state is true, the
        // method returns before any resume or clear.
        ScreenReceiver screenReceiver = CalveZoTV.getInstance().getScreenReceiver();
        if (screenReceiver != null) {
            screenReceiver.setScreenLockListener(mScreenLockListener);
            if (screenReceiver.getCurrentState()) {
                return;
            }
        }

        // A null DVR value is treated as empty.
        String playDvr = mActivity.getPlayDvr();
        if (playDvr == null) {
            playDvr = "";
        }

        // Dont clear player state for keep player playing
        if (mPlayAfterPause && (getState() != STATE_HIDDEN) && getPlayedUrl() != null
                && mActivity.getPlayAfterTvguide() <= 0 && playDvr.length() <= 0) {
            resume();
        } else {
            clearPlayerState();

            // Play channel TvGuide
            int playAfterTvguide = mActivity.getPlayAfterTvguide();
            // The pending TV guide id is reset to 0 before playing, so it is not replayed on the
            // next start. A DVR item is cleared after playChannel is called.
            if (playAfterTvguide > 0) {
                mActivity.setPlayAfterTvguide(0);
                mActivity.playChannel(playAfterTvguide);
            }
            // Play current dvr
            else if (playDvr.length() > 0) {
                mActivity.playChannel(playDvr);
                mActivity.setPlayDvr(0, "");
            }

            // Nothing to play: leave fullscreen
            else if (getState() == STATE_FULLSCREEN) {
                mActivity.hidePlayer();
            }
        }
    }

    public void activityOnResume() {
        // Only re-registers the lock listener; resuming playback is left to activityOnStart and
        // the listener.
        ScreenReceiver screenReceiver = CalveZoTV.getInstance().getScreenReceiver();
        if (screenReceiver != null) {
            screenReceiver.setScreenLockListener(mScreenLockListener);
        }
    }

    /**
     * Pause player
     */
    public void activityOnPause() {
        // Hide ads player
        getAdsHelper().hide();

        // Stop playback if the controller is still showing loading
        if (mVideoController != null && mVideoController.isShowingLoading() && mVideoPlayer != null) {
            mVideoPlayer.stopPlayback();
        }

        // True only if the video is playing now; a value set earlier with setPlayAfterPause is
        // overwritten here.
        mPlayAfterPause = false;
        boolean isPlaying = (mVideoPlayer != null && mVideoPlayer.isPlaying());
        if (isPlaying) {
            mPlayAfterPause = true;
        }

        ScreenReceiver screenReceiver = CalveZoTV.getInstance().getScreenReceiver();
        if (screenReceiver != null) {
            screenReceiver.removeScreenLockListener(mScreenLockListener);

            // Treat as screen lock while the screen is still on
            if (!screenReceiver.getCurrentState() && isPlaying) {
                mScreenLockListener.onScreenLockChanged(true);
            }
        }
    }

    /***
     * Allow to override resume to open last channel playing
     *
     * @param play
     */
    public void setPlayAfterPause(boolean play) {
        // Lets callers force or prevent a resume; activityOnPause recomputes the flag, so this
        // only counts when called after pause.
        mPlayAfterPause = play;
    }

    public void activityOnStop() {
        // Hide ads player
        getAdsHelper().hide();

        // Same lock handling as activityOnPause, because the listener is removed here as well.
        ScreenReceiver screenReceiver = CalveZoTV.getInstance().getScreenReceiver();
        if (screenReceiver != null) {
            screenReceiver.removeScreenLockListener(mScreenLockListener);

            // Treat as screen lock while the screen is still on
            if (!screenReceiver.getCurrentState() && mVideoPlayer != null && mVideoPlayer.isPlaying()) {
                mScreenLockListener.onScreenLockChanged(true);
            }
        }

        if (mVideoPlayer != null) {
            // The view is set to GONE; resume and internalPlay make it visible again through
            // showPlayerView.
            mVideoPlayer.setVisibility(View.GONE);
        }
    }

    /**
     * Handle response from GetchannelInfo request
     *
     * @param pTask {@link com.calvezo.omniverse.livetv.util.AsyncTaskManager.Task}
     */
    public void onChannelInfo(Task pTask) {
        // Runs before any early return, so the loading dialog is cancellable again on every path.
        mActivity.setAsyncDialogCancelable(true);

        // On cancel, playback stops and the info panel shows; mChannelInfo and the stream fields
        // keep their old values.
        if (pTask.isCancelled()) {
            if (isPlaying()) {
                stop();
            }
            showPlayerInfo(true);
            return;
        }

        // Cleared before reading the result, so a failed or null result leaves no stale info and
        // isValidChannelInfo turns false.
        mChannelInfo = null;
        mChannelInfoStream = "";
        mChannelInfoQuality = "";

        try {
            // A wrong result type throws ClassCastException, and a failed task throws from get();
            // both end in the no-info dialog.
            Object result = pTask.get();
            if (result != null) {
                ChannelInfo info = (ChannelInfo) result;
                mChannelInfo = info;
                if (mVideoPlayer != null) {
                    // Posting with a 50 ms delay runs playChannel on the view's UI thread after
                    // this callback has returned.
                    mVideoPlayer.postDelayed(mLoadPlayerStream, 50);
                } else {
                    playChannel();
                }
            } else {
                showErrorNoChannelInfoDialog();
            }
        } catch (Exception e) {
            Log.d("ChannelInfo: " + e.getMessage());
            showErrorNoChannelInfoDialog();
        }
    }

    /**
     * Runnable for load player stream
     */
    private Runnable mLoadPlayerStream = new Runnable() {
        @Override
        public void run() {
            // Runs the full playChannel checks with the mChannelInfo set in onChannelInfo.
            playChannel();
        }
    };

    /**
     * Handle response from GetChannelInfo request only for copy to clipboard in debug mode
     */
    public void onChannelInfoDebug(Task pTask) {
        // Debug path: it replaces mChannelInfo with the requested channel's info. Through
        // getChannelStream it also changes the controller's stream and the saved quality, but
        // playback does not change.
        mActivity.setAsyncDialogCancelable(true);

        if (pTask.isCancelled()) {
            return;
        }

        mChannelInfo = null;
        try {
            Object result = pTask.get();
            if (result != null) {
                ChannelInfo info = (ChannelInfo) result;
                mChannelInfo = info;

                String streamUrl;
                try {
                    streamUrl = getChannelStream();
                } catch (Exception e) {
                    // Stream errors appear as a toast here instead of the stream error dialog.
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only a non-empty URL is copied, followed by a confirmation toast.
                if (streamUrl.length() > 0) {
                    CalveZoTV.toClipboard(streamUrl);
                    Toast.makeText(mContext, mContext.getString(R.string.debug_copy_channel_info_ok), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.api_error_nochannelinfo_message), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.d("ChannelInfoDebug: " + e.getMessage());
        }
    }

    /**
     * Handle response from broken channel report request
     */
    public void onBrokenChannel(Task pTask) {
        if (pTask.isCancelled()) {
            return;
        }

        try {
            Object result = pTask.get();
            // A null result fails on unboxing, which the catch logs; the toast appears only when
            // the report returned true.
            boolean reported = (Boolean) result;
            if (reported) {
                Toast.makeText(mContext, mContext.getString(R.string.videoplayer_broken_channel_reported), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.d("BrokenChannel: " + e.getMessage());
        }
    }


    /**
     * Show Toast without duration
     *
     * @param pMsg
     */
    private void showToast(String pMsg) {
        // Reuses mToaster, so the message replaces any toast it is still showing.
        if (mToaster != null) {
            mToaster.setText(pMsg);
            mToaster.show();
        }
    }

    // ================================================================================= //
    //                                  ACCESS TO VIDEOVIEW
    // ================================================================================= //

    /**
     * Suspend video player
     */
    public void suspend() {
        if (mVideoPlayer != null) {
            Log.d("VideoHelper: suspend()");
            // Suspends through the view's base suspend; resume() later chooses start() or
            // baseResume().
            mVideoPlayer.baseSuspend();
        }
    }

    /**
     * Resume video player
     */
    public void resume() {
        if (mVideoPlayer != null) {
            Log.d("VideoHelper: resume()");
            // The view is made visible first, since activityOnStop may have set it to GONE.
            showPlayerView();

            // Nothing happens if the video is already playing. Otherwise start() is used when the
            // view reports it can play, and baseResume() when it cannot.
            if (!mVideoPlayer.isPlaying()) {
                if (mVideoPlayer.canPlay()) {
                    mVideoPlayer.start();
                } else {
                    mVideoPlayer.baseResume();
                }
            }
        }
    }

    /**
     * Stop video player
     */
    public void stop() {
        if (mVideoPlayer != null) {
            Log.d("VideoHelper: stop()");
            // Stops playback without clearing the source or changing the panels.
            mVideoPlayer.stopPlayback();
        }
    }

    public void hideAllControls() {
        if (mVideoPlayer != null) {
            mVideoPlayer.hideAllControls();
        }
    }

    public boolean isPlaying() {
        return (mVideoPlayer != null && mVideoPlayer.isPlaying());
    }

    // ================================================================================= //
    //                                    CALLBACKS
    // ================================================================================= //

    /**
     * Set current channel stream url
     *
     * @param url
     */
    private void setChannelStreamInfo(String url, String quality) {
        // These stored values feed the broken-channel report.
        mChannelInfoStream = url;
        mChannelInfoQuality = quality;

        try {
            Log.d("Set stream: " + quality);
            // The preference is saved as true only for "high", ignoring case; "low" or any other
            // value saves false. Errors from the settings are logged.
            API.getInstance().getSetting().setCurrentQuality(quality.equalsIgnoreCase("high"));
        } catch (Exception e) {
            Log.d("setCurrentQuality: " + e.getMessage());
        }
    }

    /**
     * @param timeout is value in seconds
     */
    private void startWatchTimeoutTimer(long timeout) {
        // The timeout is in seconds, so 30 posts the task after 30000 ms; any earlier timer is
        // cancelled first.
        stopWatchTimeoutTimer();
        Log.d("VideoHelper: startWatchTimeoutTimer => " + timeout);
        mWatchTimeoutHandler.postDelayed(mWatchTimeoutTask, 1000 * timeout);
    }

    private void stopWatchTimeoutTimer() {
        mWatchTimeoutHandler.removeCallbacks(mWatchTimeoutTask);
    }

    /**
     * The dialog cannot be dismissed by the back key, so the user must choose. Retry sends the
     * request again for mChannelId, and close suspends, leaves fullscreen and shows the info
     * panel.
     */
    public void showErrorNoChannelInfoDialog() {
        Log.d("VideoHelper: showErrorNoChannelInfoDialog()");

        try {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.api_error_nochannelinfo_title)
                    .setMessage(R.string.api_error_nochannelinfo_message)
                    .setPositiveButton(R.string.buttons_retry,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    sendChannelInfoRequest(mChannelId);
                                }
                            }
                    )
                    .setNegativeButton(R.string.buttons_close,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    mVideoPlayer.baseSuspend();
                                    mActivity.hidePlayer();
                                    showPlayerInfo(true);
                                }
                            }
                    )
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
            Log.d("showErrorNoChannelInfoDialog(): " + e.getMessage());
        }
    }

    private void showLocalChannelDialog(String message) {
        Log.d("VideoHelper: showLocalChannelDialog()");

        // A server-supplied message replaces the default text when it is non-empty.
        String dialogMessage = mContext.getString(R.string.videoplayer_localchannel_dialog_message);
        if (message != null && message.length() > 0) {
            dialogMessage = message;
        }

        try {
            mLocalChannelDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.videoplayer_localchannel_dialog_title)
                    .setMessage(dialogMessage)
                    .setNegativeButton(R.string.buttons_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Cancel only removes the pending start, so the local channel
                                    // never plays.
                                    mLocalChannelTimeoutHandler.removeCallbacks(mLocalChannelTask);
                                }
                            }
                    )
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
            Log.d("showLocalChannelDialog(): " + e.getMessage());
        }
    }

    private void showAdultDialog() {
        Log.d("VideoHelper: showAdultDialog()");

        try {
            // Stored in the same field as the local dialog, so a pending mLocalChannelTask would
            // dismiss this dialog as well.
            mLocalChannelDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.videoplayer_adult_dialog_title)
                    .setMessage(R.string.videoplayer_adult_dialog_message)
                    .setPositiveButton(R.string.buttons_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing mChannelId makes start see a switch. For example, channel
                            // 12 becomes -1, then start(12) takes the AdsHelper.showOrPlay path.
                            mIsAdultConfirmed = true;
                            int channelId = mChannelId;
                            mChannelId = -1;
                            start(channelId);
                        }
                    })
                    .setNegativeButton(R.string.buttons_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining runs the same teardown as a stream error: stop, leave
                            // fullscreen, clear the source, show info, hide ads.
                            if (mVideoPlayer != null) {
                                mVideoPlayer.stopPlayback();
                            }
                            if (getState() == STATE_FULLSCREEN) {
                                mActivity.hidePlayer();
                            }

                            mVideoPlayer.clearVideoSource();
                            showPlayerInfo(true);
                            getAdsHelper().hide();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
            Log.d("showAdultDialog(): " + e.getMessage());
        }
    }

    private void showStreamErrorDialog(final String message) {
        if (message == null || message.length() <= 0) {
            return;
        }

        // Suppress the first error for the channel stored as the channel to play
        if (mErrorDialogCanCancel && mChannelId > 0
                && mChannelId == API.getInstance().getSetting().getChannelPlay()) {
            Log.d("Disabled: showStreamErrorDialog()");
            mErrorDialogCanCancel = false;
            mVideoPlayer.clearVideoSource();
            showPlayerInfo(true);
        } else {
            Log.d("VideoHelper: showStreamErrorDialog()");
            try {
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.widget_videoview_error_title)
                        .setMessage(message)
                        .setNegativeButton(R.string.buttons_ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (mVideoPlayer != null) {
                                            mVideoPlayer.stopPlayback();
                                        }
                                        if (getState() == STATE_FULLSCREEN) {
                                            mActivity.hidePlayer();
                                        }

                                        mVideoPlayer.clearVideoSource();
                                        showPlayerInfo(true);
                                        getAdsHelper().hide();
                                    }
                                }
                        )
                        .setCancelable(false)
                        .show();
            } catch (Exception e) {
                Log.d("showStreamErrorDialog(): " + e.getMessage());
            }
        }
    }

    /**
     * Yes plays the low stream directly, skipping playChannel's gates; no opens the subscriptions
     * screen.
     */
    private void showFreeSdDialog() {
        Log.d("VideoHelper: showFreeSdDialog()");

        try {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.videoplayer_freesdmode_dialog_title)
                    .setMessage(R.string.videoplayer_freesdmode_dialog_message)
                    .setPositiveButton(R.string.buttons_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {

                                    ChannelStream streamLow = mChannelInfo.getStreamLow();
                                    String url = mChannelInfo.getStreamLow().getUrl();
                                    // When the low URL is missing, a toast is shown and nothing
                                    // plays.
                                    if (url == null) {
                                        showToast(mContext.getString(R.string.videoplayer_streamlow_notfound));
                                    } else if (url != null) {
                                        // On screens that are not big, the activity's player must
                                        // be shown before playback.
                                        if (!ScreenHelper.isBig()) {
                                            mActivity.showPlayer();
                                        }
                                        showPlayerInfo(false);
                                        setChannelStreamInfo(url, "low");
                                        // Stream index 0, which mStreamChangeListener treats as
                                        // low.
                                        mVideoController.setStream(0);
                                        mVideoPlayer.setVideoURI(Uri.parse(url));
                                        mVideoPlayer.start();
                                        if (streamLow != null) {
                                            // The watch timer here uses the low stream's own
                                            // timeout, not the channel info's timeout.
                                            long watchTimeout = streamLow.getWatchTimeout();
                                            if (watchTimeout > 0) {
                                                startWatchTimeoutTimer(watchTimeout);
                                            }
                                        }
                                    }
                                }
                            }
                    )
                    .setNegativeButton(R.string.buttons_no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    mActivity.startActivity(new Intent(mContext, SubscriptionsActivity.class));
                                }
                            }
                    )
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
            Log.d("showFreeSdDialog(): " + e.getMessage());
        }
    }

    /**
     * Show Parental Control Dialog
     */
    private void showParentalControlDialog() {
        Log.d("VideoHelper: showParentalControlDialog");

        try {
            // Information only: OK closes it with no further action, and start has already stopped
            // playback.
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.activity_preferences_parental_control)
                    .setMessage(R.string.parental_control_restricted)
                    .setPositiveButton(R.string.buttons_ok, null)
                    .show();
        } catch (Exception e) {
            Log.d("showParentalControlDialog: " + e.getMessage());
        }
    }

    public boolean isPlayerHidden() {
        // With no video view, the player counts as hidden.
        boolean isHidden = true;

        if (mVideoPlayer != null) {
            if (mIsRealHidePlayer) {
                isHidden = mVideoPlayer.getVisibility() == View.GONE;
            } else {
                // In shrink mode, hidden means the width equals the View.GONE constant, which
                // playerHide writes.
                ViewGroup.LayoutParams relLayout = mVideoPlayer.getLayoutParams();
                isHidden = relLayout.width == View.GONE;
            }
        }

        return isHidden;
    }

    public void playerHide() {
        if (mVideoPlayer != null) {
            if (mIsRealHidePlayer) {
                mVideoPlayer.setVisibility(View.GONE);
            } else {
                // Shrink mode sets width and height to the View.GONE constant value, removes
                // centering and paints the view black instead of changing its visibility.
                RelativeLayout.LayoutParams relLayout = (RelativeLayout.LayoutParams) mVideoPlayer.getLayoutParams();
                relLayout.width = View.GONE;
                relLayout.height = View.GONE;
                relLayout.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                mVideoPlayer.setLayoutParams(relLayout);
                mVideoPlayer.setBackgroundColor(Color.BLACK);
            }
        }
    }

    public void playerShow() {
        if (mVideoPlayer != null) {
            if (mIsRealHidePlayer) {
                mVideoPlayer.setVisibility(View.VISIBLE);
            } else {
                // Shrink mode copies the parent's width and height, which may be MATCH_PARENT or
                // WRAP_CONTENT, restores centering and clears the background. Nothing happens
                // without a parent.
                RelativeLayout parentView = (RelativeLayout) mVideoPlayer.getParent();
                if (parentView != null) {
                    ViewGroup.LayoutParams params = parentView.getLayoutParams();

                    RelativeLayout.LayoutParams relLayout = (RelativeLayout.LayoutParams) mVideoPlayer.getLayoutParams();
                    relLayout.width = params.width;
                    relLayout.height = params.height;
                    relLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mVideoPlayer.setLayoutParams(relLayout);
                    mVideoPlayer.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * Show VideoPlayer if it was hidden
     */
    private void showPlayerView() {
        // Only GONE is changed to VISIBLE; an INVISIBLE view stays as it is.
        if (mVideoPlayer != null && mVideoPlayer.getVisibility() == View.GONE) {
            mVideoPlayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Broken channel listener: stops playback and reports the broken stream
     */
    private VideoViewExt.OnBrokenChannelListener mBrokenChannelListener = new VideoViewExt.OnBrokenChannelListener() {
        @Override
        public void onBrokenChannel() {
            // Ignored when there is no valid channel info. Otherwise playback is torn down, and a
            // report with id, URL and quality is sent only when a stream URL was recorded.
            if (isValidChannelInfo()) {
                if (mVideoPlayer != null) {
                    mVideoPlayer.stopPlayback();
                }
                if (getState() == STATE_FULLSCREEN) {
                    mActivity.hidePlayer();
                }

                mVideoPlayer.clearVideoSource();
                showPlayerInfo(true);
                getAdsHelper().hide();

                if (mChannelInfoStream != null && mChannelInfoStream.length() > 0) {
                    Toast.makeText(mContext, mContext.getString(R.string.videoplayer_broken_channel_reporting), Toast.LENGTH_SHORT).show();

                    mActivity.getAsyncTaskManager().setupTask(
                            new Task(new BrokenChannelCommand(mChannelInfo.getId(), mChannelInfoStream, mChannelInfoQuality))
                    );
                }
            }
        }
    };

    /**
     * Close Channel Listener
     */
    private VideoViewExt.OnCloseChannelListener mCloseChannelListener = new VideoViewExt.OnCloseChannelListener() {
        @Override
        public void onCloseChannel(boolean tmpHide) {
            // In fullscreen, closing leaves fullscreen and clears the source. Outside fullscreen,
            // tmpHide finishes the activity and otherwise the channel helper's exit dialog opens.
            if (getState() == STATE_FULLSCREEN) {
                mActivity.hidePlayer();
                showPlayerInfo(true);
                getAdsHelper().hide();

                if (mVideoPlayer != null) {
                    mVideoPlayer.clearVideoSource();
                }
            } else {
                if (tmpHide) {
                    mActivity.finish();
                } else if (mActivity.getChannelHelper() != null) {
                    mActivity.getChannelHelper().showExitDialog();
                }
            }
        }

        @Override
        public void onHideChannel(boolean tmpHide) {
            // Suspends, then runs the same teardown as a close in any state, without finishing the
            // activity.
            suspend();

            if (getState() == STATE_FULLSCREEN) {
                mActivity.hidePlayer();
            }
            mVideoPlayer.clearVideoSource();
            showPlayerInfo(true);
            getAdsHelper().hide();
        }
    };

    /**
     * Screen manager listener for handle screen locked
     */
    private ScreenReceiver.ScreenLockListener mScreenLockListener = new ScreenReceiver.ScreenLockListener() {
        @Override
        public void onScreenLockChanged(boolean lock) {
            // Acts only while the player is not hidden, or on any large screen.
            if (getState() != STATE_HIDDEN || ScreenHelper.isLargeScreen()) {
                if (lock) {
                    // On lock, a playing stream is suspended so it can resume later; anything
                    // else, such as a still-loading stream, is stopped.
                    getAdsHelper().hide();
                    if (mVideoPlayer.isPlaying()) {
                        mVideoPlayer.baseSuspend();
                    } else {
                        mVideoPlayer.stopPlayback();
                    }
                } else {
                    // On unlock, playback resumes only when it is stopped, a URI is loaded and the
                    // player is not hidden.
                    if (mVideoPlayer.isPlaying() == false
                            && mVideoPlayer.getVideoURI() != null
                            && getState() != STATE_HIDDEN) {
                        resume();
                    }
                }
            }
        }
    };

    /**
     * Change size listener
     */
    private VideoViewExt.OnChangeSizeListener mChangeSizeListener = new VideoViewExt.OnChangeSizeListener() {
        @Override
        public void onChangeSizeChannel(boolean pMaximize) {
            // Toggles size: in fullscreen it leaves fullscreen, otherwise it shows the player.
            if (getState() == STATE_FULLSCREEN) {
                mActivity.hidePlayer();
                return;
            }

            mActivity.showPlayer();
        }
    };

    /**
     * Method for control stream in MediaController
     */
    private MediaController.OnStreamChangedListener mStreamChangeListener = new MediaController.OnStreamChangedListener() {
        @Override
        public void onStreamChange(int stream) {
            // Index 1 means high and any other value means low. A missing URL flips the controller
            // back to the other index and shows a toast. Otherwise the quality is saved, playback
            // restarts on the new URL, and the watch timer restarts from that stream's timeout; an
            // existing timer keeps running when the new timeout is 0.
            if (isValidChannelInfo()) {
                String quality;
                String url;
                ChannelStream streamInfo;
                if (stream == 1) {
                    quality = "high";
                    url = mChannelInfo.getStreamHigh().getUrl();
                    streamInfo = mChannelInfo.getStreamHigh();

                    if (url == null) {
                        mVideoController.setStream(0);
                        mVideoController.updateStreamToggler();
                        showToast(mContext.getString(R.string.videoplayer_streamhigh_notfound));
                    }
                } else {
                    quality = "low";
                    url = mChannelInfo.getStreamLow().getUrl();
                    streamInfo = mChannelInfo.getStreamLow();

                    if (url == null) {
                        mVideoController.setStream(1);
                        mVideoController.updateStreamToggler();
                        showToast(mContext.getString(R.string.videoplayer_streamlow_notfound));
                    }
                }

                if (url != null) {
                    setChannelStreamInfo(url, quality);
                    mVideoPlayer.stopPlayback();
                    mVideoPlayer.setVideoURI(Uri.parse(url));
                    mVideoPlayer.start();

                    if (streamInfo != null) {
                        long watchTimeout = streamInfo.getWatchTimeout();
                        if (watchTimeout > 0) {
                            startWatchTimeoutTimer(watchTimeout);
                        }
                    }
                }
            }
        }
    };

    /**
     * Plays a local channel once its start timeout has passed
     */
    private Runnable mLocalChannelTask = new Runnable() {
        @Override
        public void run() {
            // The dialog is dismissed if still showing; a dismiss failure is logged so the channel
            // still starts.
            if (mLocalChannelDialog != null && mLocalChannelDialog.isShowing()) {
                try {
                    mLocalChannelDialog.dismiss();
                } catch (Exception e) {
                    Log.d(e.getMessage());
                }
            }

            // The flag must be set before playChannel so its local-channel gate lets this one call
            // through.
            mCanPlayLocal = true;
            playChannel();
        }
    };

    /**
     * @see #startWatchTimeoutTimer(long)
     */
    private Runnable mWatchTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Log.d("VideoHelper: startWatchTimeoutTimer => TIMEOUT");

            // Play show dialog when timer triggers after play
            boolean isPlaying = mVideoPlayer != null && mVideoPlayer.isPlaying();

            stop();
            if (getState() == STATE_FULLSCREEN) {
                mActivity.hidePlayer();
            }

            mVideoPlayer.clearVideoSource();
            showPlayerInfo(true);
            getAdsHelper().hide();

            if (isPlaying) {
                boolean isFreeSD = false;
                // Free-SD mode is checked only for a positive mChannelId found in the channel
                // list.
                if (mChannelId > 0) {
                    Channel channel = CalveZoTV.getChannel(mChannelId);
                    isFreeSD = channel != null && channel.isFreeSdMode();
                }

                // A logged-in user gets the free-SD offer or the subscriptions screen. Otherwise
                // login opens with request code 2, carrying "needFreeSD" with the channel id, or
                // "needSubscription" set to true.
                if (API.getInstance().isLoggedIn()) {
                    if (isFreeSD) {
                        showFreeSdDialog();
                    } else {
                        // Redirect directly to SubscriptionsActivity
                        mActivity.startActivity(new Intent(mContext, SubscriptionsActivity.class));
                    }
                } else {
                    Intent loginIntent = new Intent(mContext, LoginActivity.class);
                    if (isFreeSD) {
                        loginIntent.putExtra("needFreeSD", mChannelId);
                    } else {
                        loginIntent.putExtra("needSubscription", true);
                    }
                    mActivity.startActivityForResult(loginIntent, 2);
                }
            }
        }
    };

    /**
     * Handle video logo clicks
     */
    private View.OnClickListener mVideoLogoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("VideoHelper: VideoLogo click");
            // Tapping the logo on the info panel opens the about screen.
            mActivity.startActivity(new Intent(mContext, AboutActivity.class));
        }
    };

}
