/*
 * Measures and touches two custom widgets built straight from the Robolectric application context,
 * with no activity or parent layout.
 */
package com.calvezo.omniverse.livetv.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import com.calvezo.omniverse.livetv.widget.MediaController.MediaController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private final Context mContext = RuntimeEnvironment.getApplication();

	@Test
	public void squareLayoutWrappedInItsParentTakesTheSmallerSide() {
		SquareLayout square = new SquareLayout(mContext);
		// Width may grow to 300 while height is fixed at 200; taking the smaller side gives 200
		// for both.
		square.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
		assertEquals(200, square.getMeasuredWidth());
		assertEquals(200, square.getMeasuredHeight());
	}

	@Test
	public void mediaControllerFromALayoutTakesATouch() {
		// The constructor used for XML inflation gets a null AttributeSet, and onTouchEvent must
		// still accept a down event by returning true.
		MediaController controller = new MediaController(mContext, (AttributeSet) null);
		long now = SystemClock.uptimeMillis();
		assertTrue(controller.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
	}
}
