/*
 * Draws a horizontal seek bar that spans from a start time to the current time, with a draggable
 * thumb bitmap and two time labels: the start time on the left, and the current or thumb time on
 * the right. All times are Unix seconds. A handler ticks once a second and moves the right end
 * forward, but only while the thumb rests at the bar's right end. Touch input either drags the
 * thumb or jumps it to a tapped point, and the listener is told where it landed. Call create() to
 * start ticking and release() to stop it; thumb-to-time mapping only works after onLayout has
 * sized mProgressBar.
 */
package com.calvezo.omniverse.livetv.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.calvezo.omniverse.livetv.R;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;

/**
 * The Timebar View that display progressBar, time and thumb position.
 */
public class SeekTimebarView extends View {
	
    /**
     * Set in onLayout. Its left and right edges map the time span onto pixels, and a right edge
     * above zero is the sign that layout has happened.
     */
    private final Rect mProgressBar = new Rect();
    /**
     * Extent of the sample label "00:00:00". It reserves side space for the labels and places
     * their centres.
     */
    private final Rect mTimeBounds = new Rect();

	private final Paint mProgressPaint = new Paint();
	private final Paint mTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Bitmap mThumb;
	private TimerHandler mTimerHandler;

    private int mThumbOffset;
	/**
	 * Left edge of the thumb bitmap. Zero means it is not yet placed, so onLayout parks it at the
	 * right end.
	 */
	private int mThumbLeft;
	private int mThumbTop;
	/**
	 * Gap between the finger and the thumb's left edge at press time, kept so the thumb does not
	 * jump under the finger while dragging.
	 */
	private int mThumbPos;
	private boolean mThumbMoving;

    /** time in seconds */
	private long mStartedTime;
	/**
	 * Right end of the bar's time span; mThumbTime is the time under the thumb centre.
	 */
	private long mCurrentTime;
	private long mThumbTime;

    private ThumbListener mListener;

    private int mVerticalPadding;

	public static interface ThumbListener {
		void onThumbStart();

		/**
		 * timeShiftStart is the thumb time, or 0 when the thumb sits at the right end;
		 * timeShiftSeconds is the distance from now as computed by getOffset.
		 */
		void onThumbEnd(long timeShiftStart, long timeShiftSeconds);
	}

	public SeekTimebarView(Context context) {
		super(context);
		init(context);
        mThumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.widget_seektimebar_thumb);
	}

	public SeekTimebarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
        mThumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.widget_seektimebar_thumb);
	}

	public SeekTimebarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
        mThumb = BitmapFactory.decodeResource(getResources(),
                R.drawable.widget_seektimebar_thumb);
	}

	private void init(Context context) {
		mProgressPaint.setColor(Color.WHITE);

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

		mTimePaint.setColor(0xFFCECECE);
		mTimePaint.setTextSize(14 * metrics.density);
		mTimePaint.setTextAlign(Paint.Align.CENTER);
        mTimePaint.getTextBounds("00:00:00", 0, 8, mTimeBounds);
        mThumbOffset = (int) (10 * metrics.density);
        mVerticalPadding = (int) (30 * metrics.density);
		// The handler is only created here; ticks begin when create() calls start().
		mTimerHandler = new TimerHandler(this);
	}

    /**
     * Create or re-create widget. Fill it with default values
     * @param startedTimeUnix - start showing time of slider
     */
	public void create(long startedTimeUnix) {
        if (mTimerHandler != null) {
            // start() clears pending ticks first, so calling create() again does not queue a
            // second tick chain.
            mTimerHandler.start();
        }
        setTime(System.currentTimeMillis() / 1000, startedTimeUnix);
        // Re-parks the thumb at the right end even when the start time did not change, once layout
        // has run.
        if (mProgressBar.right > 0) {
            mThumbLeft = mProgressBar.right - mThumb.getWidth() / 2;
        }
	}

	/**
	 * Release widget: stop all events
	 */
	public void release() {
        if (mTimerHandler != null)
		    mTimerHandler.stop();
	}

	public void setThumbListener(ThumbListener thumbListener) {
		mListener = thumbListener;
	}
	
	public void setBarColor(int color) {
		mProgressPaint.setColor(color);
		update();
	}

	/**
	 * Get the difference between the current time and the time
	 * the thumb position points to, or 0 if the thumb wasn't moved.
	 * @return time in seconds
	 */
	public long getTimeOffset() {
		// A thumb at the right end counts as live and gives an offset of 0.
		long thumbPos = 0;
		if (thumbMoved())
            thumbPos = getThumbTime();
		return getOffset(thumbPos);
	}

	/**
	 * Apply sizes for all items on the widget
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
        // Example: a 30 px thumb and 50 px labels give 10 + 50 = 60 px reserved on each side.
        int padding = mThumb.getWidth() / 3;
        padding += mTimeBounds.width();
        // With height 100 and mThumbOffset 20, the bar sits at y 60 to 64 and the thumb is centred
        // on it.
        int h = (mThumbOffset + height) / 2;
        mThumbTop = h - mThumb.getHeight() / 2 + 1;
        mProgressBar.set(getPaddingLeft() + padding, h, width - padding - getPaddingRight(), h + 4);
        // Only the first layout parks the thumb; later layouts keep wherever the user left it.
        if (mThumbLeft == 0) {
            mThumbLeft = mProgressBar.right - mThumb.getWidth() / 2; // thumb right
        }
		update();
	}

	/**
	 * Draw single widget items such as progressbar, thumb and 2 time items
	 * @param canvas - canvas
	 */
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		canvas.drawRect(mProgressBar, mProgressPaint);
		canvas.drawBitmap(mThumb, mThumbLeft, mThumbTop, null);
		long time = mCurrentTime;
		if (mThumbMoving || thumbMoved()) {
			time = mThumbTime;
		}
        int centerLeft = mTimeBounds.width() / 2 + getPaddingLeft();
        int centerRight = getWidth() - getPaddingRight() - mTimeBounds.width() / 2;
        // The labels sit above the bar, below the label height plus the 10dp offset plus half of
        // the 30dp padding.
        int y = mTimeBounds.height() + mThumbOffset + (mVerticalPadding / 2);
		canvas.drawText(getTime(mStartedTime), centerLeft, y + 1, mTimePaint);
		canvas.drawText(getTime(time), centerRight, y + 1, mTimePaint);
	}

    /**
     * Listen and react on touch events
     * @param event - motion event
     * @return - true if event is consumed
     */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean drawNeeded = true;
        if (action == MotionEvent.ACTION_DOWN) {
            // Refreshing the current time on press makes the scale match now before the thumb time
            // is read.
            if (mStartedTime > 0) {
                mCurrentTime = System.currentTimeMillis() / 1000;
            }
            if (inThumbTouch(x, y)) {
                mThumbMoving = true;
                // Keep the grab point so that ACTION_MOVE can keep the same offset.
                mThumbPos = x - mThumbLeft;
                mThumbTime = getThumbTime();
                if (mListener != null)
                    mListener.onThumbStart();
            } else if (inBarTouch(x, y)) {
                if (mListener != null)
                    mListener.onThumbStart();
                // A tap centres the thumb on the finger, clamps it, and reports both start and end
                // at once.
                mThumbLeft = x - mThumb.getWidth() / 2; // move thumb on the touched place
                clampThumb();
                mThumbTime = getThumbTime();
                invalidate();
                if (mListener != null) {
                    long thumbPos = 0;
                    if (thumbMoved()) {
                        thumbPos = mThumbTime;
                    }
                    mListener.onThumbEnd(thumbPos, getOffset(thumbPos));
                }
                // Returning false on ACTION_DOWN means this view gets no further events of that
                // gesture, so a tap never starts a drag.
                drawNeeded = false;
            } else {
                drawNeeded = false;
            }
        } else if (action == MotionEvent.ACTION_MOVE && mThumbMoving) { // move thumb as a finger moves
            // Subtracting the grab offset moves the thumb with the finger rather than snapping its
            // edge to it.
            mThumbLeft = x - mThumbPos;
            clampThumb();
            mThumbTime = getThumbTime();
            invalidate();
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mThumbMoving) { // move finished
            mThumbMoving = false;
            if (mListener != null) {
                long thumbPos = 0;
                if (thumbMoved()) {
                    // The time is read again from the final thumb position rather than taken from
                    // mThumbTime.
                    thumbPos = getThumbTime();
                }
                mListener.onThumbEnd(thumbPos, getOffset(thumbPos));
            }
        } else {
            drawNeeded = false;
        }
        return drawNeeded;
    }

    /**
     * Get offset between current time and position time that selected by seek slider.
     * @param seekTime - time position when seek slider stay
     * @return time in the seconds
     */
	private long getOffset(long seekTime) {
		long offset = 0L;
		// A seek time of 0 means live, so the offset is 0. Otherwise, with seek 1300 and now 1600,
		// the result is 300.
		if (seekTime != 0) {
            long currentTime = System.currentTimeMillis() / 1000;
            offset = Math.abs(seekTime - currentTime);
		}
		return offset;
	}

    private void update() {
        invalidate();
	}

    private void setTime(long currentTimeUnix) {
        if (mCurrentTime != currentTimeUnix)
            setTime(currentTimeUnix, mStartedTime);
    }

    private void setTime(long currentTimeUnix, long startTimeUnix) {
        if (mCurrentTime != currentTimeUnix || mStartedTime != startTimeUnix) {
            // The thumb returns to the right end only when the start time changes and layout has
            // run.
            if (mProgressBar.right > 0 && mStartedTime != startTimeUnix)
                mThumbLeft = mProgressBar.right - mThumb.getWidth() / 2;
            mCurrentTime = currentTimeUnix;
            mStartedTime = startTimeUnix;
            update();
        }
	}

    private String getTime(long timeUnix) {
		String time;
		// Zero is shown as "00:00:00". Other values use the hour, minute and second of the
		// device's default time zone.
		if (timeUnix == 0) {
			time = "00:00:00";
		} else {
            Date date = new Date(timeUnix * 1000);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);
            int sec = c.get(Calendar.SECOND);
            time = String.format("%02d:%02d:%02d", hour, min, sec);
        }
        return time;
	}

    private boolean inBarTouch(float x, float y) { // check ability to thumb move
		// Only the horizontal span is tested; any y is accepted.
		return (x >= mProgressBar.left && x <= mProgressBar.right);
	}
	
	private boolean inThumbTouch(float x, float y) {
        int width = (mThumbLeft + mThumb.getWidth());
        int height = (mThumbTop + mThumb.getHeight());
		// The hit area is the thumb bitmap widened by mThumbOffset on every side.
		return ((mThumbLeft - mThumbOffset < x && x < width + mThumbOffset) &&
                (mThumbTop - mThumbOffset < y && y < height + mThumbOffset));
	}
	
    private boolean thumbMoved() { // check thumb position moved to any side
        // The thumb counts as unmoved only when its centre lies exactly on the bar's right edge.
        if (mProgressBar.width() == (mThumbLeft + mThumb.getWidth() / 2 - mProgressBar.left))
            return false;
        else
            return true;
    }

	private void clampThumb() {
        int right = mProgressBar.right - mThumb.getWidth() / 2; // thumb right
        int left = mProgressBar.left - mThumb.getWidth() / 2; // thumb left
		// Keeps the thumb centre between the bar's left and right edges.
		mThumbLeft = Math.min(right, Math.max(left, mThumbLeft));
	}

    /**
     * Get time that widget thumb is pointed to
     * @return time value in seconds
     */
	private long getThumbTime() {
        double time = (mCurrentTime - mStartedTime) * 1.0;
        // A zero span returns 0, which callers read as live; this also keeps the division
        // meaningful.
        if (time == 0.0)
            return 0;
        double secondsPerPixel = (time / mProgressBar.width());
        long thumbPosition = mThumbLeft + mThumb.getWidth() / 2 - mProgressBar.left; // thumb center
        // Example: start 1000, current 1600 and a 300 px bar give 2 s per pixel, so a centre 150
        // px in gives 1000 + 300 = 1300.
        long seconds = Double.valueOf(thumbPosition * secondsPerPixel).longValue(); // get time for this position
        seconds = mStartedTime + seconds;
		return seconds;
	}

	/**
	 * Drives the one-second tick. It holds the view only weakly, so a pending message does not
	 * keep the view reachable.
	 */
	static class TimerHandler extends Handler{

        private static final int UPDATE_INTERVAL_MS = 1000;

        private final WeakReference<SeekTimebarView> mTimebar;
        private boolean mEnabled = true;

        public TimerHandler(SeekTimebarView seekTimebar) {
            mTimebar = new WeakReference<SeekTimebarView>(seekTimebar);
        }

        @Override
        public void handleMessage(Message msg) {
            SeekTimebarView timebar = mTimebar.get();
            // Once stop() clears mEnabled or the view has been collected, the chain ends because
            // nothing is rescheduled.
            if (mEnabled && timebar != null) {
                timebar.onTimeTick();
                sendTickQueue();
            }
        }

        private void sendTickQueue() {
            // The value 1000 serves as both the message code and the delay.
            sendEmptyMessageDelayed(UPDATE_INTERVAL_MS, UPDATE_INTERVAL_MS);
        }

        public void start() {
            mEnabled = true;
            removeCallbacksAndMessages(null);
            sendTickQueue();
        }

        public void stop() {
            mEnabled = false;
            removeCallbacksAndMessages(null);
        }

    }

    void onTimeTick(){
        // The span stops growing while a position is chosen, so the thumb's time stays fixed.
        if (!mThumbMoving && !thumbMoved())
            setTime(System.currentTimeMillis() / 1000);
    }
}
