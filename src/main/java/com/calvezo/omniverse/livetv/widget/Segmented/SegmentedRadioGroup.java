/*
 * Radio group that, once its children are inflated, gives the first child a left segment
 * background, the last a right one, and any between a middle one.
 */
package com.calvezo.omniverse.livetv.widget.Segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.calvezo.omniverse.livetv.R;

/**
 * RadioGroup shown as a segmented control: its buttons get the left, middle and right segment backgrounds.
 */
public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context) {
        super(context);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        // A single child keeps its own background, and two children get left and right with no
        // middle. Children added after inflation are not restyled.
        if (count > 1) {
            getChildAt(0).setBackgroundResource(R.drawable.widget_segment_radio_left);
            for (int i = 1; i < count - 1; i++) {
                getChildAt(i).setBackgroundResource(R.drawable.widget_segment_radio_middle);
            }
            getChildAt(count - 1).setBackgroundResource(R.drawable.widget_segment_radio_right);
        }
    }
}
