/*
 * Expands an MRAIDView into a full-screen background layer at a size taken from the creative's
 * expand properties, falling back to the content view's size, and restores it on close. expand
 * computes the bounds and stores them in the width and height fields, leaves the returned instance
 * as a placeholder at the ad's old index, moves the ad into a new background layer with a close
 * region, and injects the expanded state and size into the creative. closeExpand reverses this
 * using the saved index and pre-expand size, and onOrientationChanged recomputes the bounds from
 * the stored properties.
 */
package com.garvevo.mobilesdk.view.internal;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitFactory;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.internal.ExpandProperties;

/**
 * Internal use view that does actually expanding in ORMMA format
 * 
 */
public class ExpandedORMMAView extends FrameLayout implements Expandable {
	/**
	 * Expanded size from the latest computeBounds call, passed on to setExpandedDimensions.
	 */
	private int width, height;
	/**
	 * Kept so updateExpand can recompute the bounds after a rotation.
	 */
	private ExpandProperties expandProperties;
	private static final LogUtil LOGGER = LogUtil
			.getInstance(ExpandedORMMAView.class);
	private static final int DEFAULT_EXPANDED_BG_COLOR = 0xffffff; // white
	private static final double DEFAULT_EXPANDED_BG_OPACITY = 1;
	protected static final int PLACEHOLDER_ID = 100;
	protected static final int BACKGROUND_ID = 101;
	private FrameLayout expandedAdContainer;
	private int indexOfMraidView;
	private MRAIDView mraidView;
	private View defaultCloseArea;
	private ViewGroup.LayoutParams beforeExpandParams;

	private ExpandedORMMAView(MRAIDView mraidView) {
		super(mraidView.getContext());
		this.mraidView = mraidView;
	}

	/**
	 * Each dimension is chosen on its own, then gravity centres the ad along any axis where it is
	 * smaller than the content view. For a 720x1280 content view, properties 300x250 give CENTER;
	 * width 300 with height 0 give 300x1280 and CENTER_HORIZONTAL; 0x0 gives 720x1280 at the top
	 * left with zero margins. Writing width and height into the instance is a side effect that
	 * expand and updateExpand rely on.
	 */
	private static FrameLayout.LayoutParams computeBounds(
			ExpandProperties expandProperties, ExpandedORMMAView expandedView,
			float density, View contentView) {
		// unset (-1) or zero sizes fall back to the content view's size
		expandedView.width = expandProperties.getWidth() != -1
				&& expandProperties.getWidth() != 0 ? expandProperties
				.getWidth() : contentView.getWidth();
		expandedView.height = expandProperties.getHeight() != -1
				&& expandProperties.getHeight() != 0 ? expandProperties
				.getHeight() : contentView.getHeight();

		final FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				expandedView.width, expandedView.height);

		if (expandedView.width < contentView.getWidth()
				&& expandedView.height < contentView.getHeight()) {
			fl.gravity = Gravity.CENTER;
		} else if (expandedView.width < contentView.getWidth()) {
			fl.gravity = Gravity.CENTER_HORIZONTAL;
		} else if (expandedView.height < contentView.getHeight()) {
			fl.gravity = Gravity.CENTER_VERTICAL;
		} else {
			// just set 0,0
			fl.topMargin = 0;
			fl.leftMargin = 0;
		}

		return fl;
	}

	/**
	 * Runs computeBounds against the content view's current size, which also refreshes width and
	 * height, and applies the result to the ad.
	 */
	private void updateExpand() {
		// top view is an android.R.id.content which is direct child of rootView
		final FrameLayout contentView = (FrameLayout) mraidView.getRootView()
				.findViewById(android.R.id.content);
		LayoutParams expandedLayoutParams = computeBounds(expandProperties,
				this, mraidView.getDensity(), contentView);
		mraidView.setLayoutParams(expandedLayoutParams);
		mraidView.requestLayout();
	}

	/**
	 * Expands ORMMAView.
	 * 
	 * @param expandProperties
	 *            properties that already were set using
	 *            <code>expandProperties</code> method. If width or height are
	 *            not set, the size of the content view is used
	 * @return the expanded ORMMA view
	 * @throws ResizeException
	 *             the resize exception
	 */
	public static ExpandedORMMAView expand(MRAIDView mraidView,
			ExpandProperties expandProperties) throws ResizeException {

		ExpandedORMMAView container = new ExpandedORMMAView(mraidView);
		container.expandProperties = expandProperties;

		mraidView.setScrollbarsEnabled(true);

		final FrameLayout contentView = (FrameLayout) mraidView.getRootView()
				.findViewById(android.R.id.content);

		// Bounds come from the content view's size at the moment of expanding, before the ad
		// leaves its container.
		final LayoutParams expandedLayoutParams = computeBounds(
				expandProperties, container, mraidView.getDensity(),
				contentView);

		// The size restored on close is always the ad's current measured size; for a view not yet
		// laid out both values are 0.
		container.beforeExpandParams = new LayoutParams(mraidView.getWidth(),
				mraidView.getHeight());

		// insert a placeholder into ad container
		final ViewGroup adContainer = (ViewGroup) mraidView.getParent();
		// The loop stops at the ad's index among its siblings; if it is not a child, the index
		// ends at count and the placeholder is appended. The ad must have a ViewGroup parent here.
		int count = adContainer.getChildCount();
		int indexOfMraidView;
		for (indexOfMraidView = 0; indexOfMraidView < count
				&& adContainer.getChildAt(indexOfMraidView) != mraidView; indexOfMraidView++) {
		}
		container.indexOfMraidView = indexOfMraidView;
		container.setId(PLACEHOLDER_ID);

		// The placeholder keeps the ad's current size so the host layout does not shift while the
		// ad is expanded.
		final ViewGroup.LayoutParams placeholderLayoutParams = new ViewGroup.LayoutParams(
				mraidView.getWidth(), mraidView.getHeight());

		// The placeholder is inserted before the ad is removed so it takes the same index.
		adContainer.addView(container, indexOfMraidView,
				placeholderLayoutParams);

		// add a fullscreen background to the app
		container.expandedAdContainer = new FrameLayout(mraidView.getContext());
		final LayoutParams backgroundLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// The ad must leave its container before expandedAdContainer can add it, since a view has
		// only one parent.
		adContainer.removeView(mraidView);

		container.expandedAdContainer.setId(BACKGROUND_ID);

		// The creative's background is used only when all three flags hold; opacity is scaled to 0
		// to 255 and moved into the alpha byte, e.g. opacity 0.5 with colour 0x00FF00 gives
		// 0x7F00FF00.
		if (expandProperties.useBackground()
				&& expandProperties.isBackgorundColorSet()
				&& expandProperties.isBackgroundOpacitySet()) {
			int color = expandProperties.getBackgroundColor()
					| ((int) (expandProperties.getBackgroundOpacity() * 255)
							* 0x1000000);
			container.expandedAdContainer.setBackgroundColor(color);
		} else {
			// default: white background, alpha 0xF0
			int color = ((int) (DEFAULT_EXPANDED_BG_OPACITY * 255) * 0x10000000)
					| DEFAULT_EXPANDED_BG_COLOR;
			container.expandedAdContainer.setBackgroundColor(color);
		}

		// swallow touches on the background
		container.expandedAdContainer
				.setOnTouchListener(new View.OnTouchListener() {
					// Returning true consumes every touch on the background, so views under the
					// expanded layer receive none.
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						LOGGER.d("background touch called");
						return true;
					}
				});
		container.expandedAdContainer.setPadding(0, 0, 0, 0);
		// The ad gets the computed size and gravity inside the full-size background; the close
		// region is added after it so it is drawn on top.
		container.expandedAdContainer.addView(mraidView, expandedLayoutParams);

		container.defaultCloseArea = container
				.createCloseRegion(expandProperties);
		container.expandedAdContainer.addView(container.defaultCloseArea);
		contentView.addView(container.expandedAdContainer,
				backgroundLayoutParams);

		mraidView.requestLayout();

		JSBridgeInjectionBuilder injectionBuilder = mraidView
				.getJsBridgeInjectionBuilderFactory()
				.createJsBridgeInjectionBuilder();

		mraidView.setViewState(ViewState.EXPANDED);

		SizeUnitFactory factory = SizeUnitFactory.getInstance();
		// The injected size is the computed expanded size, which can be smaller than the content
		// view when the properties set a smaller width or height.
		String injection = injectionBuilder
				.appendState(ViewState.EXPANDED)
				.appendSize(
						factory.getNewSizeUnit(expandedLayoutParams.width,
								SizeUnitType.PIXEL),
						factory.getNewSizeUnit(expandedLayoutParams.height,
								SizeUnitType.PIXEL)).buildInjectionString();

		mraidView.injectJavaScriptIntoWebView(injection);

		// Expanded dimensions start at (0, 0) even when gravity centres the ad, and use the fields
		// computeBounds has just set.
		mraidView.setExpandedDimensions(0, 0, container.width,
				container.height);

		mraidView.adViewDidExpand();
		return container;
	}

	private View createCloseRegion(ExpandProperties expandProperties) {
		final RelativeLayout closeBtnLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams closeBtnLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		closeBtnLayout.setLayoutParams(closeBtnLayoutParams);
		// Passing !useCustomClose gives a creative with its own close control the transparent tap
		// area instead of the X image; either way a click runs closeExpand.
		final DefaultCloseArea closeBtn = new DefaultCloseArea(getContext(),
				(!expandProperties.useCustomClose()));
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeExpand();
			}
		});

		closeBtnLayout.addView(closeBtn);
		return closeBtnLayout;
	}

	@Override
	@SuppressWarnings("deprecation")
	public ViewGroup.LayoutParams closeExpand() {
		final FrameLayout contentView = (FrameLayout) mraidView.getRootView()
				.findViewById(android.R.id.content);
		final FrameLayout placeHolder = (FrameLayout) mraidView.getRootView()
				.findViewById(PLACEHOLDER_ID);
		final ViewGroup background = (ViewGroup) mraidView.getRootView()
				.findViewById(BACKGROUND_ID);
		final ViewGroup parent = (ViewGroup) placeHolder.getParent();

		background.removeView(mraidView);
		contentView.removeView(background);

		mraidView.resetLayout(beforeExpandParams.width,
				beforeExpandParams.height);
		parent.addView(mraidView, indexOfMraidView);
		parent.removeView(placeHolder);
		mraidView.setVisibility(VISIBLE);
		mraidView.setViewState(ViewState.DEFAULT);
		parent.invalidate();
		mraidView.requestLayout();
		parent.requestLayout();
		mraidView.invalidate();

		JSBridgeInjectionBuilder injectionBuilder = mraidView
				.getJsBridgeInjectionBuilderFactory()
				.createJsBridgeInjectionBuilder();

		SizeUnitFactory factory = SizeUnitFactory.getInstance();
		// The creative learns it is back in the default state with the restored pixel size before
		// adViewDidClose is called.
		String injection = injectionBuilder
				.appendState(ViewState.DEFAULT)
				.appendSize(
						factory.getNewSizeUnit(beforeExpandParams.width,
								SizeUnitType.PIXEL),
						factory.getNewSizeUnit(beforeExpandParams.height,
								SizeUnitType.PIXEL)).buildInjectionString();

		mraidView.injectJavaScriptIntoWebView(injection);
		mraidView.adViewDidClose();
		return beforeExpandParams;
	}

	@Override
	public void onOrientationChanged(int screenOrientation)
			throws ResizeException {
		// Recomputes the bounds from the stored expand properties against the rotated content view
		// through updateExpand.
		updateExpand();
	}
}
