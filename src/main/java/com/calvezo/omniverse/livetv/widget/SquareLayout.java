/*
 * Forces a square size by taking the smaller of the two offered sides. When one side is unbounded
 * it takes the other side's size first. The gradient background is applied again whenever the
 * resolved side changes.
 */
package com.calvezo.omniverse.livetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.calvezo.omniverse.livetv.R;

/**
 * Layout widget with a square shape.
 */
public class SquareLayout extends RelativeLayout {
    /**
     * The last side length that had the gradient applied; zero until the first positive measure.
     */
    private int mSize = 0;

	public SquareLayout(Context context) {
		super(context);
	}
	public SquareLayout(Context context, AttributeSet attributes) {
		super(context, attributes);
	}

    private void setGradient() {
        setBackgroundResource(R.drawable.square_gradient);
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // an unbounded side takes the other side's size
        if (modeWidth == MeasureSpec.UNSPECIFIED) {
            width = height;
        } else if (modeHeight == MeasureSpec.UNSPECIFIED) {
            height = width;
        }

        // Example: 400 by 300 becomes 300 by 300.
        if (width > height) {
            width = height;
        } else {
            height = width;
        }

        // The background is reset only on a real size change and never for a zero side.
        if (mSize != width && width > 0) {
            mSize = width;
            setGradient();
        }

        // Passing EXACTLY specs makes the RelativeLayout lay its children out in the square.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
