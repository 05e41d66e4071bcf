/*
 * Vertical progress view whose max and progress come from the standard progress attributes. The
 * setters clamp and redraw, and onDraw paints a gray track with a white fill rising from the
 * bottom to a height set by progress over max.
 */
package com.calvezo.omniverse.livetv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.calvezo.omniverse.livetv.R;

/**
 * Progress bar drawn vertically: a track filled from the bottom up to the progress.
 */
public class VerticalProgressBar extends View {

    private int mMax = 100;
    private int mProgress;
    protected final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar);
        mMax = a.getInt(R.styleable.ProgressBar_android_max, mMax);
        mProgress = a.getInt(R.styleable.ProgressBar_android_progress, 0);
        a.recycle();
        mTrackPaint.setColor(Color.GRAY);
        mFillPaint.setColor(Color.WHITE);
    }

    public synchronized int getMax() {
        return mMax;
    }

    public synchronized void setMax(int max) {
        // A negative max becomes 0, and the current progress is clamped again to the new range.
        mMax = Math.max(max, 0);
        setProgress(mProgress, false);
        invalidate();
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    public synchronized void setProgress(int progress) {
        setProgress(progress, false);
    }

    protected synchronized void setProgress(int progress, boolean fromUser) {
        // Clamped to 0..max; when the value is unchanged there is no redraw and no
        // onProgressRefresh call.
        progress = Math.max(0, Math.min(progress, mMax));
        if (progress != mProgress) {
            mProgress = progress;
            invalidate();
            onProgressRefresh(progress, fromUser);
        }
    }

    /**
     * Hook for subclasses, called after each real change of progress.
     */
    protected void onProgressRefresh(int progress, boolean fromUser) {
    }

    /** Top of the filled part, in view coordinates. */
    protected float getFillTop() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // With a content height of 100, max 100 and progress 25, the fill starts 75 below the top
        // padding, covering a quarter of the height. A max of 0 gives no fill.
        return getPaddingTop() + h - (mMax > 0 ? h * (float) mProgress / mMax : 0);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        // The bar is a third of the content width and never narrower than 4 pixels.
        float half = Math.max(2f, (getWidth() - getPaddingLeft() - getPaddingRight()) / 6f);
        float bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(cx - half, getPaddingTop(), cx + half, bottom, mTrackPaint);
        canvas.drawRect(cx - half, getFillTop(), cx + half, bottom, mFillPaint);
    }
}
