/*
 * Lifts an MRAIDView out of its parent into a full-screen RelativeLayout overlay added to the
 * activity's content view, and leaves this FrameLayout in the old slot as a placeholder with the
 * ad's size. createResizedView builds the overlay once. resize and onOrientationChanged recompute
 * the pixel bounds from the stored ResizeProperties and rebuild the close region. closeResize
 * moves the ad back to its saved index and size. Each step reports the new state and pixel size to
 * the ad's script through injected JavaScript and to the MRAIDView through notifyResize. The
 * computed size and offsets are shared fields, so computeBounds must run before createCloseRegion
 * reads them.
 */
package com.garvevo.mobilesdk.view.internal;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.bridge.controllers.Controller;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnit;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitFactory;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.internal.ResizeProperties;

/**
 * 
 * Class for creating resized View of MRAID 2 , everything is done via FrameLayout
 * and creating to proper placeHolders
 * 
 *
 *
 */
public class ResizedMRAID2View extends FrameLayout implements Resizable {

    /**
     * Ids set on the overlay and on the placeholder, so closeResize can find both again by
     * searching from the ad's root view.
     */
    protected static final int BACKGROUND_ID = 101;
    protected static final int PLACEHOLDER_ID = 100;

    private static final LogUtil LOGGER = LogUtil.getInstance(ResizedMRAID2View.class);
    
    /**
     * Container offsets read from the MRAIDView. Requested offsets are added to these in
     * computeBounds.
     */
    private int initialOffsetX;
    private int initialOffsetY;
    /**
     * Final pixel position and size of the resized ad. computeBounds writes them,
     * getViewsLayoutPosition may clamp the offsets, and the close region copies all four.
     */
    private int offsetX;
    private int offsetY;
    private int resizedWidth;
    private int resizedHeight;

    /**
     * Slot of the ad among its original parent's children, where closeResize puts it back.
     */
    private int indexOfMraidView;

    /**
     * Pixel size of the ad before the first resize. Only width and height are read.
     */
    private ViewGroup.LayoutParams beforeResizeParams;

    private MRAIDView mraidView;

    private RelativeLayout resizedAdContainer;

    private View defaultCloseArea;

    /**
     * Last requested properties, reused by onOrientationChanged.
     */
    private ResizeProperties resizeProperties;

    //@formatter:off
    /**
     * Constructor for creating resized view
     * 
     * <p>
     * <b>Ad container structure:</b>
     * </p>
     * 
     * <pre>
     * MRAIDView 
     * ====================
     *        pulled out of its container
     *        this view is put there as place holder
     * 
     * 
     *  FrameLayout (content view of the root view)
     *   ===================
     *  RelativeLayout (background container)
     *   ----------------------------------------------------
     *  MRAIDView (with adjusted width,height,offsetx, offsety)
     *   ----------------------------------------------------
     *  DefaultCloseArea
     *  
     *          </pre>
     *          
     * @param mraidView  MRAIDView on which resize is called
     */
    // @formatter:on
    private ResizedMRAID2View(MRAIDView mraidView) {
	// Private, because createResizedView both builds instances and inserts them into the view
	// tree.
	super(mraidView.getContext());
	this.mraidView = mraidView;
    }

    @Override
    public View getMraidView() {
	return mraidView;
    }

    /**
     * @return Parameters before resize.
     */
    public ViewGroup.LayoutParams getBeforeResizeParams() {
	return beforeResizeParams;
    }

    /**
     * @return Index of MRAID view in its parent container before it has been resized.
     */
    public int getIndexOfMraidView() {
	return indexOfMraidView;
    }
    
   

    @Override
    public ViewGroup.LayoutParams closeResize() {
	// Both views are looked up by id from the root view, not through fields.
	FrameLayout contentView = (FrameLayout) mraidView.getRootView().findViewById(android.R.id.content);
	FrameLayout placeHolder = (FrameLayout) mraidView.getRootView().findViewById(PLACEHOLDER_ID);

	ViewGroup background = (ViewGroup) mraidView.getRootView().findViewById(BACKGROUND_ID);
	defaultCloseArea.setVisibility(View.GONE);
	// If no placeholder is found, the views are not moved, but the close area is still hidden and
	// notifyResize still reports the old size.
	if (placeHolder != null) {
	    ViewGroup parent = (ViewGroup) placeHolder.getParent();
	    background.removeView(mraidView);
	    contentView.removeView(background);
	    mraidView.resetLayout(beforeResizeParams.width,beforeResizeParams.height);
	    // The ad is inserted at its saved index, in front of the placeholder that holds that slot.
	    // The placeholder is removed only after that, so the siblings keep their original order.
	    parent.addView(mraidView, indexOfMraidView);
	    parent.removeView(placeHolder);

	    mraidView.setVisibility(View.VISIBLE);
	    mraidView.setViewState(ViewState.DEFAULT);
	    parent.invalidate();
	    mraidView.requestLayout();
	    parent.requestLayout();
	    mraidView.invalidate();
	    JSBridgeInjectionBuilder builder = mraidView.getJsBridgeInjectionBuilderFactory()
		    .createJsBridgeInjectionBuilder();
	    SizeUnitFactory factory = SizeUnitFactory.getInstance();
	    // Tells the script the state is DEFAULT again and gives the pre-resize size in pixels.
	    String jsString = builder.appendState(ViewState.DEFAULT)
		    .appendSize(factory.getNewSizeUnit(beforeResizeParams.width, SizeUnitType.PIXEL),
			    factory.getNewSizeUnit(beforeResizeParams.height, SizeUnitType.PIXEL)).buildInjectionString();
	    mraidView.injectJavaScriptIntoWebView(jsString);

	}
	mraidView.notifyResize(beforeResizeParams.width, beforeResizeParams.height, false);
	return beforeResizeParams;
    }
    
    /**
     * Recomputes bounds for an overlay that already exists. It throws before any view is touched
     * when the size does not fit and offscreen placement is off, but resizeProperties, the offsets
     * and the size fields are already overwritten by then.
     */
    public void resize(ResizeProperties props) throws ResizeException {
	resizeProperties=props;
	FrameLayout contentView = (FrameLayout) mraidView.getRootView().findViewById(android.R.id.content);
	int contentViewHeight = contentView.getHeight();
	int contentViewWidth = contentView.getWidth();
	float density = mraidView.getDensity();
	initialOffsetX=mraidView.getInitialContainerOffsetX();
	initialOffsetY=mraidView.getInitialContainerOffsetY();

	RelativeLayout.LayoutParams layoutParams = computeBounds(props, this, density, contentView);
	if (!props.isAllowOffscrean() && (resizedWidth > contentViewWidth || resizedHeight > contentViewHeight)) {
	    throw new ResizeException("Resize params exceed maxSize bounds.");
	}
	mraidView.setLayoutParams(layoutParams);
	// The close region is replaced, not moved, because its size and margins are fixed when
	// createCloseRegion builds it from the current fields.
	resizedAdContainer.removeView(defaultCloseArea);
	defaultCloseArea = createCloseRegion(props);
	resizedAdContainer.addView(defaultCloseArea);
	mraidView.requestLayout();
	notifyResize(this);
    }

       /**
        * Only logs. The bounds are recomputed in onOrientationChanged.
        */
       @Override protected void onConfigurationChanged(Configuration newConfig) { 
           super.onConfigurationChanged(newConfig); 
           LOGGER.d("resize: onConfigurationChanged "+mraidView.getInitialContainerOffsetY()); 
       } 
    
    /**
     * Stores the pixel size on the MRAIDView first. It then pushes the RESIZED state and size to
     * the script, and only then sets the native state and notifies. The values come straight from
     * the fields filled by computeBounds.
     */
    private static void notifyResize(ResizedMRAID2View resizedView) {
	Controller.Dimensions dim = new Controller.Dimensions();
	dim.width = resizedView.resizedWidth;
	dim.height = resizedView.resizedHeight;
	resizedView.mraidView.setAfterResizeParams(dim);

	JSBridgeInjectionBuilder builder = resizedView.mraidView.getJsBridgeInjectionBuilderFactory()
		.createJsBridgeInjectionBuilder();
	SizeUnitFactory factory = SizeUnitFactory.getInstance();
	SizeUnit width = factory.getNewSizeUnit(resizedView.resizedWidth, SizeUnitType.PIXEL);
	SizeUnit height = factory.getNewSizeUnit(resizedView.resizedHeight, SizeUnitType.PIXEL);
	String jsString = builder.appendState(ViewState.RESIZED).appendSize(width, height).buildInjectionString();
	resizedView.mraidView.injectJavaScriptIntoWebView(jsString);
	resizedView.mraidView.setViewState(ViewState.RESIZED);
	resizedView.mraidView.notifyResize(width.getValue(SizeUnitType.PIXEL),height.getValue(SizeUnitType.PIXEL), false);
    }

    /**
     * Converts the requested density-independent values to pixels and writes them into the given
     * view's fields. For example, width 320 at density 1.5 gives 480 px, and offsetX 10 at density
     * 2 with an initial offset of 20 gives 40 px. The int cast truncates fractions.
     */
    private static RelativeLayout.LayoutParams computeBounds(ResizeProperties resizeProperties,
	    ResizedMRAID2View resizedMRAID2View, float density, View contentView) {

	// Undefined width/height (-1) falls back to the content view size,
	// undefined offsets (-99999) keep the initial offset
	resizedMRAID2View.resizedWidth = (resizeProperties.getWidth() == -1) 
		? contentView.getWidth() : (int) (resizeProperties.getWidth() * density);
	resizedMRAID2View.resizedHeight = resizeProperties.getHeight() == -1
		? contentView.getHeight() : (int) (resizeProperties.getHeight() * density);
	resizedMRAID2View.offsetX = (resizeProperties.getOffsetX() == -99999)
		? resizedMRAID2View.initialOffsetX : resizedMRAID2View.initialOffsetX + (int) (resizeProperties.getOffsetX() * density);
	resizedMRAID2View.offsetY = (resizeProperties.getOffsetY() == -99999)
		? resizedMRAID2View.initialOffsetY : resizedMRAID2View.initialOffsetY + (int) (resizeProperties.getOffsetY() * density);

	// The returned layout params may also clamp the offset fields when offscreen placement is not
	// allowed.
	return resizedMRAID2View.getViewsLayoutPosition(resizeProperties, contentView.getWidth(), contentView.getHeight());
    }
    
    
    static public ResizedMRAID2View createResizedView(ResizeProperties resizeProperties, MRAIDView mraidView)
	    throws ResizeException {
	ResizedMRAID2View resizedMRAID2View = new ResizedMRAID2View(mraidView);
	resizedMRAID2View.resizeProperties = resizeProperties;
	resizedMRAID2View.initialOffsetX = mraidView.getInitialContainerOffsetX();
	resizedMRAID2View.initialOffsetY = mraidView.getInitialContainerOffsetY();
	FrameLayout contentView = (FrameLayout) mraidView.getRootView().findViewById(android.R.id.content);
	float density=mraidView.getDensity();

	RelativeLayout.LayoutParams layoutParams=computeBounds(resizeProperties, resizedMRAID2View, density, contentView);
	
	// The check runs after computeBounds but before any view is changed, so a rejected request
	// leaves the view tree as it was.
	if (!resizeProperties.isAllowOffscrean() &&
		(resizedMRAID2View.resizedWidth > contentView.getWidth() || resizedMRAID2View.resizedHeight > contentView.getHeight())) {
	    throw new ResizeException("Resize params exceed maxSize bounds.");
	}
    //at this point we know that requested width and height can be used without larger parts begin off screen
	resizedMRAID2View.beforeResizeParams = new ViewGroup.LayoutParams(mraidView.getWidth(), mraidView.getHeight());
	ViewGroup adContainer = (ViewGroup) mraidView.getParent();

	int count = adContainer.getChildCount();
	int index = 0;
	// Linear search for the ad among its parent's children. If it is not found, index ends equal
	// to count.
	for (index = 0; index < count; ++index) {
	    if (adContainer.getChildAt(index) == mraidView) {
		break;
	    }
	}
	resizedMRAID2View.indexOfMraidView = index;

	resizedMRAID2View.setId(PLACEHOLDER_ID);
	ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(mraidView.getWidth(), mraidView.getHeight());
	// The placeholder is added at the ad's index with the ad's size before the ad is removed, so
	// the parent's layout keeps the same gap. The ad briefly moves one slot down and is then
	// removed.
	adContainer.addView(resizedMRAID2View, index, lp);
	
	adContainer.removeView(mraidView);
	resizedMRAID2View.resizedAdContainer = new RelativeLayout(mraidView.getContext());
	// The overlay fills the content view. The ad is placed inside it by the margins in
	// layoutParams.
	LayoutParams backgroundLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	resizedMRAID2View.resizedAdContainer.setId(BACKGROUND_ID);
	resizedMRAID2View.resizedAdContainer.setPadding(0, 0, 0, 0);

	mraidView.setLayoutParams(layoutParams);
	resizedMRAID2View.resizedAdContainer.addView(mraidView);

	resizedMRAID2View.defaultCloseArea = resizedMRAID2View.createCloseRegion(resizeProperties);
	resizedMRAID2View.resizedAdContainer.addView(resizedMRAID2View.defaultCloseArea);
	// Added last to the content view's FrameLayout, so the overlay is drawn above its other
	// children.
	contentView.addView(resizedMRAID2View.resizedAdContainer, backgroundLayoutParams);
	mraidView.requestLayout();
	notifyResize(resizedMRAID2View);
	return resizedMRAID2View;
    }
    
    
    /**
     * Builds RelativeLayout params at the resized size, with the offsets as top and left margins.
     * When offscreen placement is off, the ad is first shifted left or up until its far edge fits,
     * then clamped at 0. Example: content width 720, offsetX 500, width 300 gives diff -80, so
     * offsetX becomes 420. The clamped values are written back into the fields.
     */
    private RelativeLayout.LayoutParams getViewsLayoutPosition(ResizeProperties resizeProperties,
	    int contentViewWidth, int contentViewHeight) {

	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(resizedWidth, resizedHeight);

	if (resizeProperties.isAllowOffscrean()) {
	    layoutParams.topMargin = offsetY;
	    layoutParams.leftMargin = offsetX;
	} else {
	    //Checking right bounds
	    int diff = contentViewWidth - (offsetX + resizedWidth);
	    if (diff < 0) {
		offsetX += diff;
	    }
	    //Checking left bounds
	    if (offsetX < 0) {
		offsetX = 0;
	    }
	    //Checking lower bounds
	    diff = contentViewHeight - (offsetY + resizedHeight);
	    if (diff < 0) {
		offsetY += diff;
	    }
	    //Checking upper bounds
	    if (offsetY < 0) {
		offsetY = 0;
	    }
	    
	    layoutParams.topMargin = offsetY;
	    layoutParams.leftMargin = offsetX;
	}
	return layoutParams;
    }

    /**
     * Wraps the close button in a RelativeLayout that has the ad's size and margins, so the
     * alignment rules below place the button relative to the ad's bounds. Tapping the button calls
     * closeResize.
     */
    private View createCloseRegion(ResizeProperties resizeProperties) {

	RelativeLayout closeBtnLayout = new RelativeLayout(getContext());
	RelativeLayout.LayoutParams closeBtnLayoutParams = new RelativeLayout.LayoutParams(resizedWidth, resizedHeight);

	closeBtnLayoutParams.topMargin = offsetY;
	closeBtnLayoutParams.leftMargin = offsetX;

	closeBtnLayout.setLayoutParams(closeBtnLayoutParams);

	DefaultCloseArea closeBtn = new DefaultCloseArea(getContext(), false);
	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(closeBtn.getLayoutParams().width,
		closeBtn.getLayoutParams().height);

	closeBtn.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
		closeResize();
	    }
	});
		
	
	switch (resizeProperties.getCustomClosePosition()) {
	    case TOP_LEFT:
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		break;
	    case TOP_CENTER:
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		break;
	    case TOP_RIGHT:
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		break;
	    case BOTTOM_LEFT:
 		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		break;
	    case BOTTOM_CENTER:
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		break;

	    case BOTTOM_RIGHT:
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		break;

	    case CENTER:
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		break;
	    // With no rule added, RelativeLayout places the button at the top-left corner.
	    default:
		break;
	}

	closeBtnLayout.addView(closeBtn, params);
	return closeBtnLayout;
    }

    @Override
    public void onOrientationChanged(int orientation) throws ResizeException {
	// Recomputes against the content view's current size. A ResizeException propagates if the
	// stored request no longer fits.
	resize(resizeProperties);
	LOGGER.d("resize: onOrientationChanged "+mraidView.getInitialContainerOffsetY());
	
    }//of method onOrientationChanged


}
