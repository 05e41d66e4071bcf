/*
 * Centres a single child vertically when its content is shorter than the parent, by giving the
 * child top padding. After each layout change it posts a task that resets the padding and then
 * recomputes it. The child and its bottom edge are captured the first time getChildCount finds
 * exactly one child, and later passes reuse them.
 */
package com.calvezo.omniverse.livetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 *  Help ScrollView display center when is not scrolled
 *
 */
public class ScrollViewExt extends ScrollView {
    /**
     * Bottom edge recorded at capture time, before any padding is added, so later padding does not
     * change the height that is being centred.
     */
    private int mBaseChildBottom = 0;
    private View mBaseChild;

    public ScrollViewExt(Context context) {
        super(context);
    }

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewExt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            sendAdjustPadding();
        }

    }

    private void sendAdjustPadding() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                adjustPadding();
            }
        };
        // Posting delays the padding change until the current layout pass has finished, because
        // setPadding asks for a new layout.
        post(task);
    }

    private void adjustPadding() {
        View child = getBaseChild();
        if (child != null) {
            // The padding is reset first, so a child that has outgrown the parent goes back to the
            // top.
            child.setPadding(0, 0, 0, 0);
            if (isNoScroll()) {
                // For a height of 800 and a child bottom of 500, the top padding is (800 - 500) /
                // 2 = 150.
                child.setPadding(0, (getHeight() - getBaseChildBottom()) / 2, 0, 0);
            }
        }
    }

    private boolean isNoScroll() {
        int height = getParentHeight();
        int child = getBaseChildBottom();
        // Centring applies only when both heights are known and nonzero and the child is shorter
        // than the parent.
        return (child > 0 && height > 0 && child < height);
    }

    private int getParentHeight() {
        int height = 0;
        View parent = (View) this.getParent();
        if (parent != null) {
            height = parent.getHeight();
        }
        return height;
    }

    @Override
    public int getChildCount() {
        int count = super.getChildCount();
        if (count == 1) {
            setBaseChild();
        }
        return count;
    }

    private void setBaseChild() {
        // A new capture happens only while nothing is recorded or the bottom is still 0, which is
        // the case before the child has been laid out.
        if (mBaseChild == null || mBaseChildBottom == 0) {
            mBaseChild = getChildAt(0);
            mBaseChildBottom = mBaseChild.getBottom();
        }
    }

    private View getBaseChild() {
        return mBaseChild;
    }

    private int getBaseChildBottom() {
        return mBaseChildBottom;
    }

}
