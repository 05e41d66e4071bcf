/*
 * Wraps the platform pinch detector and forwards its begin, scale and end callbacks to the
 * listener. It passes this wrapper to the listener instead of the platform detector.
 */
package com.calvezo.omniverse.livetv.util.support;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/*
 * Pinch detection: wraps android.view.ScaleGestureDetector (API level 8), does nothing below.
 */
public class SupportScaleGestureDetector {

	public interface OnScaleGestureListener {
		boolean onScaleBegin(SupportScaleGestureDetector detector);
		boolean onScale(SupportScaleGestureDetector detector);
		void onScaleEnd(SupportScaleGestureDetector detector);
	}

	private ScaleGestureDetector mDetector;

	public SupportScaleGestureDetector(Context context, final OnScaleGestureListener listener) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// Below API level 8 no detector is made, and onTouchEvent then always returns false.
			return;
		}
		mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
			public boolean onScaleBegin(ScaleGestureDetector d) {
				return listener.onScaleBegin(SupportScaleGestureDetector.this);
			}

			public boolean onScale(ScaleGestureDetector d) {
				return listener.onScale(SupportScaleGestureDetector.this);
			}

			public void onScaleEnd(ScaleGestureDetector d) {
				listener.onScaleEnd(SupportScaleGestureDetector.this);
			}
		});
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Returns true only when a detector exists and that detector consumed the event.
		return mDetector != null && mDetector.onTouchEvent(event);
	}
}
