package com.calvezo.omniverse.livetv.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.calvezo.omniverse.livetv.R;

/**
 * Button with counter
 */
public class SkipButton extends Button {

    /**
     * This value is used when the tag holds no Integer count of seconds.
     */
    private static final int SKIP_WAIT_TIME_DEFAULT = 11 * 1000;

	private String mSkipText;
	private CountDownTimer mCounter;

	public SkipButton(Context context) {
		super(context);
        init(context);
	}
	public SkipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
        init(context);
	}
	public SkipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        init(context);
	}

    private void init(Context context) {
        mSkipText = context.getResources().getString(R.string.buttons_skip);
        setSkipTitle();
    }

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Each show disables the button for the wait time. Hiding cancels the counter and drops
		// it, so the next show reads the tag again.
		if (visibility == View.VISIBLE) { // start counter if show
            setSkipStarted();
			getCounter().start();
		} else {
			counterCancel();
		}
	}

	// change button title, showing the remaining seconds while the counter runs
	private void setSkipTitle(long millisUntilFinished) {
        if (millisUntilFinished > 0) {
            // Seconds are truncated, e.g. 10500 ms shows [10]. Zero or less shows the bare text.
            setText(mSkipText + " [" + Long.toString(millisUntilFinished / 1000) + "]");
        } else {
            setText(mSkipText);
        }
    }

    private void setSkipTitle() {
        setSkipTitle(0);
    }

	private void setSkipStarted() {
        setEnabled(false); // lock button until counter finished
        setSkipTitle();
    }

    private void setSkipFinished() {
        setEnabled(true); // unlock button when counter finished
        setSkipTitle();
    }
	
	/**
	 * Set tag for View as a timer value in seconds
	 *  
	 * @return Ad cancel timeout in milliseconds
	 */
	private int getWaitTime() {
		int millisUntilFinished = SKIP_WAIT_TIME_DEFAULT; // default value if tag isn't number
		Object tag = getTag();
		if (null != tag && tag instanceof Integer) { // object tag isn't empty and it Integer
			// The tag counts seconds, e.g. 5 gives 5000 ms.
			millisUntilFinished = (Integer) tag * 1000;
		} 
		return millisUntilFinished;
	}

	// create default counter and install parameters for skip button
	private CountDownTimer getCounter() {
		if (null == mCounter) {
			// The wait time is read only when the counter is built. Ticks come every second.
			mCounter = new CountDownTimer(getWaitTime(), 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
                    setSkipTitle(millisUntilFinished);
				}
				@Override
				public void onFinish() {
                    setSkipFinished();
				}
			};
		}
		return mCounter;
	}

    private void counterCancel() {
		CountDownTimer counter = getCounter();
		if (counter != null)
			counter.cancel();
		mCounter = null;
	}
}
