/*
 * Image button that draws its content description as a centred white line of text under its image.
 * It widens itself when the text is wider than the image.
 */
package com.calvezo.omniverse.livetv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ImageButton that writes its content description in a line under its image, so that the button
 * says what it does whatever its image is.
 */
public class LabeledImageButton extends ImageButton {
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabeledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLabelPaint.setColor(Color.WHITE);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mLabelPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        // Bottom padding grows by one line of label text, so the image is laid out above the
        // label. At 10sp with a scaled density of 2, the text size is 20 pixels.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) Math.ceil(mLabelPaint.getFontSpacing()));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        CharSequence label = getContentDescription();
        if (label != null) {
            // Text width plus one text size, which leaves about half the text size as margin on
            // each side.
            int labelWidth = (int) Math.ceil(mLabelPaint.measureText(label.toString()) + mLabelPaint.getTextSize());
            setMeasuredDimension(Math.max(getMeasuredWidth(), labelWidth), getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence label = getContentDescription();
        if (label != null)
            canvas.drawText(label.toString(), getWidth() / 2f, getHeight() - mLabelPaint.descent(), mLabelPaint);
    }
}
