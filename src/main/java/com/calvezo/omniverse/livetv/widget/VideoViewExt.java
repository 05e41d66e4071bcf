/*
 * Plays one stream URI in a SurfaceView through a MediaPlayer that it creates and owns. Two fields
 * drive it: mCurrentState follows the player, while mTargetState records what callers asked for,
 * so a start() made during preparation is carried out by the prepared listener. openVideo runs
 * only once both setVideoURI and surfaceCreated have supplied their part, releases any previous
 * player and prepares asynchronously. Player callbacks update the video size, the buffering figure
 * and the loading indicator of the attached MediaController, and errors end in a dialog whose
 * buttons call the hide or broken-channel listener.
 */
package com.calvezo.omniverse.livetv.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.api.util.Log;
import com.calvezo.omniverse.livetv.widget.MediaController.MediaController;
import com.calvezo.omniverse.livetv.widget.MediaController.MediaPlayerControl;

/**
 * Video player view on a MediaPlayer, after the platform's VideoView: the media is opened
 * once both the URI and the surface exist and is prepared asynchronously.
 */
public class VideoViewExt extends SurfaceView implements MediaPlayerControl {

    public interface OnBrokenChannelListener {
        void onBrokenChannel();
    }

    public interface OnCloseChannelListener {
        void onCloseChannel(boolean tmpHide);
        void onHideChannel(boolean tmpHide);
    }

    public interface OnChangeSizeListener {
        void onChangeSizeChannel(boolean maximize);
    }

    /**
     * Values of mCurrentState and mTargetState. isInPlaybackState accepts only PREPARED, PLAYING,
     * PAUSED and PLAYBACK_COMPLETED.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private Uri mUri;
    /**
     * 0 means unset, in which case positions come from the player.
     */
    private long mStartTime = 0;
    private int mCurrentState = STATE_IDLE;
    /**
     * Kept by release(false), so reopening the media can still honour an earlier start().
     */
    private int mTargetState = STATE_IDLE;
    private SurfaceHolder mSurfaceHolder;
    private MediaPlayer mMediaPlayer;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mCurrentBufferPercentage;
    private MediaController mMediaController;
    private OnBrokenChannelListener mOnBrokenChannelListener;
    private OnCloseChannelListener mOnCloseChannelListener;
    private OnChangeSizeListener mOnChangeSizeListener;

    public VideoViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        // openVideo needs the surface holder, which only arrives through this callback.
        getHolder().addCallback(mSHCallback);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Starts from the size the layout allows, then shrinks one side to keep the video's aspect
        // ratio. Example: a 1280x720 video in 1000x1000 gives 1280*1000 > 1000*720, so height
        // becomes 1000*720/1280 = 562.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        // Until the size is known both values are 0, and the view takes the default sizes
        // unchanged.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            if (mVideoWidth * height > width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth;
            } else if (mVideoWidth * height < width * mVideoHeight) {
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    public void setVideoURI(Uri uri) {
        mUri = uri;
        // Does nothing until the surface exists; surfaceCreated then opens the stored URI.
        openVideo();
        requestLayout();
        invalidate();
    }

    public Uri getVideoURI() {
        return mUri;
    }

    public void clearVideoSource() {
        // release(true) also clears the target state, and with mUri null a later surfaceCreated
        // opens nothing.
        release(true);
        mUri = null;
    }

    /** Epoch seconds at which the played stream begins (its position 0); -1 keeps the current one. */
    public void setStartTime(long epochSec) {
        if (epochSec >= 0) {
            mStartTime = epochSec;
        }
    }

    public void stopPlayback() {
        release(true);
    }

    private void openVideo() {
        // If either part is missing, the call waits; the path that supplies the other part calls
        // openVideo again.
        if (mUri == null || mSurfaceHolder == null) {
            return;
        }
        // Drops the previous player but keeps mTargetState, so a pending start survives the
        // reopen.
        release(false);
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnPreparedListener(mPreparedListener);
            mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
            mMediaPlayer.setOnCompletionListener(mCompletionListener);
            mMediaPlayer.setOnErrorListener(mErrorListener);
            mMediaPlayer.setOnInfoListener(mInfoListener);
            mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
            mCurrentBufferPercentage = 0;
            mMediaPlayer.setDataSource(getContext(), mUri);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setScreenOnWhilePlaying(true);
            // The volume is stored as 0..100 (default 50) and scaled to MediaPlayer's 0..1 range:
            // 50 becomes 0.5.
            float volume = getVideoSharedPreferences().getInt("volume", 50) / 100f;
            mMediaPlayer.setVolume(volume, volume);
            // Returns at once; mPreparedListener moves the state to PREPARED later.
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
            if (mMediaController != null) {
                mMediaController.showLoading();
            }
        } catch (Exception e) {
            Log.d("VideoViewExt: unable to open " + mUri + ": " + e.getMessage());
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // Failures to open go through the same handler as player errors, so the user sees the
            // same dialog. mMediaPlayer is null here if the constructor itself threw.
            mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    private void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // The state is set to IDLE even when no player existed.
        mCurrentState = STATE_IDLE;
        if (clearTargetState) {
            mTargetState = STATE_IDLE;
        }
        if (mMediaController != null) {
            mMediaController.hideLoading();
        }
    }

    public void setMediaController(MediaController controller) {
        // Hides the old controller's panels before replacing it.
        if (mMediaController != null) {
            hideAllControls();
        }
        mMediaController = controller;
        if (mMediaController != null) {
            // The controller drives this view through MediaPlayerControl and anchors its panel and
            // its loading indicator to it.
            mMediaController.setMediaPlayer(this);
            mMediaController.setAnchorView(this);
            mMediaController.setAnchorLoadingView(this);
        }
    }

    public void hideAllControls() {
        if (mMediaController != null) {
            mMediaController.hide();
            mMediaController.hideLoading();
        }
    }

    public void changeSize(boolean maximize) {
        if (mOnChangeSizeListener != null) {
            mOnChangeSizeListener.onChangeSizeChannel(maximize);
        }
    }

    public void setOnBrokenChannelListener(OnBrokenChannelListener l) {
        mOnBrokenChannelListener = l;
    }

    public void setOnCloseChannelListener(OnCloseChannelListener l) {
        mOnCloseChannelListener = l;
    }

    public OnCloseChannelListener getOnCloseChannelListener() {
        return mOnCloseChannelListener;
    }

    public void setOnChangeSizeListener(OnChangeSizeListener l) {
        mOnChangeSizeListener = l;
    }

    public SharedPreferences getVideoSharedPreferences() {
        return getContext().getSharedPreferences("VideoViewExt", Context.MODE_PRIVATE);
    }

    @Override
    public void setVolume(float left, float right) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(left, right);
        }
    }

    MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // Reads the size from the player, not from the arguments, so the prepared listener can
            // call this with zeros.
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoHeight();
            // A zero dimension leaves the surface size and the layout as they are.
            if (mVideoWidth != 0 && mVideoHeight != 0) {
                getHolder().setFixedSize(mVideoWidth, mVideoHeight);
                requestLayout();
            }
        }
    };

    MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            mCurrentState = STATE_PREPARED;
            // Applies the video size the player knows at preparation.
            mSizeChangedListener.onVideoSizeChanged(mp, 0, 0);
            if (mMediaController != null) {
                mMediaController.hideLoading();
            }
            // Starts only if start() or baseResume asked for playback during preparation;
            // otherwise the player stays PREPARED until start().
            if (mTargetState == STATE_PLAYING) {
                start();
                if (mMediaController != null) {
                    mMediaController.show();
                }
            }
        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mMediaController != null) {
                mMediaController.show(0);
            }
        }
    };

    private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            if (mMediaController != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                mMediaController.showLoading();
            } else if (mMediaController != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                mMediaController.hideLoading();
            }
            // Returning false reports the info as not handled.
            return false;
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
            Log.d("VideoViewExt: error " + framework_err + "," + impl_err);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            hideAllControls();
            // A detached view has no window to show a dialog in. Returning true marks the error
            // handled, so MediaPlayer does not also call the completion listener.
            if (getWindowToken() == null) {
                return true;
            }
            // The progressive-playback error has its own text; every other code gets the generic
            // one.
            int text = framework_err == MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK
                    ? R.string.widget_videoview_error_text_invalid_progressive_playback
                    : R.string.widget_videoview_error_text_unknown;
            Context c = getContext();
            try {
                new AlertDialog.Builder(c)
                        .setTitle(R.string.widget_videoview_error_title)
                        .setMessage(c.getString(text) + "\n\n" + c.getString(R.string.widget_videoview_error_text_suppport))
                        .setPositiveButton(R.string.buttons_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // OK hides the channel and "broken" reports it; either listener
                                // may be null, and then the button only closes the dialog.
                                if (mOnCloseChannelListener != null) {
                                    mOnCloseChannelListener.onHideChannel(false);
                                }
                            }
                        })
                        .setNegativeButton(R.string.buttons_broken, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (mOnBrokenChannelListener != null) {
                                    mOnBrokenChannelListener.onBrokenChannel();
                                }
                            }
                        })
                        .setCancelable(false)
                        .show();
            } catch (Exception e) {
                // Dialog failures are only logged, so the error callback still returns normally.
                Log.d("VideoViewExt: error dialog: " + e.getMessage());
            }
            return true;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
        }
    };

    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
            if (mMediaController == null) {
                return;
            }
            // During preparation a surface change shows the loading indicator again; otherwise the
            // controller's panel is shown again.
            if (mCurrentState == STATE_PREPARING) {
                mMediaController.showLoading();
            } else {
                mMediaController.reshow();
            }
        }

        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            // Opens the media now if a URI was already set.
            openVideo();
        }

        public void surfaceDestroyed(SurfaceHolder holder) {
            // release(true) drops the wish to play. When the surface returns, surfaceCreated
            // prepares the stream again, but it waits for start().
            mSurfaceHolder = null;
            hideAllControls();
            release(true);
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMediaController != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            mMediaController.show();
        }
        // Consumes every touch; only ACTION_DOWN shows the controller.
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        return onTouchEvent(ev);
    }

    public void start() {
        // Outside the playback states only the target is set, and mPreparedListener starts
        // playback once the player is prepared.
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    public void pause() {
        // When nothing is playing, only the target changes.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    /** The platform VideoView's former suspend(): releases the player, keeping the wish to play. */
    public void baseSuspend() {
        release(false);
    }

    /** The platform VideoView's former resume(): opens the media again and plays it. */
    public void baseResume() {
        // The target is set before opening, so mPreparedListener starts playback once the new
        // player is ready.
        mTargetState = STATE_PLAYING;
        openVideo();
    }

    /** True when the player is prepared and start() plays at once. */
    public boolean canPlay() {
        return isInPlaybackState();
    }

    public int getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    public int getCurrentPosition() {
        // With a start time, the position is wall-clock time since the stream began. Example:
        // start 1,000,000 s and now 1,000,060,000 ms gives 60,000 ms. The int result covers about
        // 24.8 days of milliseconds.
        if (mStartTime > 0) {
            return (int) (System.currentTimeMillis() - mStartTime * 1000);
        }
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public void seekTo(int msec) {
        // Seeks made outside the playback states are dropped, not queued.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo(msec);
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    public int getBufferPercentage() {
        // The last percentage the player reported, or 0 while no player exists.
        return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
    }

    public boolean canPause() {
        return true;
    }

    public boolean canSeekBackward() {
        return false;
    }

    public boolean canSeekForward() {
        return false;
    }

    public int getAudioSessionId() {
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }

    private boolean isInPlaybackState() {
        // True only with a live player in PREPARED, PLAYING, PAUSED or PLAYBACK_COMPLETED.
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }
}
