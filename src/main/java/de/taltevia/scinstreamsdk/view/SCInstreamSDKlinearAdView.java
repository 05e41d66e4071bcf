package de.taltevia.scinstreamsdk.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * A View to play linear video ads
 */
public class SCInstreamSDKlinearAdView extends VideoView{

	/**
	 * Modes to play adds in fullscreen mode. Default: ORIGINAL_SCALED
	 */
	public enum DisplayMode {
		/**
		 * ORIGINAL_UNSCALED uses the media's own size, ORIGINAL_SCALED fits it into the holder
		 * keeping its aspect ratio and centres it, and SCALED_NOASPECT stretches it to the holder.
		 */
		ORIGINAL_UNSCALED,
		ORIGINAL_SCALED,
		SCALED_NOASPECT
	}

	private TouchListener tListener;
	private StateListener sListener;

	/**
	 * Holder and media sizes start at 0; onMeasure only scales once all four are positive, and
	 * until then takes the holder size.
	 */
	private int holderWidth;
	private int holderHeight;
	private int mediaWidth;
	private int mediaHeight = 0;

	/**
	 * While false, setDimensions ignores new holder sizes.
	 */
	private boolean resizeable = true;
	private DisplayMode screenMode = DisplayMode.ORIGINAL_SCALED;

	/**
	 * @param context
	 */
	public SCInstreamSDKlinearAdView(final Context context) {
		super(context);
		// init calls setDimensions(0, 0) while resizeable is still true, so the surface starts
		// fixed at 0 x 0.
		this.init();
		this.addListener();
	}

	/**
	 * Initialise the video view.
	 */
	private void init(){
		// just initialise the video player in this place
		this.setDimensions(0, 0);
		this.setKeepScreenOn(true);
		this.setClickable(true);
		this.bringToFront();
		this.setVisibility(View.INVISIBLE);
		this.setId(111);
	}

	/**
	 * Add listener.
	 */
	private void addListener(){
		// handle touch events on the video player
		this.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(final View v, final MotionEvent event){
				if (event.getAction() == MotionEvent.ACTION_DOWN && tListener != null){
					tListener.onTouch();
				}
				// Returning true consumes every touch, so the view's own click handling is skipped
				// and the listener fires once per gesture, on ACTION_DOWN.
				return true;
			}
		});
		// handle end of video
		this.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(final MediaPlayer mp){
				// Only natural completion reports onFinish; start and pause report through the
				// overridden methods below.
				if (sListener != null){
					sListener.onFinish();
				}
			}
		});
	}

	/**
	 * Set dimension of the holder
	 * @param width The widht of the holder.
	 * @param height The height of the holder.
	 */
	public void setDimensions(final int width, final int height){
		// placeholder only allows access to the "original" video size.
		if(resizeable){
			holderWidth = width;
			holderHeight = height;
			// Fixing the surface size makes the video buffer follow the holder; requestLayout runs
			// onMeasure again so the display mode is applied to the new size.
			SurfaceHolder holder = this.getHolder();
			holder.setFixedSize(holderWidth, holderHeight);
			this.requestLayout();
			this.invalidate();
		}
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

	/**
	 * Set Listener to be called when the video view was touched.
	 *
	 * @param listener
	 */
	public void setTouchListener(final TouchListener listener){
		tListener = listener;
	}

	/**
	 * Set Listener to be called when the players start/pause/complete.
	 *
	 * @param listener
	 */
	public void setStateListener(final StateListener listener){
		sListener = listener;
	}

	/**
	 * @return Is the video view resizeable?
	 */
	public boolean isResizeable(){
		return resizeable;
	}

	/**
	 * Set video view resizeable / not resizeable. If false, the size is locked and won't change on the given dimensions.
	 *
	 * @param resizeable
	 */
	public void setResizeable(final boolean resizeable){
		this.resizeable = resizeable;
	}

	/**
	 * Set the size of the video view according to the given mode and sizes.
	 *
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec){
		// Example for ORIGINAL_SCALED: holder 1280 x 720 (ratio 1.78), media 640 x 480 (ratio
		// 1.33). The media is narrower, so height 720, width 960 and a left margin of 160. A 4:3
		// holder with 16:9 media keeps the full width and is offset vertically instead.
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
			// The cast assumes the parent is a RelativeLayout. The margins centre the view in the
			// holder and are reset to 0 in the other two modes.
			params.leftMargin = deltaX;
			params.topMargin = deltaY;
			this.setLayoutParams(params);
			// apply dimensions
			this.setMeasuredDimension(width, height);
		} else {
			// Until all sizes are known the view takes the holder size, which is 0 x 0 right after
			// construction.
			this.setMeasuredDimension(holderWidth, holderHeight);
		}
	}

	/**
	 * Set the mode in which the video will displayed on a fullscreen player.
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
	 * Pause the video player.
	 */
	@Override
	public void pause(){
		super.pause();
		if (sListener != null){
			sListener.onPause();
		}
	}

	/**
	 * Start the video player.
	 */
	@Override
	public void start(){
		// The listener runs after the player call on every call, even if playback was already
		// running.
		super.start();
		if (sListener != null){
			sListener.onPlay();
		}
	}

	/**
	 * Interface to be called when the video view was touched.
	 */
	public interface TouchListener{
		public void onTouch();
	}

	/**
	 * Interface to be called when the video player plays/ starts/ completes
	 */
	public interface StateListener{
		public void onPlay();
		public void onPause();
		public void onFinish();
	}
}
