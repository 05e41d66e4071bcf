package de.taltevia.scinstreamsdk.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A View to display linear image ads
 */
public class SCInstreamSDKlinearImageView extends ImageView{

	/**
	 * Modes to play adds in fullscreen mode. Default: ORIGINAL_SCALED
	 */
	public enum DisplayMode{
		/**
		 * Same modes as the video view: own size, fitted with aspect ratio and centred, or
		 * stretched to the holder.
		 */
		ORIGINAL_UNSCALED,
		ORIGINAL_SCALED,
		SCALED_NOASPECT
	}

	/**
	 * Interface to be called when the image view was touched.
	 */
	public interface TouchListener{
		public void onTouch();
	}

	private TouchListener tListener;

	private int holderWidth;
	private int holderHeight;
	private int mediaWidth;
	/**
	 * Must be set through setMediaDimensions before any scaling; while 0 the holder size is used.
	 */
	private int mediaHeight = 0;

	/**
	 * Nothing in this class changes this field, so setDimensions always applies new sizes.
	 */
	private boolean resizeable = true;
	private DisplayMode screenMode = DisplayMode.ORIGINAL_SCALED;

	/**
	 * @param context
	 */
	public SCInstreamSDKlinearImageView(final Context context){
		super(context);
		this.init();
		this.addListener();
	}

	private void init(){
		// just initialise the image view in this place
		this.setDimensions(0, 0);
		this.setKeepScreenOn(true);
		this.setClickable(true);
		this.bringToFront();
		this.setVisibility(View.INVISIBLE);
		this.setId(222);
		// CENTER_CROP fills the measured box and crops the overflow, so even SCALED_NOASPECT never
		// distorts the picture.
		this.setScaleType(ScaleType.CENTER_CROP);
	}

	private void addListener(){
		// handle touch events on the image view
		this.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event){
				if (event.getAction() == MotionEvent.ACTION_DOWN && tListener != null){
					tListener.onTouch();
				}
				// Returning true consumes every touch; the listener fires once per gesture, on
				// ACTION_DOWN.
				return true;
			}
		});
	}

	/**
	 * Set dimension of the holder
	 * @param width The widht of the holder.
	 * @param height The height of the holder.
	 */
	public void setDimensions(final int width, final int height){
		// requestLayout runs onMeasure again so the display mode is applied to the new holder
		// size.
		if (resizeable){
			holderWidth = width;
			holderHeight = height;
			setMeasuredDimension(holderWidth, holderHeight);
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Set Listener to be called when the image view was touched.
	 *
	 * @param listener
	 */
	public void setTouchListener(final TouchListener listener){
		tListener = listener;
	}

	/**
	 * Set the size of the image view according to the given mode and sizes.
	 *
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec){
		// Example for ORIGINAL_SCALED: holder 800 x 600 (ratio 1.33), media 1600 x 900 (ratio
		// 1.78). The media is wider, so width 800, height 450 and a top margin of 75.
		if (holderWidth > 0 && holderHeight > 0 && mediaWidth > 0 && mediaHeight > 0){
			int deltaX = 0, deltaY = 0;
			int width = 1, height = 1;
			// keep aspect ratio but fill screen height; additionally calculate x-offset
			if (screenMode == DisplayMode.ORIGINAL_SCALED){
				double holderAspectRatio = (double)holderWidth / holderHeight;
				double mediaAspectRatio = (double)mediaWidth / mediaHeight;
				if (mediaAspectRatio < holderAspectRatio){
					// left right padding
					height = holderHeight;
					width = (int)Math.round((double)mediaWidth / (double)mediaHeight * holderHeight);
					deltaX = Math.round((holderWidth - width) / 2);
				} else {
					// top bottom padding
					width = holderWidth;
					height = (int)Math.round((double)mediaHeight / (double)mediaWidth * holderWidth);
					deltaY = Math.round((holderHeight - height) / 2);
				}
			} else if (screenMode == DisplayMode.SCALED_NOASPECT){
				height = holderHeight;
				width = holderWidth;
			} else if (screenMode == DisplayMode.ORIGINAL_UNSCALED){
				height = mediaHeight;
				width = mediaWidth;
			}
			// apply x and y offset
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.getLayoutParams();
			// The cast assumes the parent is a RelativeLayout; the margins centre the view and are
			// reset to 0 outside ORIGINAL_SCALED.
			params.leftMargin = deltaX;
			params.topMargin = deltaY;
			this.setLayoutParams(params);
			// apply dimensions
			this.setMeasuredDimension(width, height);
		} else {
			// Until all sizes are known the view takes the holder size, 0 x 0 right after
			// construction.
			this.setMeasuredDimension(holderWidth, holderHeight);
		}
	}

	/**
	 * Set the mode in which the image view displays a fullscreen ad.
	 *
	 * @param mode
	 *              ORIGINAL_UNSCALED,
	 *              ORIGINAL_SCALED,
	 *              SCALED_NOASPECT
	 */
	public void setScreenMode(final DisplayMode mode){
		this.screenMode = mode;
	}

	/**
	 * Set dimension of media object.
	 *
	 * @param width
	 * @param height
	 */
	public void setMediaDimensions(final int width, final int height){
		mediaWidth = width;
		mediaHeight = height;
	}
}
