/*
 * Builds the button that closes an expanded ad, either as a transparent 50dp tap area or as an "X"
 * image whose bitmap size is picked from the display size. Every constructor and
 * setCloseIndicatorVisible lead into init, which reads the display metrics into the fields and
 * then calls showIndicator or showArea, so the mode can be switched at any time by running init
 * again. Both modes set RelativeLayout parameters aligned to the parent's right edge, so the
 * button is meant to sit inside a RelativeLayout. If the images cannot be read, the button is left
 * invisible instead of throwing.
 */
package com.garvevo.mobilesdk.view.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.utils.AssetsUtils;

import java.io.IOException;
import java.text.MessageFormat;

/**
 * Internally used class responsible to show the default "X" close button in SDK
 * 
 */

public class DefaultCloseArea extends ImageButton {

	private static final LogUtil log = LogUtil
			.getInstance(DefaultCloseArea.class);

	/**
	 * Screen thresholds checked from largest to smallest in showIndicator; each is built with the
	 * same argument order as the current screen there, which passes height first and width second.
	 */
	private static final ScreenSize NORMAL = new ScreenSize(470, 320);
	private static final ScreenSize SMALL = new ScreenSize(426, 320);
	private static final ScreenSize LARGE = new ScreenSize(640, 480);
	private static final ScreenSize XLARGE = new ScreenSize(960, 720);

	/**
	 * Maps a square icon size in pixels to the asset names of its normal and pressed images; the
	 * size fills both {0} and {1}, so SIZE_33 yields bitmaps/33x33_inactive.png and
	 * bitmaps/33x33_active.png.
	 */
	private enum ButtonResource {

		SIZE_18(18), SIZE_25(25), SIZE_33(33), SIZE_50(50), SIZE_100(100);

		/**
		 * The SOURCE and ALIAS patterns differ only by the leading slash; showIndicator passes the
		 * alias first and the source second to copyTextFromJarIntoAssetDir.
		 */
		private static final String MRAID_CLOSE_IMG_SOURCE = "bitmaps/{0}x{1}_inactive.png";
		private static final String MRAID_CLOSE_IMG_SOURCE_PRESSED = "bitmaps/{0}x{1}_active.png";
		private static final String MRAID_CLOSE_IMG_ALIAS = "/bitmaps/{0}x{1}_inactive.png";
		private static final String MRAID_CLOSE_IMG_ALIAS_PRESSED = "/bitmaps/{0}x{1}_active.png";

		private int size;

		private ButtonResource(int size) {
			this.size = size;
		}

		public String getSimpleResourceSource() {
			return MessageFormat.format(MRAID_CLOSE_IMG_SOURCE, size, size);
		}

		public String getSimpleResourceAlias() {
			return MessageFormat.format(MRAID_CLOSE_IMG_ALIAS, size, size);
		}

		public String getPressedResourceSource() {
			return MessageFormat.format(MRAID_CLOSE_IMG_SOURCE_PRESSED, size,
					size);
		}

		public String getPressedResourceAlias() {
			return MessageFormat.format(MRAID_CLOSE_IMG_ALIAS_PRESSED, size,
					size);
		}

	}

	private AssetsUtils assetsUtils;
	/**
	 * Stays false unless set by the boolean constructor or setCloseIndicatorVisible, so the
	 * AttributeSet constructors always produce the transparent area.
	 */
	private boolean showIndicator;
	/**
	 * Display size in pixels and density, captured by init and read again on every init call.
	 */
	private int displayHeightInPixels;
	private int displayWidthInPixels;
	private float displayDensity;

	public DefaultCloseArea(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();

	}

	public DefaultCloseArea(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Instantiates a new default close area.
	 * 
	 * @param context
	 *            the context the view is created in
	 * @param showIndicator
	 *            whether the "X" button is shown or only a transparent close
	 *            region is used
	 */
	public DefaultCloseArea(Context context, boolean showIndicator) {
		super(context);
		this.showIndicator = showIndicator;
		init();
	}

	/**
	 * Sets the close indicator visible.
	 * 
	 * @param visible
	 *            the new close indicator visibility
	 */
	public void setCloseIndicatorVisible(boolean visible) {
		// Runs the whole of init again, so the display metrics are re-read, a new AssetsUtils is
		// made and the layout parameters are replaced for the new mode.
		showIndicator = visible;
		init();
	}

	/**
	 * Transparent mode sets no image, only a transparent background and a 50dp square on the
	 * parent's right; the size is truncated, e.g. density 1.33 gives (int) 66.5 = 66 px.
	 */
	private void showArea() {
		setBackgroundColor(getContext().getResources().getColor(
				android.R.color.transparent));
		int buttonSize = (int) (50.0f * displayDensity);

		RelativeLayout.LayoutParams closeBtnLP = new RelativeLayout.LayoutParams(
				buttonSize, buttonSize);
		closeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		setLayoutParams(closeBtnLP);
	}

	/**
	 * Takes the first size whose threshold the current screen compares equal to or above, going
	 * from XLARGE down, so a screen below SMALL falls through to the 18 px icons.
	 */
	private void showIndicator() throws IOException {
		ScreenSize currentScreen = new ScreenSize(displayHeightInPixels,
				displayWidthInPixels);

		ButtonResource resources;
		if (currentScreen.compareTo(XLARGE) >= 0) {
			resources = ButtonResource.SIZE_100;
		} else if (currentScreen.compareTo(LARGE) >= 0) {
			resources = ButtonResource.SIZE_50;
		} else if (currentScreen.compareTo(NORMAL) >= 0) {
			resources = ButtonResource.SIZE_33;
		} else if (currentScreen.compareTo(SMALL) >= 0) {
			resources = ButtonResource.SIZE_25;
		} else {
			resources = ButtonResource.SIZE_18;
		}
		log.d("Button size: " + resources.size);

		// normal image
		String closeBtnPath = assetsUtils.copyTextFromJarIntoAssetDir(
				resources.getSimpleResourceAlias(),
				resources.getSimpleResourceSource());

		// The returned asset path is decoded as a file; an IOException from either copy leaves the
		// method before any drawable or layout is applied.
		Bitmap closeBtnBitmap = BitmapFactory.decodeFile(closeBtnPath);
		BitmapDrawable closeDrawable = new BitmapDrawable(closeBtnBitmap);

		// pressed image
		String closeBtnPressedPath = assetsUtils.copyTextFromJarIntoAssetDir(
				resources.getPressedResourceAlias(),
				resources.getPressedResourceSource());

		Bitmap closeBtnPressedBitmap = BitmapFactory
				.decodeFile(closeBtnPressedPath);
		BitmapDrawable closePressedDrawable = new BitmapDrawable(
				closeBtnPressedBitmap);

		// the same as a selector drawable declared in xml
		StateListDrawable closeBtnSelector = new StateListDrawable();
		// The pressed entry must be added before the plain enabled one: a StateListDrawable uses
		// the first matching entry, and a pressed, enabled button also matches ENABLED_STATE_SET.
		closeBtnSelector.addState(ImageButton.PRESSED_ENABLED_STATE_SET,
				closePressedDrawable);
		closeBtnSelector.addState(ImageButton.ENABLED_STATE_SET, closeDrawable);

		setBackgroundColor(getContext().getResources().getColor(
				android.R.color.transparent));
		setImageDrawable(closeBtnSelector);

		float density = getContext().getResources().getDisplayMetrics().density;
		// Unlike showArea this rounds to the nearest pixel, e.g. density 1.33 gives 66.5 + 0.5 =
		// 67 px; the 5 px margins below are raw pixels, not scaled by density.
		int buttonSize = (int) (50.0f * density + 0.5f);

		RelativeLayout.LayoutParams closeBtnLP = new RelativeLayout.LayoutParams(
				buttonSize, buttonSize);
		closeBtnLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		closeBtnLP.topMargin = 5;
		closeBtnLP.rightMargin = 5;
		setLayoutParams(closeBtnLP);
	}

	private void init() {

		try {

			assetsUtils = new AssetsUtils(getContext());
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			// The metrics supply only the density here; height and width are taken from the
			// default display directly, in pixels.
			windowManager.getDefaultDisplay().getMetrics(metrics);
			displayHeightInPixels = windowManager.getDefaultDisplay()
					.getHeight();
			displayWidthInPixels = windowManager.getDefaultDisplay().getWidth();
			displayDensity = metrics.density;

			log.d(displayHeightInPixels + "x" + displayWidthInPixels
					+ ", dpi: " + metrics.densityDpi);

			if (showIndicator) {
				showIndicator();
			} else {
				showArea();
			}

		} catch (IOException e) {
			// Only an IOException is handled; the button then stays in the layout, keeping its
			// space, but draws nothing.
			log.e("Failed to load close btn.", e);
			setVisibility(View.INVISIBLE);
		}
	}
}
