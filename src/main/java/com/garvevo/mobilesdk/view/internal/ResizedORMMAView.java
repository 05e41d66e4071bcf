/*
 * Resizes an MRAIDView in place, inside its existing parent, by editing its layout params rather
 * than moving it to another container. The static resize methods save the size to return to and
 * push the new pixel size and RESIZED state to the view and its script. closeResize undoes each
 * step and returns the saved size.
 */
package com.garvevo.mobilesdk.view.internal;

import android.view.View;
import android.view.ViewGroup;

import com.garvevo.mobilesdk.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.bridge.controllers.Controller;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitFactory;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.log.LogUtil;

/**
 * 
 * Class for distinguishing between regular and resized view so when resized
 * properties can be removed , or re-established...
 * 
 *
 *
 */
public class ResizedORMMAView implements Resizable {
	private static final LogUtil LOGGER = LogUtil.getInstance(ResizedORMMAView.class);
	
	/**
	 * Copied into a new object, so later changes to the caller's params do not alter the size
	 * restored by closeResize.
	 */
	private ViewGroup.LayoutParams beforeResizingParams;
	private MRAIDView mraidView;

	private ResizedORMMAView(MRAIDView mraidView) {
		this.mraidView = mraidView;
	}

	/**
	 * Uses the ad's current measured size as the size to return to.
	 */
	static public ResizedORMMAView resize(int width, int height,
			MRAIDView mraidView) throws ResizeException {
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mraidView.getWidth(),
				mraidView.getHeight());
		return ResizedORMMAView.resize(width, height, mraidView, lp);

	}

	/**
	 * Checks the requested pixel size against the MRAIDView's maxSize before changing anything, so
	 * an oversized request leaves the view untouched. For example, a maxSize of 320x480 rejects a
	 * request of 320x500.
	 */
	static public ResizedORMMAView resize(int width, int height,
			MRAIDView mraidView, ViewGroup.LayoutParams beforeResizingParams)
			throws ResizeException {
		ResizedORMMAView resizedORMMAView = new ResizedORMMAView(mraidView);
		Controller.Dimensions maxSize = mraidView.getMaxSize();
		if (width > maxSize.width || height > maxSize.height) {
			throw new ResizeException("Resize params exceed maxSize bounds.");
		}
		mraidView.setScrollbarsEnabled(true);

		resizedORMMAView.beforeResizingParams = new ViewGroup.LayoutParams(
				beforeResizingParams.width, beforeResizingParams.height);
		// The view's own layout params object is edited and set back, so its parent-specific type
		// and other fields are kept.
		ViewGroup.LayoutParams lp = mraidView.getLayoutParams();
		lp.height = height;
		lp.width = width;
		mraidView.setLayoutParams(lp);

		Controller.Dimensions dim = new Controller.Dimensions();
		dim.width = width;
		dim.height = height;
		resizedORMMAView.mraidView.setAfterResizeParams(dim);

		JSBridgeInjectionBuilder builder = mraidView
				.getJsBridgeInjectionBuilderFactory()
				.createJsBridgeInjectionBuilder();
		SizeUnitFactory factory = SizeUnitFactory.getInstance();
		String jsString = builder
				.appendState(ViewState.RESIZED)
				.appendSize(factory.getNewSizeUnit(width, SizeUnitType.PIXEL),
						factory.getNewSizeUnit(height, SizeUnitType.PIXEL))
				.buildInjectionString();
		mraidView.injectJavaScriptIntoWebView(jsString);
		mraidView.requestLayout();
		mraidView.notifyResize(width, height, true);
		mraidView.setViewState(ViewState.RESIZED);
		return resizedORMMAView;
	}

	@Override
	public ViewGroup.LayoutParams closeResize() {
		mraidView.setScrollbarsEnabled(false);
		mraidView.resetLayout(beforeResizingParams.width,beforeResizingParams.height);

		JSBridgeInjectionBuilder builder = mraidView
				.getJsBridgeInjectionBuilderFactory()
				.createJsBridgeInjectionBuilder();
		SizeUnitFactory factory = SizeUnitFactory.getInstance();
		String jsString = builder
				.appendState(ViewState.DEFAULT)
				.appendSize(
						factory.getNewSizeUnit(beforeResizingParams.width,
								SizeUnitType.PIXEL),
						factory.getNewSizeUnit(beforeResizingParams.height,
								SizeUnitType.PIXEL)).buildInjectionString();
		mraidView.injectJavaScriptIntoWebView(jsString);

		mraidView.setVisibility(View.VISIBLE);
		mraidView.getLayoutParams().height = beforeResizingParams.height;
		mraidView.getLayoutParams().width = beforeResizingParams.width;
		mraidView.requestLayout();
		mraidView.notifyResize(beforeResizingParams.width,
				beforeResizingParams.height, true);
		mraidView.setViewState(ViewState.DEFAULT);
		return beforeResizingParams;
	}

	@Override
	public View getMraidView() {
		return mraidView;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		// On orientation change nothing has to be done for ResizedORMMAView
	}

}
