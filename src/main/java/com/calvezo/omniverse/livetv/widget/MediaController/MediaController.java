/*
 * Overlays playback controls for a VideoViewExt in a separate panel window sized and placed over
 * an anchor view, and can swap in a loading overlay over a second anchor. The constructors without
 * attributes build that window through reflection on internal platform classes. setAnchorView and
 * setAnchorLoadingView inflate a layout into this frame, and show and showLoading add the window's
 * decor view to the WindowManager. The two overlays exclude each other, and a Handler message
 * hides the controls after a timeout. Keys, touches, pinches and widgets drive pause and resume,
 * fullscreen, saved volume, stream choice and closing on the player.
 */
package com.calvezo.omniverse.livetv.widget.MediaController;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.util.support.Honeycomb;
import com.calvezo.omniverse.livetv.util.support.SupportScaleGestureDetector;
import com.calvezo.omniverse.livetv.widget.Segmented.SegmentedRadioGroup;
import com.calvezo.omniverse.livetv.widget.VerticalProgressBar;
import com.calvezo.omniverse.livetv.widget.VerticalSeekBar;
import com.calvezo.omniverse.livetv.widget.VideoViewExt;

import java.lang.reflect.Method;

public class MediaController extends FrameLayout
{
    /**
     * Values stored in mStream; the toggler maps its low button to STREAM_LOW and any other
     * checked id to STREAM_HIGH.
     */
    public static final int STREAM_LOW        = 0;
    public static final int STREAM_HIGH       = 1;

    /**
     * Auto-hide delay in milliseconds used by show(); 10000 means the controls fade after 10
     * seconds unless show is called again.
     */
    private static final int sDefaultTimeout  = 10000;
    /**
     * Message code posted to mHandler; handling it calls hide().
     */
    private static final int FADE_OUT         = 1;

    /**
     * mWindow is the floating window, and both decor fields come from its single decor view; they
     * are what gets added to and removed from mWindowManager.
     */
    private WindowManager mWindowManager;
    private Window mWindow;
    private View mDecor;
    private View mDecorLoading;
    private RadioButton mHighStreamButton;
    private RadioButton mLowStreamButton;
    private ImageButton mPauseButton;
    private ImageButton mFullscreenButton;
    private VerticalProgressBar mVolumeLevel;
    private VideoViewExt mPlayer;
    private Context mContext;
    private View mAnchor;
    private View mAnchorLoading;
    private View mRoot;
    private View mControllerView;
    private View mControllerLoadingView;
    /**
     * These flags record whether the controls or the loading overlay are currently added to the
     * window manager, and they gate show, hide, showLoading and hideLoading.
     */
    private boolean mShowing;
    private boolean mShowingLoading = false;
    /**
     * When false, updateStreamToggler disables both stream buttons and hides the toggler.
     */
    private boolean mStreamTogglerEnabled;
    private int mStream;
    private SegmentedRadioGroup mStreamToggler;
    private AlertDialog mLoadingDialog;
    private OnStreamChangedListener mOnStreamChangedListener;

    /**
     * Resource id set by setFullscreenIcon; 0 means no icon is applied, and isFullscreen compares
     * it against two drawables.
     */
    private int mFullscreenButtonDrawable = 0;

    private GestureDetector mGestureDetector;
    private SupportScaleGestureDetector mScaleDetector;

    /**
     * Called by the stream toggler only when the chosen stream differs from the previous one.
     */
    public interface OnStreamChangedListener
    {
        void onStreamChange(int newStream);
    }

    /**
     * Used for layout inflation: it builds the gesture detectors but no floating window, and sets
     * mRoot to this frame so onFinishInflate binds its inflated children.
     */
    public MediaController(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        mRoot = this;
        mContext = context;
        mGestureDetector = new GestureDetector(mContext, mGestureListener);
        mScaleDetector = new SupportScaleGestureDetector(mContext, mScaleListener);
        mStream = STREAM_LOW;
        mStreamTogglerEnabled = true;
    }

    /**
     * useFastForward is not read; the setup matches the single-argument constructor.
     */
    public MediaController(Context context, boolean useFastForward)
    {
        super(context);
        mContext = context;
        initFloatingWindow();

        mStream = STREAM_LOW;
        mStreamTogglerEnabled = true;
    }

    /**
     * Programmatic constructor: it creates the floating window that show() later adds to the
     * window manager.
     */
    public MediaController(Context context)
    {
        super(context);
        mContext = context;
        initFloatingWindow();

        mStream = STREAM_LOW;
        mStreamTogglerEnabled = true;
    }

    @Override
    public void onFinishInflate()
    {
        // mRoot is only non-null here when the attribute constructor ran, so only XML-inflated
        // instances bind their child views at this point.
        if (mRoot != null)
        {
            initControllerView(mRoot);
        }
    }

    /**
     * Builds a bare Window through reflection, first with the internal Policy class's
     * makeNewWindow and, if that class is absent, by constructing PhoneWindow directly. It returns
     * null when the chosen route throws.
     */
    private Window getPolicyWindow(Context context)
    {
        Window window = null;

        try
        {
            Class<?> policyClass = Class.forName("com.android.internal.policy.impl.Policy");
            Object sPolicy = policyClass.newInstance();
            
            // makeNewWindow
            if (sPolicy == null)
            {
                window = null;
            }
            else
            {
                Method policyMakeWindowMethod = policyClass.getMethod("makeNewWindow", Context.class);
                window = (Window)policyMakeWindowMethod.invoke(sPolicy, context);
            }
        }
        catch (ClassNotFoundException e)
        {
            try
            {
                // Android 6+: no Policy, the window class is PhoneWindow
                window = (Window)Class.forName("com.android.internal.policy.PhoneWindow")
                        .getConstructor(Context.class).newInstance(context);
            }
            catch (Exception e2)
            {
                Log.d("getPolicyWindow: " + e2.getMessage());
            }
        }
        catch (Exception e)
        {
            Log.d("getPolicyWindow: " + e.getMessage());
        }

        return window;
    }

    /**
     * This controller becomes the window's content, so whatever layout is placed in this frame
     * appears in the floating window.
     */
    private void initFloatingWindow()
    {
        mGestureDetector = new GestureDetector(mContext, mGestureListener);
        mScaleDetector = new SupportScaleGestureDetector(mContext, mScaleListener);

        // get the window manager
        mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        mWindow = getPolicyWindow(mContext);
        mWindow.setWindowManager(mWindowManager, null, null);
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);

        // set main controller view
        mDecor = mWindow.getDecorView();

        // set loading view
        mDecorLoading = mWindow.getDecorView();

        // The content is this frame itself; setAnchorView and setAnchorLoadingView later fill it
        // with the inflated layouts.
        mWindow.setContentView(this);
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);

        // Volume keys pressed while this window has focus adjust the music stream.
        mWindow.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // These focus settings let this view receive key events for dispatchKeyEvent, and
        // FOCUS_AFTER_DESCENDANTS lets children take focus only when this view does not.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        requestFocus();
    }

    /**
     * Binds the player, refreshes the play/pause icon and applies the saved volume.
     * initVolumeLevel dereferences the player, so the argument must be non-null.
     */
    public void setMediaPlayer(VideoViewExt player)
    {
        mPlayer = player;
        updatePausePlay();

        initVolumeLevel();
    }

    /**
     * Any int is stored unchecked: isHighStream is true only for 1 and isLowStream only for 0.
     */
    public void setStream(int stream)
    {
        mStream = stream;
    }

    public int getStream()
    {
        return mStream;
    }

    public boolean isHighStream()
    {
        return (mStream == STREAM_HIGH);
    }

    public boolean isLowStream()
    {
        return (mStream == STREAM_LOW);
    }

    /**
     * Takes effect on the next updateStreamToggler, which show() calls.
     */
    public void setStreamTogglerEnabled(boolean enabled)
    {
        mStreamTogglerEnabled = enabled;
    }

    /**
     * Puts the already-built controller layout back as this frame's only child. It does nothing
     * until setAnchorView(View) has created that layout.
     */
    private void setAnchorView()
    {
        if (mAnchor == null || mControllerView == null)
        {
            return;
        }

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // Both overlays share this one frame, so whichever layout is currently inside is cleared
        // before the other is added.
        removeAllViews();

        // Removing view from all parents. To avoid IllegalStateException:
        // "The specified child already has a parent."
        try
        {
            ViewGroup parentView = (ViewGroup)mControllerView.getParent();
            if (parentView != null)
            {
                parentView.removeAllViews();
            }
            addView(mControllerView, frameParams);
        }
        catch (Exception e)
        {
            Log.d("setAnchorView", e.getMessage());
        }
    }

    /**
     * Set the view that acts as the anchor for the control view. This can for
     * example be a VideoView, or your Activity's main view.
     *
     * @param view
     *            The view to which to anchor the controller when it is visible.
     */
    public void setAnchorView(View view)
    {
        mAnchor = view;

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        removeAllViews();

        // A fresh controller layout is inflated on every call, replacing the previous one and
        // re-binding its buttons and listeners.
        View v = makeControllerView();

        mControllerView = v;
        try
        {
            ViewGroup parentView = (ViewGroup)mControllerView.getParent();
            if (parentView != null)
            {
                parentView.removeAllViews();
            }
            addView(v, frameParams);
        }
        catch (Exception e)
        {
            Log.d("setAnchorView", e.getMessage());
        }
    }

    /**
     * Loading counterpart of setAnchorView(): it swaps the already-built loading layout into the
     * frame and does nothing until setAnchorLoadingView(View) has run.
     */
    private void setAnchorLoadingView()
    {
        if (mAnchorLoading == null || mControllerLoadingView == null)
        {
            return;
        }

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        removeAllViews();

        try
        {
            ViewGroup parentView = (ViewGroup)mControllerLoadingView.getParent();
            if (parentView != null)
            {
                parentView.removeAllViews();
            }
            addView(mControllerLoadingView, frameParams);
        }
        catch (Exception e)
        {
            Log.d("setAnchorLoadingView", e.getMessage());
        }
    }

    /**
     * Records the anchor that the loading overlay is positioned over and inflates the loading
     * layout into this frame; only showLoading adds it to the screen.
     */
    public void setAnchorLoadingView(View view)
    {
        mAnchorLoading = view;

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        removeAllViews();

        // mRoot now refers to the loading layout, and updatePausePlay only checks that reference
        // for null.
        View v = makeControllerLoadingView();
        
        mControllerLoadingView = v;
        try
        {
            ViewGroup parentView = (ViewGroup)mControllerLoadingView.getParent();
            if (parentView != null)
            {
                parentView.removeAllViews();
            }
            addView(v, frameParams);
        }
        catch (Exception e)
        {
            Log.d("setAnchorLoadingView", e.getMessage());
        }
    }

    /**
     * Create the view that holds the widgets that control playback. Derived
     * classes can override this to create their own.
     *
     * @return The controller view.
     */
    protected View makeControllerView()
    {
        // Inflating with no parent leaves the layout unattached, so setAnchorView can add it with
        // its own MATCH_PARENT parameters.
        mRoot = ((LayoutInflater)mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_media_controller, null);

        initControllerView(mRoot);

        return mRoot;
    }

    /**
     * Unlike makeControllerView, this method binds no buttons, so the loading layout gets no
     * listeners.
     */
    protected View makeControllerLoadingView()
    {
        mRoot = ((LayoutInflater)mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_media_controller_loading, null);

        return mRoot;
    }

    /**
     * Looks up each control by id and skips any that are missing, so a layout may leave controls
     * out. The volume bar starts at the player's saved "volume" preference, or at 50 when no
     * player is set yet.
     */
    private void initControllerView(View v)
    {
        // pause and play button 
        mPauseButton = (ImageButton)v.findViewById(R.id.widget_mediacontroller_pause);
        if (mPauseButton != null)
        {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }
        
        // fullscreen button
        mFullscreenButton = (ImageButton)v.findViewById(R.id.widget_mediacontroller_fullscreen_button);
        if (mFullscreenButton != null)
        {
            mFullscreenButton.setOnClickListener(mFullscreenListener);
        }

        // stream toggler
        mStreamToggler = (SegmentedRadioGroup)v.findViewById(R.id.widget_mediacontroller_stream);
        if (mStreamToggler != null)
        {
            mHighStreamButton = (RadioButton)v.findViewById(R.id.widget_mediacontroller_stream_high);
            mLowStreamButton = (RadioButton)v.findViewById(R.id.widget_mediacontroller_stream_low);
            mStreamToggler.setOnCheckedChangeListener(mStreamChangedListener);
        }

        // volume bar
        mVolumeLevel = (VerticalProgressBar)v.findViewById(R.id.widget_mediacontroller_volumebar);
        if (mVolumeLevel != null)
        {
            // Only the seekable subclass gets the drag listener; a plain progress bar just
            // displays the level.
            if (mVolumeLevel instanceof VerticalSeekBar)
            {
                VerticalSeekBar volume = (VerticalSeekBar)mVolumeLevel;
                volume.setOnSeekBarChangeListener(mVolumeLevelListener);
            }
            
            // A progress of 0 to 100 maps directly to a player volume of 0.0 to 1.0 in the seek
            // listener.
            mVolumeLevel.setMax(100);

            // read saved value
            int currentVolume = 50;
            if (mPlayer != null)
            {
                currentVolume = mPlayer.getVideoSharedPreferences().getInt("volume", 50);
            }
            mVolumeLevel.setProgress(currentVolume);
        }
    }
    
    /**
     * Each click resets the auto-hide timer before toggling playback.
     */
    private View.OnClickListener mPauseListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            show();
            doPauseResume();
        }
    };

    private View.OnClickListener mFullscreenListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            show();
            doFullscreen();
        }
    };
    
    /**
     * Show the controller on screen. It will go away
     * automatically after 10 seconds of inactivity.
     */
    public void show()
    {
        show(sDefaultTimeout);
    }
    
    /**
     * Show the controller on screen. It will go away
     * automatically after 'timeout' milliseconds of inactivity.
     *
     * @param timeout
     *            The timeout in milliseconds. Use 0 to show
     *            the controller until hide() is called.
     */
    public void show(int timeout)
    {
        // While the loading overlay is up the controls are not shown, so the two windows never
        // stack.
        if (mShowingLoading)
        {
            return;
        }
        
        // The window is added only on the first show; later calls only refresh the widgets and the
        // timer.
        if (!mShowing && mAnchor != null)
        {
            // add view
            setAnchorView();
            
            if (mPauseButton != null)
            {
                mPauseButton.requestFocus();
            }
            
            // check position
            int []anchorpos = new int[2];
            mAnchor.getLocationOnScreen(anchorpos);
            
            // create view
            WindowManager.LayoutParams p = new WindowManager.LayoutParams();
            p.gravity = Gravity.TOP | Gravity.LEFT;
            p.width = mAnchor.getWidth();
            p.height = mAnchor.getHeight();
            // p.width equals the anchor width, so for a 1280-wide anchor at x 0 this gives 0 +
            // 1280 - 1280 = 0, and the overlay's top-left corner matches the anchor's.
            p.x = anchorpos[0] + mAnchor.getWidth() - p.width;
            p.y = anchorpos[1] + mAnchor.getHeight() - p.height;
            p.format = PixelFormat.TRANSLUCENT;
            // Panel window with a null token; FLAG_NOT_TOUCH_MODAL lets touches outside the
            // overlay reach the windows behind it.
            p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            p.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            p.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
            p.token = null;
            p.windowAnimations = 0;

            // Anchors narrower than 768 px get buttons at two thirds of their drawable's minimum
            // size, so a 96 px icon becomes 64 px.
            if (mAnchor.getWidth() < 768)
            {
                scaleDrawables(true);
            }
            else
            {
                scaleDrawables(false);
            }

            try
            {
                // Adding an already-added decor throws; the catch only logs, so mShowing is still
                // set to true.
                mWindowManager.addView(mDecor, p);
            }
            catch (Exception e)
            {
                Log.w("MediaController", "already added");
            }

            Log.d("MediaController: show");

            mShowing = true;
        }

        updatePausePlay();
        updateStreamToggler();
        updateFullscreenButton();

        // (re)schedule the auto-hide, even if the controller was already showing
        Message msg = mHandler.obtainMessage(FADE_OUT);
        // A timeout of zero queues no fade, and any fade that is already queued is left in place.
        if (timeout != 0)
        {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * Applies the icon set through setFullscreenIcon; an id of 0 or below leaves the current
     * image.
     */
    private void updateFullscreenButton()
    {
        if (mFullscreenButtonDrawable > 0 && mFullscreenButton != null)
        {
            mFullscreenButton.setImageResource(mFullscreenButtonDrawable);
        }
    }

    /**
     * Syncs the radio buttons with mStream and the enabled flag. setChecked can fire
     * mStreamChangedListener, which does nothing when the stream is unchanged.
     */
    public void updateStreamToggler()
    {
        if (mHighStreamButton == null || mLowStreamButton == null)
        {
            return;
        }

        mLowStreamButton.setEnabled(mStreamTogglerEnabled);
        mHighStreamButton.setEnabled(mStreamTogglerEnabled);

        if (mStreamTogglerEnabled)
        {
            mStreamToggler.setVisibility(View.VISIBLE);
        }
        else
        {
            mStreamToggler.setVisibility(View.GONE);
        }

        if (isHighStream())
        {
            mHighStreamButton.setChecked(true);
        }
        else
        {
            mLowStreamButton.setChecked(true);
        }
    }

    private void scaleDrawables(boolean small)
    {
        scaleDrawable(mPauseButton, small);
        scaleDrawable(mFullscreenButton, small);
    }

    /**
     * The small size is two thirds of the drawable's minimum width and height in integer pixels,
     * so 90x60 becomes 60x40; otherwise the button wraps its content. It requires a non-null view
     * that has a drawable.
     */
    private void scaleDrawable(ImageView view, boolean small)
    {
        ViewGroup.LayoutParams lp = view.getLayoutParams();

        if (small)
        {
            lp.width = view.getDrawable().getMinimumWidth() * 2 / 3;
            lp.height = view.getDrawable().getMinimumHeight() * 2 / 3;
        }
        else
        {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        view.setLayoutParams(lp);
    }

    /**
     * Bound to the looper of the thread that builds this controller; it turns FADE_OUT messages
     * from show() into hide() calls.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case FADE_OUT:
                    hide();
                    break;
            }
        }
    };

    public boolean isShowing()
    {
        return mShowing;
    }

    public boolean isShowingLoading()
    {
        return mShowingLoading;
    }

    /**
     * Removes the controls window. If the fullscreen icon is active, the anchor's status bar is
     * hidden again afterward.
     */
    public void hide()
    {
        if (mAnchor == null || !mShowing)
        {
            return;
        }

        try
        {
            mWindowManager.removeView(mDecor);
        }
        catch (Exception e)
        {
            Log.w("MediaController", "already removed");
        }

        Log.d("MediaController: hide");

        mShowing = false;

        // Fullscreen state is inferred from the icon resource, not queried from the player.
        if (isFullscreen())
        {
            Honeycomb.hideStatusBar(mAnchor);
        }
    }

    /**
     * Removing and re-adding the window recomputes its position, size and button scale from the
     * anchor's current geometry.
     */
    public void reshow()
    {
        if (mShowing)
        {
            hide();
            // show() here restores the default 10-second timeout, whatever timeout was used
            // before.
            show();
        }
        
        if (mShowingLoading)
        {
            hideLoading();
            showLoading();
        }
    }

    /**
     * The loading overlay replaces the controls: it hides them first, and is then added at most
     * once until hideLoading clears the flag.
     */
    public void showLoading()
    {
        if (mShowing)
        {
            hide();
        }

        if (mShowingLoading || mAnchorLoading == null)
        {
            return;
        }

        setAnchorLoadingView();

        // check position
        int []anchorpos = new int[2];
        mAnchorLoading.getLocationOnScreen(anchorpos);

        // create view
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.gravity = Gravity.TOP | Gravity.LEFT;
        p.width = mAnchorLoading.getWidth();
        p.height = mAnchorLoading.getHeight();
        p.x = anchorpos[0] + mAnchorLoading.getWidth() - p.width;
        p.y = anchorpos[1] + mAnchorLoading.getHeight() - p.height;
        p.format = PixelFormat.TRANSLUCENT;
        p.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        p.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        p.flags |= WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        p.token = null;
        p.windowAnimations = 0;
        // The pause button goes back to wrap-content size in case an earlier show shrank it.
        scaleDrawable(mPauseButton, false);

        try
        {
            // mDecorLoading is the same window decor whose content has just been swapped to the
            // loading layout.
            mWindowManager.addView(mDecorLoading, p);
        }
        catch (Exception e)
        {
            Log.w("MediaController", "already added loading");
        }

        Log.d("MediaController: show loading");

        mShowingLoading = true;
    }

    /**
     * Only removes the loading window. The frame keeps the loading layout until the next show()
     * puts the controller layout back.
     */
    public void hideLoading()
    {
        if (mAnchorLoading == null || !mShowingLoading)
        {
            return;
        }

        try
        {
            mWindowManager.removeView(mDecorLoading);
        }
        catch (Exception e)
        {
            Log.w("MediaController", "already removed loading");
        }

        Log.d("MediaController: hide loading");

        mShowingLoading = false;
    }

    /**
     * Every touch is consumed: pinches go to the scale detector, whose errors are logged and
     * ignored, and taps go to the gesture detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        try
        {
            mScaleDetector.onTouchEvent(event);            
        }
        catch (Exception e)
        {
            Log.d("MediaController", "Error: " + e.getMessage());
        }
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener()
    {
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
        }

        // A single tap that is confirmed as not part of a double tap hides the controls; double
        // taps are consumed with no action.
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            hide();
            return true;
        }
    };

    private SupportScaleGestureDetector.OnScaleGestureListener mScaleListener = new SupportScaleGestureDetector.OnScaleGestureListener()
    {
        @Override
        public boolean onScaleBegin(SupportScaleGestureDetector detector)
        {
            return true;
        }

        @Override
        public boolean onScale(SupportScaleGestureDetector detector)
        {
            return true;
        }

        @Override
        public void onScaleEnd(SupportScaleGestureDetector detector)
        {
            // pinch toggles fullscreen
            if (!isShowingLoading())
            {
                doFullscreen();
            }
        }
    };

    /**
     * Trackball motion shows the controls but returns false, so the event keeps propagating.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev)
    {
        show();
        return false;
    }

    /**
     * Returns true for keys handled here, including the swallowed BACK ACTION_UP. Volume keys and
     * unknown keys return the result of the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean handled = true;

        int keyCode = event.getKeyCode();
        // Only the first ACTION_DOWN counts, not repeats or ACTION_UP, so holding the key toggles
        // playback once.
        final boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        
        if (uniqueDown && (
                (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) ||
                (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) || 
                (keyCode == KeyEvent.KEYCODE_SPACE)))
        {
            Log.d("MediaController: pressed space/pause");
            doPauseResume();
            show();
            if (mPauseButton != null)
            {
                mPauseButton.requestFocus();
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP)
        {
            Log.d("MediaController: stop");
            // checking of isPlaying() because the state may not be in player's one
            if (mPlayer.isPlaying())
            {
                mPlayer.pause();
                updatePausePlay();
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            // don't show the controls for volume adjustment
            handled = super.dispatchKeyEvent(event);
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // handle self
            if (mShowingLoading)
            {
                try
                {
                    mLoadingDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.widget_videoview_loadingcancel_title)
                    .setMessage(R.string.widget_videoview_loadingcancel_message)
                    .setPositiveButton(R.string.buttons_close, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {                        
                            Log.d("MediaController: pressed exit player from loading");

                            hideLoading();
                            sendClose(true);

                            // run delayed stop playback
                            Handler h = new Handler();
                            Runnable r = new Runnable()
                            {
                                public void run()
                                {
                                    if (mPlayer != null)
                                    {
                                        mPlayer.stopPlayback();
                                    }
                                }
                            };
                            h.postDelayed(r, 100);
                        }
                    })
                    .setNegativeButton(R.string.buttons_wait, null)
                    .setCancelable(false)
                    .show();
                }
                catch (Exception e)
                {
                    Log.d("MediaController", "dispatchKeyEvent() loading: " + e.getMessage());
                }
            }
            else
            {
                Log.d("MediaController: pressed exit from player");
                hide();
                sendClose();
            }
        }
        else if (keyCode != KeyEvent.KEYCODE_BACK)
        {
            Log.d("MediaController: unknown button pressed");
            show();
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    /**
     * Returns the last close-confirmation dialog built for BACK during loading, or null if none
     * has been built.
     */
    public AlertDialog getLoadingDialog()
    {
        return mLoadingDialog;
    }

    /**
     * Must be set before show() for the button to use it; it also decides what isFullscreen
     * returns.
     */
    public void setFullscreenIcon(int res)
    {
        mFullscreenButtonDrawable = res;
    }

    private void sendClose()
    {
        sendClose(false);
    }
    
    /**
     * fromDialog is true only when the close comes from the loading-cancel dialog; with no player
     * or no listener nothing happens.
     */
    private void sendClose(boolean fromDialog)
    {
        if (mPlayer == null)
        {
            return;
        }

        VideoViewExt.OnCloseChannelListener closeListener = mPlayer.getOnCloseChannelListener();
        if (closeListener != null)
        {
            closeListener.onCloseChannel(fromDialog);
        }
    }

    /**
     * Reads the player's state directly and chooses the icon that matches it: a pause icon while
     * playing, a play icon otherwise.
     */
    private void updatePausePlay()
    {
        if (mRoot == null || mPauseButton == null)
        {
            return;
        }

        if (mPlayer.isPlaying())
        {
            mPauseButton.setImageResource(R.drawable.widget_mediacontroller_pause);
        }
        else
        {
            mPauseButton.setImageResource(R.drawable.widget_mediacontroller_play);
        }
    }

    /**
     * The stored percent becomes a fraction applied to both channels, so 50 becomes 0.5; a
     * negative stored value is not applied.
     */
    private void initVolumeLevel()
    {
        int currentVolume = mPlayer.getVideoSharedPreferences().getInt("volume", 50);

        float volume = ((float) currentVolume) / 100;
        if (volume >= 0)
        {
            mPlayer.setVolume(volume, volume);
        }        
    }

    private VerticalSeekBar.OnSeekBarChangeListener mVolumeLevelListener = new VerticalSeekBar.OnSeekBarChangeListener()
    {
        public void onStartTrackingTouch(VerticalSeekBar bar)
        {
            // A one-hour timeout keeps the controls up during a drag; onStopTrackingTouch then
            // restores the 10-second default.
            show(3600000);
        }

        public void onProgressChanged(VerticalSeekBar bar, int progress, boolean fromuser)
        {
            if (!fromuser)
            {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            // change volume value
            float volume = ((float) progress) / 100.0f;

            if (mPlayer != null)
            {
                // write data
                SharedPreferences settings = mPlayer.getVideoSharedPreferences();
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("volume", progress);
                editor.commit();

                mPlayer.setVolume(volume, volume);
            }
        }

        public void onStopTrackingTouch(VerticalSeekBar bar)
        {
            show();
        }
    };

    /**
     * Maps the checked id to a stream. The listener fires and the controls re-show only when the
     * stream actually changed, so setChecked inside show() does not loop.
     */
    private RadioGroup.OnCheckedChangeListener mStreamChangedListener = new RadioGroup.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId)
        {
            // dispatch to current handler
            if ( group == mStreamToggler )
            {
                int oldStream = getStream();
                if ( checkedId == R.id.widget_mediacontroller_stream_low )
                {
                    setStream(STREAM_LOW);
                }
                else
                {
                    setStream(STREAM_HIGH);
                }

                int newStream = getStream();
                if (oldStream != newStream)
                {
                    // fire listener
                    if (mOnStreamChangedListener != null)
                    {
                        mOnStreamChangedListener.onStreamChange(getStream());
                    }
                    
                    // reshow on stream change
                    if (mAnchor != null)
                    {
                        show();
                    }
                }
            }
        }
    };

    /**
     * A playing player is suspended, a stopped one that canPlay is started, and otherwise it is
     * resumed; the icon is then refreshed. This requires a non-null player.
     */
    private void doPauseResume()
    {
        if (mPlayer.isPlaying())
        {
            mPlayer.baseSuspend();
        }
        else if (mPlayer.canPlay())
        {
            mPlayer.start();
        }
        else
        {
            mPlayer.baseResume();
        }
        updatePausePlay();
    }

    /**
     * The fullscreen button and the pinch gesture both route here; each call passes true to
     * changeSize.
     */
    private void doFullscreen()
    {
        Log.d("MediaController: doFullscreen");
        
        if (mPlayer != null)
        {
            mPlayer.changeSize(true);
        }
    }

    /**
     * True only when the icon set through setFullscreenIcon is one of the two fullscreen-off or
     * fullscreen-return drawables.
     */
    public boolean isFullscreen()
    {
        return mFullscreenButtonDrawable == R.drawable.widget_mediacontroller_fullscreen_off_background ||
                mFullscreenButtonDrawable == R.drawable.widget_mediacontroller_fullscreen_return_background;
    }

    /**
     * Holds a single listener: a new call replaces the previous one, and null removes it.
     */
    public void setOnStreamChangedListener(OnStreamChangedListener l)
    {
        mOnStreamChangedListener = l;
    }
}
