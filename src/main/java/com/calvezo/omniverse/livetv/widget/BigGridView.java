/*
 * A GridView that, given an exact width, sets its own height so every adapter item fits in rows of
 * fixed height, plus the gaps and vertical padding. The constructor reads spacing, column width
 * and row height from XML attributes and passes them through the overriding setters. Those setters
 * update GridView and keep local copies, and onMeasure works only from those copies. When the
 * width is not exact, the size from GridView's own measurement is left unchanged.
 */
package com.calvezo.omniverse.livetv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.GridView;

import com.calvezo.omniverse.livetv.R;

public class BigGridView extends GridView {
    /**
     * Cached sizes in pixels that onMeasure reads; without attributes they stay at 10, 10, 0 and
     * 0.
     */
    private int mFieldWidth = 10;
    private int mFieldHeight = 10;
    private int mHorizontalSpacing = 0;
    private int mVerticalSpacing = 0;

    public BigGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BigGridView, defStyle, 0);
            mHorizontalSpacing = a.getDimensionPixelOffset(R.styleable.BigGridView_android_horizontalSpacing, 0);
            mVerticalSpacing = a.getDimensionPixelOffset(R.styleable.BigGridView_android_verticalSpacing, 0);
            mFieldWidth = a.getDimensionPixelSize(R.styleable.BigGridView_android_columnWidth, 10);
            mFieldHeight = a.getDimensionPixelSize(R.styleable.BigGridView_android_rowHeight, 10);
            a.recycle();
        }
        // Going through the overriding setters applies each value to GridView and keeps the cached
        // fields in step with it.
        setHorizontalSpacing(mHorizontalSpacing);
        setVerticalSpacing(mVerticalSpacing);
        setColumnWidth(mFieldWidth);
        setRowHeight(mFieldHeight);
    }

    public BigGridView(Context context) {
        this(context, null);
    }

    public BigGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mode = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        // One spacing is added because n columns need n widths but only n-1 gaps, so (W + s) / (w
        // + s) gives n; for W=1000, s=20, w=180 that is 1020 / 200 = 5 columns.
        sizeWidth += mHorizontalSpacing;

        if (mode == MeasureSpec.EXACTLY) {
            int dataCount = (getAdapter() == null) ? 0 : getAdapter().getCount();
            if (dataCount == 0) {
                // A missing or empty adapter collapses the view to zero size.
                setMeasuredDimension(0, 0);
            } else {
                int columns = Math.max(1, sizeWidth / (mFieldWidth + mHorizontalSpacing));
                // Rows round up: 12 items in 5 columns gives 3 rows, so the height is 3 row
                // heights plus 2 vertical gaps plus top and bottom padding.
                int rows = (int) Math.ceil(dataCount / (columns * 1.0));
                if(dataCount == columns) {
                    rows = 1;
                }
                int verticalSpace = mVerticalSpacing * (rows - 1);
                int height = (mFieldHeight * rows) + verticalSpace + getPaddingBottom() + getPaddingTop();
                // The spacing added earlier is taken off again, so the measured width equals the
                // width given in the spec.
                setMeasuredDimension(sizeWidth - mHorizontalSpacing, height);
            }
        }
    }

    @Override
    public void setColumnWidth(int columnWidth) {
        super.setColumnWidth(columnWidth);
        mFieldWidth = columnWidth;
    }

    /**
     * The value is only stored for onMeasure; GridView itself has no row height to set.
     */
    public void setRowHeight(int h) {
        mFieldHeight = h;
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        super.setHorizontalSpacing(horizontalSpacing);
        mHorizontalSpacing = horizontalSpacing;
    }

    @Override
    public void setVerticalSpacing(int verticalSpacing) {
        super.setVerticalSpacing(verticalSpacing);
        mVerticalSpacing = verticalSpacing;
    }
}
