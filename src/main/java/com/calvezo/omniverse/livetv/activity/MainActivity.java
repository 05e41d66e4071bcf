/*
 * Runs the main screen: a channel list beside or under a video holder, an action bar and a loading
 * screen, and coordinates the channel and video helpers, ads, analytics and network checks across
 * the activity lifecycle. onCreate looks up the views, builds the action bar actions and picks the
 * video state from the screen size. playChannel switches to fullscreen through showPlayer, and the
 * back key reverses that through hidePlayer. Background work runs through an AsyncTaskManager
 * whose finished tasks are posted to one Handler and sent by command name to ChannelHelper or
 * VideoHelper. Results from child activities set pending playback and redirect fields that other
 * code reads through getters and public fields.
 */
package com.calvezo.omniverse.livetv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.comscore.analytics.Census;
import com.calvezo.omniverse.livetv.CalveZoTV;
import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.ScreenHelper;
import com.calvezo.omniverse.livetv.activity.action.AboutAction;
import com.calvezo.omniverse.livetv.activity.action.LoginAction;
import com.calvezo.omniverse.livetv.activity.action.LogoutAction;
import com.calvezo.omniverse.livetv.activity.action.PreferencesAction;
import com.calvezo.omniverse.livetv.activity.action.RecordingsAction;
import com.calvezo.omniverse.livetv.activity.action.SearchAction;
import com.calvezo.omniverse.livetv.activity.action.SeekAction;
import com.calvezo.omniverse.livetv.activity.action.ShareAction;
import com.calvezo.omniverse.livetv.activity.action.SubscriptionsAction;
import com.calvezo.omniverse.livetv.activity.helper.ChannelHelper;
import com.calvezo.omniverse.livetv.activity.helper.VideoHelper;
import com.calvezo.omniverse.livetv.adapter.ChannelsAdapter;
import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.model.Garvevo;
import com.calvezo.omniverse.livetv.api.model.Brightroll;
import com.calvezo.omniverse.livetv.api.model.Channel;
import com.calvezo.omniverse.livetv.api.model.Comscore;
import com.calvezo.omniverse.livetv.api.model.Smartclip;
import com.calvezo.omniverse.livetv.api.model.Yume;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.receiver.LocationReceiver;
import com.calvezo.omniverse.livetv.receiver.WifiStateReceiver;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.AsyncTaskManager;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.OnTaskCompleteListener;
import com.calvezo.omniverse.livetv.util.AsyncTaskManager.Task;
import com.calvezo.omniverse.livetv.util.ads.YumeInterface;
import com.calvezo.omniverse.livetv.util.ads.brightrollsdk.Ad;
import com.calvezo.omniverse.livetv.util.easytracking.EasyTracker;
import com.calvezo.omniverse.livetv.util.easytracking.ParameterLoader;
import com.calvezo.omniverse.livetv.util.easytracking.TrackerParameterLoader;
import com.calvezo.omniverse.livetv.util.support.Honeycomb;
import com.calvezo.omniverse.livetv.widget.ActionBar;
import com.yume.android.sdk.YuMeAdParams;

/**
 * Also receives finished tasks from its AsyncTaskManager, because it registers itself as the
 * OnTaskCompleteListener.
 */
public class MainActivity extends Activity implements OnTaskCompleteListener {

    /**
     * Set in init each time an instance is created and read by static callers through getInstance;
     * nothing in this class resets it.
     */
    private static MainActivity mInstance;
    private AsyncTaskManager mAsyncTaskManager;
    private Handler mAsyncHandler;
    private View mRootView;
    private RelativeLayout mActionBarHolder;
    private ActionBar mActionBar;
    public LoginAction mLoginAction;
    public LogoutAction mLogoutAction;
    public AboutAction mAboutAction;
    public SearchAction mSearchAction;
    public SeekAction mSeekAction;
    public SubscriptionsAction mSubscriptionsAction;
    public RecordingsAction mRecordingsAction;
    public ShareAction mShareAction;
    public PreferencesAction mPreferencesAction;
    private LinearLayout mVideoHolder;
    private View mVideoHolderSeparator;
    private LinearLayout mActivityHolder;
    private RelativeLayout mLoadingHolder;
    private VideoHelper mVideoHelper;
    private ChannelHelper mChannelHelper;
    /**
     * Channel id picked in the tv guide, or 0 for none; it is reset to 0 in init and at the start
     * of every onActivityResult.
     */
    private int mPlayAfterTvguide;
    private WifiStateReceiver mWifiReceiver;
    private AlertDialog mWifiDialog;
    /**
     * Records whether the player was playing when the wifi dialog opened, so playback resumes only
     * in that case once the network is back.
     */
    private boolean mPlayAfterWifi;
    /**
     * Static, so the value outlives a single activity instance and is shared by every instance in
     * the process.
     */
    private static boolean mShowLoadingScreen = true;
    /**
     * Static and cleared after the first reload triggered by location, so at most one such reload
     * runs per process.
     */
    private static boolean mUpdateLocationOnStart = true;
    /**
     * Child activities must finish with this code (1), not the platform's RESULT_OK, or the
     * matching branches in onActivityResult are skipped.
     */
    public static final int ACTIVITY_RESULT_OK = 1;
    /**
     * Request codes are compared against requestCode only, so TVGUIDE sharing the value 1 with
     * ACTIVITY_RESULT_OK causes no clash.
     */
    public static final int ACTIVITY_REQUEST_TVGUIDE = 1;
    public static final int ACTIVITY_REQUEST_LOGIN = 2;
    public static final int ACTIVITY_REQUEST_SUBSCRIPTIONS = 3;
    public static final int ACTIVITY_REQUEST_RECORDINGS = 4;
    /**
     * Set only after a successful login returns; a subscription redirect takes priority over a
     * free channel redirect.
     */
    public boolean mRedirectToSubscription = false;
    public int mRedirectToFreeChannel = 0;
    private YumeInterface mYumeInterface;
    /**
     * The pending recording: id 0 with an empty url means there is nothing to play.
     */
    private int mPlayDvrId;
    private String mPlayDvr;

    /**
     * @return current instance
     */
    public static MainActivity getInstance() {
        return mInstance;
    }

    /**
     * Return current context
     *
     * @return context
     */
    public Context getContext() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MainActivity: onCreate()");
        setContentView(R.layout.activity_main);
        init();
    }

    /**
     * Async task manager
     *
     * @return
     */
    public AsyncTaskManager getAsyncTaskManager() {
        // Created lazily so a task retained by onRetainNonConfigurationInstance is handed back
        // through getLastNonConfigurationInstance when the activity is rebuilt. Never returns
        // null, so callers' null checks always pass.
        if (mAsyncTaskManager == null) {
            mAsyncTaskManager = new AsyncTaskManager(this, this);
            mAsyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        }
        return mAsyncTaskManager;
    }

    /**
     * Async task handler
     *
     * @return
     */
    public Handler getAsyncHandler() {
        // The Handler binds to the looper of the thread that makes the first call. Every delayed
        // job in this class, from task dispatch to the refresh timer, goes through this one
        // instance, which lets onDestroy drop them all with one call.
        if (mAsyncHandler == null) {
            mAsyncHandler = new Handler();
        }
        return mAsyncHandler;
    }

    /**
     * Set screen wake lock.
     * Keep the screen on or allow it to turn off
     *
     * @param on
     */
    public void setScreenWaitLock(boolean on) {
        // FLAG_KEEP_SCREEN_ON holds the screen on only while this window is visible; clearing it
        // lets the normal timeout apply again.
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Set dialog cancelable property
     *
     * @param cancelable
     */
    public void setAsyncDialogCancelable(boolean cancelable) {
        // The manager always exists, but its progress dialog may be null when no task is showing
        // one, so the dialog is checked separately.
        if (getAsyncTaskManager() != null) {
            ProgressDialog dialog = getAsyncTaskManager().getDialog();
            if (dialog != null) {
                dialog.setCancelable(cancelable);
            }
        }
    }

    /**
     * Set dialog cancel listener
     *
     * @param listener
     */
    public void setAsyncDialogOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (getAsyncTaskManager() != null) {
            ProgressDialog dialog = getAsyncTaskManager().getDialog();
            if (dialog != null) {
                dialog.setOnCancelListener(listener);
            }
        }
    }

    /**
     * Show loading screen on start
     *
     * @return
     */
    public boolean isShowLoadingScreen() {
        // Reads the static flag, so the answer is the same for every instance.
        return mShowLoadingScreen;
    }

    /**
     * Show loading screen on start
     *
     * @param show
     */
    public void setShowLoadingScreen(boolean show) {
        // Takes effect on screen only when updateLoadingState is next called.
        mShowLoadingScreen = show;
    }

    /**
     * Initialize main view
     */
    private void init() {
        Log.d("MainActivity: init");
        // Must be set before initView, because initActionBar passes MainActivity.getInstance() to
        // LogoutAction.
        mInstance = this;

        // init tvguide/login callback
        setPlayAfterTvguide(0);
        // Both pending-playback slots start empty: channel 0 and recording id 0 with an empty url.
        setPlayDvr(0, "");
        mPlayAfterWifi = false;

        // Runs before the helper setup because loadConfigurationState below uses mActionBar and
        // the video holder views assigned here.
        initView(); // get all nested elements
        // May be null; every later use of the receiver checks for that first.
        mWifiReceiver = CalveZoTV.getInstance().getWifiStateReceiver();

        // Both helpers are created here so later lifecycle callbacks find them ready; the lazy
        // getters make call order irrelevant.
        getVideoHelper(); // init VideoHelper
        getChannelHelper(); // init ChannelHelper
        loadConfigurationState(); // update view state

        Log.d("MainActivity: after init");
    }

    /**
     * Google tracker initialization
     */
    public void initGoogleTracker() {
        // The guard skips the setup once the tracker is active; onStart then records activity
        // starts on its own.
        if (!isGoogleTrackerActive()) {
            Log.d("GoogleTracker: init");

            // init google tracker with tracker parameter loader
            ParameterLoader parameterFetcher = new TrackerParameterLoader(this);
            EasyTracker.getTracker().setContext(this, parameterFetcher);
            EasyTracker.getTracker().trackActivityStart(this);
        }
    }

    /**
     * ComScore initialization
     */
    public void initComscore() {
        // A null configuration only logs. Any exception from the Census start is caught and logged
        // so it cannot stop the activity.
        Comscore comscore = API.getInstance().getComscore();

        if (comscore == null) {
            Log.d("ComScore configuration not found!");
        } else {
            Log.d("ComScore init: " + comscore.toString());
            try {
                Census.getInstance().notifyStart(getApplicationContext(), comscore.getC2(), comscore.getSecretCode());
            } catch (Exception e) {
                Log.d("ComScore init error: " + e.getMessage());
            }
        }
    }

    /**
     * ADS libraries initialization
     */
    public void initAds() {
        Log.d("ADS: init");

        // Picks exactly one ad source by priority: Yume when its configuration is valid and its
        // SDK starts, else Garvevo, else Smartclip on API 8 or later, else Brightroll. If none
        // qualifies, the ads helper is never initialised.
        boolean yumeResult = false;
        Yume yume = API.getInstance().getYume();
        if (yume.isValidConfiguration()) {
            mYumeInterface = YumeInterface.getInstance();
            mYumeInterface.setHomeView(MainActivity.this);
            YuMeAdParams params = new YuMeAdParams();
            params.adServerUrl = yume.getServer();
            params.domainId = yume.getDomain();
            params.qsParams = yume.getParams();
            yumeResult = mYumeInterface.initYuMeSDK(params);
        }

        if (yumeResult) { // yume initialized
            // Each branch passes its own code to the ads helper's init; the Yume branch also
            // prefetches an ad straight after.
            getVideoHelper().getAdsHelper().init(1);
            mYumeInterface.prefetchAd();
            Log.d("Yume: initialized!");
        } else {
            // first try garvevo ads
            Garvevo garvevo = API.getInstance().getGarvevo();
            if (garvevo.isValidConfiguration()) {
                getVideoHelper().getAdsHelper().init(2);
                Log.d("Garvevo: initialized!");
            } else {
                // next - try smartclip ads
                Smartclip smartclip = API.getInstance().getSmartclip();
                // smartclip only from API level 8
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && smartclip.isValidConfiguration()) {
                    getVideoHelper().getAdsHelper().init(3);
                    Log.d("Smartclip: initialized!");
                } else {
                    // and last - brightroll ads
                    Brightroll brightroll = API.getInstance().getBrightroll();
                    if (brightroll.isValidConfiguration()) {
                        getVideoHelper().getAdsHelper().init(4);
                        Log.d("Brightroll: initialized!");
                    }
                }
            }
        }
    }

    /**
     * @return channels adapter and helper
     */
    public ChannelHelper getChannelHelper() {
        // Lazy creation, so any caller gets the same helper no matter whether init has run yet.
        if (mChannelHelper == null) {
            mChannelHelper = new ChannelHelper();
        }
        return mChannelHelper;
    }

    /**
     * @return player helper
     */
    public VideoHelper getVideoHelper() {
        // Lazy creation, so lifecycle methods and runnables share one VideoHelper instance.
        if (mVideoHelper == null) {
            mVideoHelper = new VideoHelper();
        }
        return mVideoHelper;
    }

    /**
     * Find all UI elements
     */
    private void initView() {
        // The window's root view is kept for the Honeycomb helper, which hides and shows the
        // status bar through it.
        mRootView = findViewById(android.R.id.content).getRootView();
        mActivityHolder = (LinearLayout) findViewById(R.id.activity_main_holder);
        mLoadingHolder = (RelativeLayout) findViewById(R.id.activity_main_loading);
        // Needs both holders assigned just above, since it swaps their visibility.
        updateLoadingState();
        mActionBarHolder = (RelativeLayout) findViewById(R.id.actionbar_holder);
        mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mVideoHolder = (LinearLayout) findViewById(R.id.video_holder);
        mVideoHolderSeparator = findViewById(R.id.video_holder_separator);
        // Must follow the lookup of mActionBar, which it configures.
        initActionBar();
    }

    /**
     * Initialize ActionBar buttons
     */
    private void initActionBar() {
        mActionBar.setHomeLogo((R.drawable.logo));
        // Caps how many actions the bar shows as buttons.
        mActionBar.setMaxActionButtons(3);

        mLoginAction = new LoginAction(getContext(), new Intent(getContext(), LoginActivity.class));
        // Uses getInstance(), so it depends on init setting mInstance first.
        mLogoutAction = new LogoutAction(getContext().getString(R.string.activity_logout), MainActivity.getInstance());
        mAboutAction = new AboutAction(getContext(), new Intent(getContext(), AboutActivity.class));
        mSubscriptionsAction = new SubscriptionsAction(getContext());
        mRecordingsAction = new RecordingsAction(getContext(), new Intent(getContext(), RecordingsActivity.class));
        mShareAction = new ShareAction(getContext());
        mSearchAction = new SearchAction(mActionBar, getContext().getString(R.string.widget_search_hint));
        mSeekAction = new SeekAction(this);

        // Recordings, logout and seek actions are added to the bar but hidden right after, so they
        // start invisible until other code shows them.
        mActionBar.addAction(mSearchAction);
        mActionBar.addAction(mShareAction);
        mActionBar.addAction(mAboutAction);
        mActionBar.addAction(mSubscriptionsAction);

        mActionBar.addAction(mRecordingsAction);
        mActionBar.hideAction(mRecordingsAction);

        mPreferencesAction = new PreferencesAction(getContext(), new Intent(getContext(), PreferencesActivity.class));
        mActionBar.addAction(mPreferencesAction);

        mActionBar.addAction(mLoginAction);
        mActionBar.addAction(mLogoutAction);
        mActionBar.hideAction(mLogoutAction);

        mActionBar.addAction(mSeekAction);
        mActionBar.hideAction(mSeekAction);

        mActionBar.setOnTitleClickListener(mTitleClickListener);
    }

    /**
     * Actionbar helper
     *
     * @return ActionBar widget
     */
    public ActionBar getActionBarHelper() {
        return mActionBar;
    }

    /**
     * Show player on full screen
     */
    public void showPlayer() {
        // Does nothing when already fullscreen, so repeated play requests do not redo the layout.
        if (getVideoHelper().getState() != VideoHelper.STATE_FULLSCREEN) {
            Log.d("MainActivity: showPlayer()");

            // Plain landscape is the fallback below API 9; from Gingerbread on, sensor landscape
            // allows either landscape side.
            int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
            }
            setRequestedOrientation(orientation);
            // Status bar hiding goes through the Honeycomb helper with the stored root view.
            Honeycomb.hideStatusBar(mRootView);

            // set fullscreen state
            getVideoHelper().setState(VideoHelper.STATE_FULLSCREEN);

            // The keyboard is hidden and everything except the video holder is removed, so the
            // player fills the screen.
            mSearchAction.hideKeyboard();
            mActionBarHolder.setVisibility(View.GONE);
            getChannelHelper().setChannelListVisibility(View.GONE);
            getVideoHelper().showPlayerInfo(false);
            mVideoHolderSeparator.setVisibility(View.GONE);
            // Fill-parent params replace the 0.7 weight set by updateViewState; hidePlayer
            // restores the weight through updateViewState.
            mVideoHolder.setVisibility(View.VISIBLE);

            // change layout params for video holder
            mVideoHolder.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        }
    }

    /**
     * Hide player and return to some another state
     */
    public void hidePlayer() {
        // Only acts in fullscreen, so a back press outside fullscreen never reaches this code.
        if (getVideoHelper().getState() == VideoHelper.STATE_FULLSCREEN) {
            Log.d("MainActivity: hidePlayer()");

            // hide player infobar
            getVideoHelper().hideAllControls();

            // restore orientation and status bar
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            // The unspecified orientation lets the system choose again after the forced landscape
            // of showPlayer.
            Honeycomb.showStatusBar(mRootView);

            // On screens that are not large the player is suspended when it leaves fullscreen;
            // large screens keep it running in the embedded holder.
            if (!ScreenHelper.isLargeScreen()) {
                getVideoHelper().suspend();
            }

            // restore view state
            if (ScreenHelper.isBig()) {
                // Same size rule as loadConfigurationState: big screens keep the player visible
                // beside the list, others hide it.
                getVideoHelper().setState(VideoHelper.STATE_VISIBLE);
            } else {
                getVideoHelper().setState(VideoHelper.STATE_HIDDEN);
            }
            mActionBarHolder.setVisibility(View.VISIBLE);
            getChannelHelper().setChannelListVisibility(View.VISIBLE);
            // Rebuilds the title and the video holder layout for the state just set.
            updateViewState();
        }
    }

    /**
     * Play this channel immediately after MainActivity load
     *
     * @return channel id
     */
    public int getPlayAfterTvguide() {
        return mPlayAfterTvguide;
    }

    /**
     * Set play after tvguide channel
     *
     * @param channel
     */
    public void setPlayAfterTvguide(int channel) {
        mPlayAfterTvguide = channel;
    }

    public String getPlayDvr() {
        return mPlayDvr;
    }

    public int getPlayDvrId() {
        return mPlayDvrId;
    }

    /**
     * onActivityResult stores a recording here only when its url is non-empty, so an empty url
     * always means no pending recording.
     */
    public void setPlayDvr(int dvrId, String url) {
        mPlayDvrId = dvrId;
        mPlayDvr = url;
    }

    /**
     * Update view matched by configuration
     */
    private void loadConfigurationState() {
        // Skipped while fullscreen so that a rotation does not undo fullscreen. For example, on a
        // big screen outside fullscreen the state becomes VISIBLE and the holder gets a 0.7
        // weight.
        if (getVideoHelper().getState() != VideoHelper.STATE_FULLSCREEN) {
            // update view state
            if (ScreenHelper.isBig()) {
                getVideoHelper().setState(VideoHelper.STATE_VISIBLE);
            } else {
                getVideoHelper().setState(VideoHelper.STATE_HIDDEN);
            }
            updateViewState();
        }
    }

    /**
     * Show loading screen (listview data not ready)
     */
    public void updateLoadingState() {
        // Each branch acts only when the screen does not match the flag, so repeat calls change
        // nothing. For example, with the flag true and the loading view gone, the main holder is
        // hidden and the loading view shown.
        if (isShowLoadingScreen() && mLoadingHolder.getVisibility() == View.GONE) {
            mActivityHolder.setVisibility(View.GONE);
            mLoadingHolder.setVisibility(View.VISIBLE);
        }

        if (!isShowLoadingScreen() && mActivityHolder.getVisibility() == View.GONE) {
            mLoadingHolder.setVisibility(View.GONE);
            mActivityHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Check visible loading screen
     *
     * @return true if loading screen visible
     */
    public boolean isLoadingScreen() {
        // Returns false before the views are looked up, because the holder is still null then.
        return mLoadingHolder != null && mLoadingHolder.getVisibility() == View.VISIBLE;
    }

    /**
     * Update UI widget visibility
     */
    private void updateViewState() {
        // The title appears only on large screens or in landscape; otherwise it is blanked to save
        // width.
        if (ScreenHelper.isLargeScreen() || ScreenHelper.isLandScape()) {
            mActionBar.setTitle(getString(R.string.app_title));
        } else {
            mActionBar.setTitle("");
        }

        int state = getVideoHelper().getState();
        // Controls are hidden and the separator reset on every update, so only the VISIBLE branch
        // brings the separator back.
        getVideoHelper().hideAllControls();
        mVideoHolderSeparator.setVisibility(View.GONE);

        if (state == VideoHelper.STATE_VISIBLE) {
            // A width of 0 with weight 0.7 gives the holder 0.7 divided by the sum of all weights
            // in its row of the free width.
            mVideoHolder.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.FILL_PARENT, (float) 0.7));
            mVideoHolder.setVisibility(View.VISIBLE);
            mVideoHolderSeparator.setVisibility(View.VISIBLE);
        }

        // In the fullscreen state neither branch runs, so the layout set by showPlayer stays in
        // place.
        if (state == VideoHelper.STATE_HIDDEN) {
            mVideoHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays false for the back key and super is not called then, so the activity is never
        // finished here; leaving goes through the exit dialog.
        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (getVideoHelper().getState() == VideoHelper.STATE_FULLSCREEN) {
                hidePlayer();
                if (!ScreenHelper.isLargeScreen()) {
                    getVideoHelper().getAdsHelper().hide();
                }
            } else {
                getChannelHelper().showExitDialog();
            }
        } else {
            // Menu and search keys are ignored while the loading screen is up. super still handles
            // every key other than back.
            if (mActionBar != null && !isLoadingScreen()) {

                if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                    Log.d("MainActivity: keydown showMenu()");
                    mActionBar.showMenu();
                }

                if (keyCode == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mSearchAction != null) {
                        Log.d("MainActivity: keydown search");
                        if (mSearchAction.isOpened()) {
                            mSearchAction.hideSearchDialog();
                        } else {
                            mActionBar.startAction(mSearchAction);
                        }
                    }
                }
            }
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The running task is handed to the system so that the next instance's getAsyncTaskManager
        // can pick it up.
        EasyTracker.getTracker().trackActivityRetainNonConfigurationInstance();
        return getAsyncTaskManager().retainTask();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The activity is kept on this configuration change, so the view state is worked out again
        // for the new size or orientation.
        loadConfigurationState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("MainActivity: onStart()");
        // Listeners are attached in both onStart and onResume and removed in both onPause and
        // onStop, so they are active only while in the foreground.
        if (mWifiReceiver != null) {
            mWifiReceiver.setWifiListener(mWifiListener);
        }

        Log.d("Start location checker...");
        LocationReceiver.setListener(mLocationListener);
        LocationReceiver.startLocationPoller(getContext());
        // The result is ignored here; the call matters because it opens the wifi dialog when the
        // network is down.
        checkWifi();
        if (isGoogleTrackerActive()) {
            EasyTracker.getTracker().trackActivityStart(this);
        }
        // Task callbacks are allowed again; onPause and onStop turn them off.
        getAsyncTaskManager().setEnabled(true);

        // notify player about activity start
        getAsyncHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The player is told of the start 500 ms later, after this callback has returned.
                getVideoHelper().activityOnStart();
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MainActivity: onResume()");

        // The player is told first, before the listeners are attached again.
        getVideoHelper().activityOnResume();

        if (mWifiReceiver != null) {
            mWifiReceiver.setWifiListener(mWifiListener);
        }
        LocationReceiver.setListener(mLocationListener);
        getAsyncTaskManager().setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("MainActivity: onPause()");

        getVideoHelper().activityOnPause();

        if (mWifiReceiver != null) {
            mWifiReceiver.removeWifiListener(mWifiListener);
        }
        // Clearing the static listener stops location updates from reaching this activity while it
        // is paused.
        LocationReceiver.setListener(null);
        getAsyncTaskManager().setEnabled(false);
    }

    @Override
    protected void onStop() {
        Log.d("MainActivity: onStop()");

        if (mWifiReceiver != null) {
            mWifiReceiver.removeWifiListener(mWifiListener);
        }
        LocationReceiver.setListener(null);

        // The player is stopped and the search keyboard hidden before super.onStop runs.
        getVideoHelper().activityOnStop();
        if (mSearchAction != null) {
            mSearchAction.hideKeyboard();
        }

        super.onStop();
        // The tracker stop is recorded only when tracking is active, to match the start in
        // onStart.
        if (isGoogleTrackerActive()) {
            EasyTracker.getTracker().trackActivityStop(this);
        }

        getAsyncTaskManager().setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        Log.d("MainActivity: onDestroy()");

        // Each teardown step has its own try block so that a failure in one still lets the next
        // step run.
        try {
            if (mYumeInterface != null) {
                mYumeInterface.deInitYuMeSDK();
                mYumeInterface.cleanUp();
                Log.d("Yume destroyed!");
            }
        } catch (Exception e) {
            Log.d("YumeDeInit: " + e.getMessage());
        }

        try {
            // Clears the logged-in user whenever the activity is destroyed.
            API.getInstance().setUser(null);
        } catch (Exception e) {
            Log.d("Logout user on close: " + e.getMessage());
        }

        // A null token removes every pending runnable, including the refresh timer and queued task
        // readers, so none of them runs after destroy.
        getAsyncHandler().removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**
     * Start reload channel list by interval (if player not playing and not working)
     */
    public void setRefreshChannelListInterval() {
        // 1000 * 1800 ms is 1,800,000 ms, which is 30 minutes.
        getAsyncHandler().postDelayed(new Runnable() {
            public void run() {
                tryRefreshChannelList();
            }
        }, 1000 * 1800);
    }

    /**
     * Try reload channel list
     */
    public void tryRefreshChannelList() {
        // The refresh needs a loaded list, an idle player, and an enabled task manager with no
        // task running; otherwise it re-posts itself, so the check repeats every 30 minutes until
        // it passes or onDestroy clears the handler.
        if (getChannelHelper().isChannelListLoaded() && !getVideoHelper().isPlaying() &&
                (getAsyncTaskManager().isEnabled() && !getAsyncTaskManager().isWorking())) {
            getChannelHelper().sendInitRequest(); // start update
        } else {
            setRefreshChannelListInterval(); // try later
        }
    }

    @Override
    public void onTaskComplete(Task task) {
        // Progress dialogs are made cancelable again after each task, whether or not a result
        // arrived.
        setAsyncDialogCancelable(true);

        if (task == null) {
            Log.d("Main onTaskComplete: null");
        } else {
            Log.d("MainActivity: onTaskComplete => " + task.getCommandName());
            // The result is handled 10 ms later from the handler queue, outside the task manager's
            // own callback.
            getAsyncHandler().postDelayed(new TaskReader(task), 10);
        }
    }

    /**
     * Sends a finished task to its handler by command name: Init to ChannelHelper, channel info
     * and broken channel results to VideoHelper, and Logout to ChannelHelper only when not
     * cancelled. Names that match none of these are ignored.
     */
    private class TaskReader implements Runnable {
        private Task mTask;

        public TaskReader(Task task) {
            mTask = task;
        }

        public void run() {
            if (mTask != null) {

                if (mTask.getCommandName().equals("Init")) {
                    getChannelHelper().onInit(mTask);
                }

                if (mTask.getCommandName().equals("ChannelInfo")) {
                    getVideoHelper().onChannelInfo(mTask);
                }

                if (mTask.getCommandName().equals("ChannelInfoDebug")) {
                    getVideoHelper().onChannelInfoDebug(mTask);
                }

                if (mTask.getCommandName().equals("BrokenChannel")) {
                    getVideoHelper().onBrokenChannel(mTask);
                }

                if (mTask.getCommandName().equals("Logout")) {
                    if (!mTask.isCancelled()) {
                        getChannelHelper().onLogout();
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, even a cancelled one, first clears the redirect flags and both
        // pending-playback slots, so stale values never survive a return.
        mRedirectToSubscription = false;
        mRedirectToFreeChannel = 0;

        setPlayAfterTvguide(0);
        setPlayDvr(0, "");

        // receive first activity (tvguide)
        if (requestCode == ACTIVITY_REQUEST_TVGUIDE && resultCode == ACTIVITY_RESULT_OK && data != null) {
            // A missing extra yields 0, which the positive check treats as no channel.
            int channel = data.getIntExtra("channel", 0);
            if (channel > 0) {
                setPlayAfterTvguide(channel); // receive result from tvguide (channel play after show)
            }
        }

        // receive second activity (login)
        if (requestCode == ACTIVITY_REQUEST_LOGIN && resultCode == ACTIVITY_RESULT_OK && data != null) {
            // After a login the login and recordings buttons are refreshed and playback does not
            // restart on its own; a subscription redirect wins over a free channel redirect.
            boolean logged = data.getBooleanExtra("logged", false);
            if (logged) {
                getChannelHelper().updateRecordingsButton();
                getChannelHelper().updateLoginButton();
                getVideoHelper().setPlayAfterPause(false);
                if (data.getBooleanExtra("redirectToSubscription", false)) {
                    mRedirectToSubscription = true;
                } else if (data.getIntExtra("redirectToFreeChannel", 0) > 0) {
                    mRedirectToFreeChannel = data.getIntExtra("redirectToFreeChannel", 0);
                }
                // The channel list is reloaded 1 s later to reflect the new user.
                getAsyncHandler().postDelayed(new Runnable() {
                    public void run() {
                        getChannelHelper().sendInitRequest();
                    }
                }, 1000);
            }
        }

        // receive third activity (subscriptions)
        if (requestCode == ACTIVITY_REQUEST_SUBSCRIPTIONS && resultCode == ACTIVITY_RESULT_OK) {
            // A successful subscriptions result opens the login screen flagged as coming before a
            // subscription; its result comes back through the login branch above.
            Intent i = new Intent(getContext(), LoginActivity.class);
            i.putExtra("beforeSubscription", true);
            startActivityForResult(i, ACTIVITY_REQUEST_LOGIN);
        }

        // receive fourth activity (recordings)
        if (requestCode == ACTIVITY_REQUEST_RECORDINGS && resultCode == ACTIVITY_RESULT_OK && data != null) {
            // The recording is stored only when the url is non-empty; the id defaults to 0 when
            // absent.
            int dvrId = data.getIntExtra("dvrId", 0);
            String dvr = data.getStringExtra("playDvr");
            if (dvr != null && dvr.length() > 0) {
                setPlayDvr(dvrId, dvr);
            }
        }

        // receive fifth activity (ads from brightroll)
        if (requestCode == Ad.REQUEST_CODE_ACTIVITY_COMPLETED) {
            // Runs for any result code; the channel comes from the ads helper, and playback starts
            // 1.5 s later only when that channel id is positive.
            int channelId = getVideoHelper().getAdsHelper().getChannel();
            if (channelId > 0) {
                mAsyncHandler.postDelayed(new ChannelInfoRunnable(channelId), 1500);
            }
        }
    }

    // channel play after brightroll ad activity
    private class ChannelInfoRunnable implements Runnable {
        /**
         * Channel to play once the ad activity has returned.
         */
        private int mChannel;

        public ChannelInfoRunnable(int channel) {
            mChannel = channel;
        }

        public void run() {
            // Unlike playChannel, this path skips the wifi check and channel selection delay and
            // asks for channel info directly.
            if (mChannel > 0) {

                if (mSearchAction != null) {
                    mSearchAction.hideKeyboard();
                }

                if (!ScreenHelper.isBig()) {
                    showPlayer();
                }

                googleSendShowChannel(mChannel);
                getVideoHelper().sendChannelInfoRequest(mChannel);
            }
        }
    }

    /**
     * Start player with specified channel
     *
     * @param channelId
     */
    public void playChannel(int channelId) {
        // Nothing happens when checkWifi fails, because checkWifi has already shown the wifi
        // dialog.
        Log.d("MainActivity: playChannel => " + channelId);

        if (checkWifi()) {

            if (mSearchAction != null) {
                mSearchAction.hideKeyboard();
            }

            if (!ScreenHelper.isBig()) {
                // change view to fullscreen mode
                showPlayer();
            }

            // try start player
            getChannelHelper().setChannelSelectionDelay(channelId);
            // The analytics event goes out before playback starts, whether or not the start
            // succeeds.
            googleSendShowChannel(channelId);
            getVideoHelper().start(channelId);
        }
    }

    /**
     * Plays a recording by url; the analytics event uses the id stored by setPlayDvr rather than
     * this url, so the pending recording should be set first.
     */
    public void playChannel(String url) {
        Log.d("MainActivity: playChannel => " + url);

        if (checkWifi()) {

            if (mSearchAction != null) {
                mSearchAction.hideKeyboard();
            }

            if (!ScreenHelper.isBig()) {
                // change view to fullscreen mode
                showPlayer();
            }

            // try start player
            int dvrId = getPlayDvrId();
            googleSendShowDvr(dvrId);
            getVideoHelper().start(url);
        }
    }

    /**
     * Start tvguide activity
     *
     * @param channelId
     * @param channelTitle
     */
    public void showTvGuide(int channelId, String channelTitle) {
        // The guide receives channel_id and channel_title and returns a chosen channel as the int
        // extra "channel".
        Intent intent = new Intent(getContext(), TvGuideActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("channel_id", channelId);
        bundle.putString("channel_title", channelTitle);
        intent.putExtras(bundle);
        startActivityForResult(intent, ACTIVITY_REQUEST_TVGUIDE);
    }

    /**
     * On reconnect it acts only while the wifi dialog is showing: the dialog is closed, channels
     * are reloaded, and playback resumes when it was playing and the player is fullscreen or
     * visible. On loss it shows the dialog. Exceptions are logged, never thrown.
     */
    private WifiStateReceiver.WifiListener mWifiListener = new WifiStateReceiver.WifiListener() {
        @Override
        public void onWifiStateChanged(boolean networkStatus) {
            Log.d("WifiStateChanged => " + networkStatus);

            try {
                if (networkStatus) {
                    if (mWifiDialog != null && mWifiDialog.isShowing()) {
                        mWifiDialog.dismiss();
                        mWifiDialog = null;

                        getChannelHelper().loadChannelsData();

                        // if player was play (or pause) run it
                        if (mPlayAfterWifi && (getVideoHelper().getState() == VideoHelper.STATE_FULLSCREEN || getVideoHelper().getState() == VideoHelper.STATE_VISIBLE)) {
                            getVideoHelper().resume();
                        }
                    }
                } else {
                    showWifiDialog();
                }
            } catch (Exception e) {
                Log.d("onWifiStateChanged: " + e.getMessage());
            }
        }
    };

    /**
     * Reports true while the channel list is unloaded or no receiver exists; only then is the
     * receiver's status consulted. For example, with the list loaded and status false, the dialog
     * opens and false is returned.
     */
    private boolean checkWifi() {
        boolean networkStatus = true;
        if (getChannelHelper().isChannelListLoaded() && mWifiReceiver != null) {
            networkStatus = mWifiReceiver.getStatus();
            if (!networkStatus) {
                showWifiDialog();
            }
        }
        return networkStatus;
    }

    /**
     * Same recovery as the reconnect path of mWifiListener, but run from the dialog's OK button.
     */
    private void resumeAfterWifiError() {
        getChannelHelper().loadChannelsData();

        // if player was play (or pause) run it again
        if (mPlayAfterWifi && (getVideoHelper().getState() == VideoHelper.STATE_FULLSCREEN || getVideoHelper().getState() == VideoHelper.STATE_VISIBLE)) {
            getVideoHelper().resume();
        }
    }

    /**
     * Show wifi alert dialog
     */
    public void showWifiDialog() {
        // Notes whether the player was playing, stops it, and clears its state only when it was
        // not playing, so a later resume can restart the same stream.
        Log.d("MainActivity: showWifiDialog()");
        mPlayAfterWifi = false;
        if (getVideoHelper().isPlaying()) {
            mPlayAfterWifi = true;
        }
        getVideoHelper().stop();

        // clear state - player ready to new start
        if (!mPlayAfterWifi) {
            getVideoHelper().clearPlayerState();
        }

        // Any earlier dialog is dismissed first, so at most one wifi dialog is open.
        if (mWifiDialog != null) {
            mWifiDialog.dismiss();
            mWifiDialog = null;
        }

        try {
            mWifiDialog = new AlertDialog.Builder(MainActivity.this)
                    .setTitle(R.string.wifi_notconnected_title)
                    .setMessage(R.string.wifi_notconnected_message)
                    .setPositiveButton(R.string.buttons_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The receiver's checker is turned off through its static switch
                            // before the screen tries to recover.
                            WifiStateReceiver.setCheckerEnabled(false);
                            resumeAfterWifiError();
                        }
                    }).setNegativeButton(R.string.buttons_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Cancel ends the activity; the dialog is not cancelable, so one of
                            // the two buttons must be pressed.
                            MainActivity.this.finish();
                        }
                    }).setCancelable(false).show();
        } catch (Exception e) {
            Log.d("showWifiDialog(): " + e.getMessage());
        }
    }

    /**
     * Google tracker active?
     *
     * @return
     */
    public static boolean isGoogleTrackerActive() {
        // Both the API setting and the tracker's own switch must be on.
        return API.getInstance().isGoogleTrackerEnabled() && EasyTracker.getTracker().isEnabled();
    }

    /**
     * Send event to google
     *
     * @param channelId
     */
    public static void googleSendShowChannel(int channelId) {
        // Sends an event only for a known channel with a positive id and a non-empty title. For
        // example, id 12 titled "News" gives the label "News (12)" with value 12.
        Channel channel = CalveZoTV.getChannel(channelId);

        if (channel != null && channel.getId() > 0) {
            String channelTitle = channel.getTitle();
            if (channelTitle != null && channelTitle.length() > 0) {
                try {
                    EasyTracker.getTracker().trackEvent("Channels", "Clicked", channelTitle + " (" + channelId + ")", channelId);
                } catch (Exception e) {
                    Log.d("googleSendShowChannel: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Google analytics event - dvr
     *
     * @param dvrId
     */
    public static void googleSendShowDvr(int dvrId) {
        try {
            // For id 7 the action is "7", the label "Dvr: 7" and the value 7.
            EasyTracker.getTracker().trackEvent("Show dvr", Integer.toString(dvrId), "Dvr: " + dvrId, dvrId);
        } catch (Exception e) {
            Log.d("googleSendShowDvr: " + e.getMessage());
        }
    }

    /**
     * Show context menu in channels list
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The guide item is hidden for channels without a guide; when the channel cannot be found,
        // the item keeps its inflated visibility.
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.channels_context_menu, menu);

        MenuItem openTvGuide = menu.findItem(R.id.menu_context_channels_tvguide);
        if (openTvGuide != null) {
            Channel channel = getContextMenuChannel((ExpandableListView.ExpandableListContextMenuInfo) openTvGuide.getMenuInfo());
            if (channel != null) {
                openTvGuide.setVisible(channel.isHasTvGuide());
            }
        }
    }

    /**
     * Process selected event in channels list context menu
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean result = false;

        // When no channel can be found, no item counts as handled and false is returned.
        Channel channel = getContextMenuChannel((ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo());

        if (channel == null) {
            Log.d("ContextInfo cant get channel object");
        } else {
            if (itemId == R.id.menu_context_channels_play) {
                playChannel(channel.getId());
                result = true;
            } else if (itemId == R.id.menu_context_channels_tvguide) {
                showTvGuide(channel.getId(), channel.getTitle());
                result = true;
            }
        }

        return result;
    }

    /**
     * @param contextInfo
     * @return channel from context menu
     */
    private Channel getContextMenuChannel(ExpandableListView.ExpandableListContextMenuInfo contextInfo) {
        // Only child rows resolve to a channel; group headers, negative positions, a missing
        // adapter or an adapter exception all yield null.
        Channel channel = null;
        if (contextInfo == null) {
            Log.d("ContextInfo is null");
        } else {

            if (ExpandableListView.getPackedPositionType(contextInfo.packedPosition) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                Log.d("ContextInfo position type is not child");
            } else {

                // The packed long from the context info is split into group and child indexes that
                // address the adapter.
                int groupPosition = ExpandableListView.getPackedPositionGroup(contextInfo.packedPosition);
                int childPosition = ExpandableListView.getPackedPositionChild(contextInfo.packedPosition);
                if (groupPosition < 0 || childPosition < 0) {
                    Log.d("ContextInfo cant get group or child position");
                } else {

                    try {
                        ChannelsAdapter adapter = getChannelHelper().getAdapter();

                        if (adapter == null) {
                            Log.d("ContextInfo cant get channels adapter");
                        } else {
                            channel = (Channel) adapter.getChild(groupPosition, childPosition);
                        }
                    } catch (Exception e) {
                        Log.d("ContextInfo error: " + e.getMessage());
                    }
                }
            }
        }
        return channel;
    }

    private LocationReceiver.LocationListener mLocationListener = new LocationReceiver.LocationListener() {
        @Override
        public void onLocationUpdate() {

            // Reloads only when the one-time static flag is still set, the location is valid, the
            // list is loaded, the player is idle and no task is running; the flag is then cleared
            // so later updates are ignored.
            if (MainActivity.mUpdateLocationOnStart && API.getInstance().getLocation().isValid() &&
                    (MainActivity.this.getChannelHelper().isChannelListLoaded() && !MainActivity.this.getVideoHelper().isPlaying() && !MainActivity.this.getAsyncTaskManager().isWorking())) {
                Log.d("Update channel list by new location");

                MainActivity.mUpdateLocationOnStart = false;
                // After 1 s a toast tells the user and the channel list is reloaded.
                MainActivity.this.getAsyncHandler().postDelayed(new Runnable() {
                    public void run() {
                        Toast.makeText(getContext(), getContext().getString(R.string.main_location_reload), Toast.LENGTH_LONG).show();
                        getChannelHelper().sendInitRequest();
                    }
                }, 1000);
            }
        }
    };

    /**
     * Clicking the title opens the about screen, the same target as the about action.
     */
    private View.OnClickListener mTitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // show about activity
            startActivity(new Intent(getContext(), AboutActivity.class));
        }
    };
}
