/*
 * Turns the vertical progress bar into a touch control. onTouchEvent wraps each gesture in the
 * listener's start and stop callbacks, and trackTouch maps the finger's height to a progress value
 * that setProgress(…, true) applies. The superclass reports changes through onProgressRefresh,
 * which forwards them to the one listener. onDraw adds a round thumb at the top edge of the fill.
 */
package com.calvezo.omniverse.livetv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Vertical seek bar: touching it sets the progress (bottom = 0, top = max) and notifies the listener.
 */
public class VerticalSeekBar extends VerticalProgressBar {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);
        void onStartTrackingTouch(VerticalSeekBar seekBar);
        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }

    /**
     * May be null; every callback site checks it first.
     */
    private OnSeekBarChangeListener mOnSeekBarChangeListener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        mOnSeekBarChangeListener = l;
    }

    @Override
    protected void onProgressRefresh(int progress, boolean fromUser) {
        if (mOnSeekBarChangeListener != null) {
            mOnSeekBarChangeListener.onProgressChanged(this, progress, fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStartTrackingTouch(this);
                }
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends tracking without moving the progress to where the
                // finger last was.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    trackTouch(event);
                }
                setPressed(false);
                if (mOnSeekBarChangeListener != null) {
                    mOnSeekBarChangeListener.onStopTrackingTouch(this);
                }
                break;
        }
        // Returns true for every action of an enabled view, so it keeps receiving the rest of the
        // gesture.
        return true;
    }

    private void trackTouch(MotionEvent event) {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Skips the touch when padding leaves no track height, for example before layout, which
        // avoids a division by zero.
        if (h > 0) {
            // Example: height 200 with padding 10 top and bottom gives h 180. A touch at y 100
            // gives (200 - 10 - 100) / 180 = 0.5, so a max of 100 becomes 50. Touches outside the
            // track give a scale below 0 or above 1, which is passed on as it is.
            float scale = (getHeight() - getPaddingBottom() - event.getY()) / h;
            setProgress(Math.round(scale * getMax()), true);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The thumb radius is a third of the inner width, at least 4 px. Its centre is held
        // between radius and height minus radius, so the whole circle stays inside the view.
        float radius = Math.max(4f, (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f);
        canvas.drawCircle(getWidth() / 2f, Math.min(Math.max(getFillTop(), radius), getHeight() - radius), radius, mFillPaint);
    }
}
