/*
 * Shows an MRAID or ORMMA ad inside a WebView and connects its JavaScript bridge to the Android
 * view hierarchy. The constructor sets up the WebView and a UtilityController that is handed
 * mraidViewCallback; loadContent then loads either a cached HTML URI or freshly built HTML.
 * mWebViewClient runs a load timeout, serves cached resources and opens clicked links outside the
 * view, and on a successful load moves viewState from LOADING to DEFAULT and notifies
 * adViewCallback. Bridge calls arrive through mraidViewCallback, are posted to the UI thread and
 * move viewState between DEFAULT, RESIZED, EXPANDED and HIDDEN. Positions and sizes go back to the
 * page as injected JavaScript from onAddedToParent, onSizeChanged, onAttachedToWindow and the
 * orientation listener; the container field is first set by updateSizes, so onAddedToParent must
 * run before orientation updates rely on it.
 */
package com.garvevo.mobilesdk.view.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.garvevo.mobilesdk.bridge.JSBridgeInjectionBuilder;
import com.garvevo.mobilesdk.bridge.JSBridgeInjectionBuilderFactory;
import com.garvevo.mobilesdk.bridge.controllers.GarvevoHtmlBuilder;
import com.garvevo.mobilesdk.bridge.controllers.AssetControllerException;
import com.garvevo.mobilesdk.bridge.controllers.Controller.Dimensions;
import com.garvevo.mobilesdk.bridge.controllers.HtmlFileRepository;
import com.garvevo.mobilesdk.bridge.controllers.OnImageSizeCallback;
import com.garvevo.mobilesdk.bridge.controllers.UtilityController;
import com.garvevo.mobilesdk.bridge.js.JavaScriptLibrary;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitFactory;
import com.garvevo.mobilesdk.bridge.sizeunit.SizeUnitType;
import com.garvevo.mobilesdk.cache.CacheServer;
import com.garvevo.mobilesdk.cache.CachedResourceResolver;
import com.garvevo.mobilesdk.cache.ChainedResolver;
import com.garvevo.mobilesdk.cache.MimeTypeResolver;
import com.garvevo.mobilesdk.cache.URLResolver;
import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.locale.LocalizedTextsProvider;
import com.garvevo.mobilesdk.locale.LocalizedTextsProvider.TextResources;
import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.AdAnimation;
import com.garvevo.mobilesdk.model.PlacementType;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdStatus;
import com.garvevo.mobilesdk.model.internal.AdType;
import com.garvevo.mobilesdk.model.internal.ExpandProperties;
import com.garvevo.mobilesdk.model.internal.ResizeProperties;
import com.garvevo.mobilesdk.monitor.Monitors;
import com.garvevo.mobilesdk.monitor.OrientationChangeMonitor;
import com.garvevo.mobilesdk.offlinetracking.OfflineTrackingService;
import com.garvevo.mobilesdk.view.BaseGarvevoContainer;
import com.garvevo.mobilesdk.view.internal.LandingPageDetective.LandingPageDetectiveCallback;
import com.garvevo.mobilesdk.view.video.MRAIDVideoPlayer;
import com.garvevo.mobilesdk.view.video.MRAIDVideoPlayer.MRAIDVideoPlayerCallback;
import com.garvevo.mobilesdk.view.video.MRAIDVideoPlayer.VideoPlaybackProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

public class MRAIDView extends WebView implements AdView {
    /**
     * Cast to Activity in threadSafeLoadUrl and in the timeout task, so this view must be created
     * with an Activity context whenever those paths run.
     */
    private Context context;
	/**
	 * Null until updateSizes runs, which happens first from onAddedToParent; the initial-offset
	 * getters read it.
	 */
	private BaseGarvevoContainer container;
	/**
	 * Used only to re-request the soft keyboard after JavaScript injection if it was showing.
	 */
	private InputMethodManager inputMethodManager;
	private UtilityController utilityController;
	/**
	 * Tracks clicked and loaded URLs and reports the ad's view event; it is destroyed together
	 * with the view.
	 */
	private OfflineTrackingService offlineTrackingService;
	protected AdViewCallback adViewCallback;
	
	/**
	 * Size written by the resized views through setAfterResizeParams; getAdSize returns it while
	 * viewState is RESIZED.
	 */
	private Dimensions afterResizingParams;
	
	/**
	 * Current expanded presentation; it is replaced on every expand and closed by close() or when
	 * a resize or orientation change fails.
	 */
	private Expandable expandedView;
	/**
	 * Frame written by the expanded views through setExpandedDimensions; getAdSize returns it
	 * while viewState is EXPANDED.
	 */
	private Dimensions expandedDimensions;
	/**
	 * Current resized presentation; closed on close() or when expanding from the RESIZED state.
	 */
	private Resizable resizedView;
	/**
	 * Either the configured maximum or the last measured content-view size; it is authoritative
	 * only while maxSizeSet is true.
	 */
	private Dimensions maxSize;
	
	/**
	 * At most one close area is kept; buildDefaultCloseButton removes the previous one before
	 * adding a replacement.
	 */
	private DefaultCloseArea closeArea;
	
	private JSBridgeInjectionBuilderFactory jsBridgeInjectionBuilderFactory;
	
	/**
	 * Display density read once in initialize; onAddedToParent multiplies image sizes by it, e.g.
	 * a 320x50 image at density 1.5 becomes 480x75 device pixels.
	 */
	private float density;
	/**
	 * Child index at which resetContents inserts this view back into the placeholder's parent.
	 */
	private int indexOfView;

    /**
     * While false, expand requests from the ad are logged and dropped.
     */
    private boolean expandingEnabled = true;
	
	private static final LogUtil LOGGER = LogUtil.getInstance(MRAIDView.class);
	
	/**
	 * View IDs that resetContents looks up from the root view to find the placeholder and
	 * background wrappers.
	 */
	protected static final int PLACEHOLDER_ID = 100;
	protected static final int BACKGROUND_ID = 101;
	
	/**
	 * Milliseconds between onPageStarted and the timeout failure report: 60000 ms is 60 seconds.
	 */
	private static final int LOAD_AD_TIMEOUT = 60000;
	/**
	 * Width and height come from the constructor; updateSizes overwrites x and y with the
	 * container's left and top on each call.
	 */
	private Dimensions containerDimensions;
	private Ad ad;
	
	/**
	 * Makes updateSizes send the default position to the page at most once per view.
	 */
	private boolean defaultPositionInjected = false;
	/**
	 * When false the touch listener consumes every touch so the page never receives it.
	 */
	private boolean clickEnabled = true;
	private AdConfiguration adConfiguration;
	
	private Monitors monitors;
	
	/**
	 * Starts as LOADING and stays there until onPageFinished; the bridge methods check it before
	 * acting.
	 */
	private ViewState viewState = ViewState.LOADING;
	private boolean viewable = true;
	
	/**
	 * Cleared on every orientation change so getMaxSize measures the content view again.
	 */
	private boolean maxSizeSet = false;
	/**
	 * Set by the first onReceivedError so later errors and the success path of onPageFinished are
	 * skipped; loadContent resets it.
	 */
	private boolean failedToLoad = false;
	/**
	 * Set once the image-size resize has been reported, so a later onAddedToParent does not
	 * request it again.
	 */
	private boolean alreadyResizedContainer = false;
	
	/**
	 * Field initializers such as mraidViewCallback and the two clients run right after
	 * super(context), so they exist before initialize uses them; initialize must come last because
	 * it reads ad, adConfiguration and monitors.
	 */
	public MRAIDView(Context context, Dimensions dimensions, AdConfiguration adConfiguration, Monitors monitors, Ad ad) {
		super(context);
        this.context = context;
        this.ad = ad;
        initTouchListener();
		this.containerDimensions = dimensions;
        this.adConfiguration = adConfiguration;
        this.monitors = monitors;
        monitors.getOrientationChangeMonitor().registerListener(orientationChangedListener);
		initialize();
	}

    /**
     * Used for both page URLs and "javascript:" injections; on API 11 and later the load is posted
     * to the Activity's UI thread, while on older versions it runs directly on the calling thread.
     */
    public void threadSafeLoadUrl(final String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ((Activity) context).runOnUiThread(new SafeRunnable() {
                @Override
                public void safeRun() {
                    MRAIDView.this.loadUrl(url);
                }
            });
        }
        else {
            super.loadUrl(url);
        }
    }

	/**
	 * Only delegates to WebView; size changes after rotation are handled by the orientation
	 * listener and onSizeChanged.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void initTouchListener() {
		// Returning true consumes the event, so with clicks disabled the WebView never sees the
		// touch; when enabled it first takes focus and then returns false so the page still gets
		// the event.
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!MRAIDView.this.clickEnabled) {
					LOGGER.w("Click disabled on this view. Ignoring.");
				}
				else {
					try {
						MRAIDView.this.requestFocus();
					}
					catch (Exception e) {
						LOGGER.w("Could not gain webview focus.");
					}
				}
				return !MRAIDView.this.clickEnabled;
			}
		});
	}
	
	@Override
	public void setClickingEnabled(boolean enabled) {
		this.clickEnabled = enabled;
	}
	
	@Override
	public final void setAdViewCallback(AdViewCallback callback) {
		this.adViewCallback = callback;
	}

    @Override
    public AdViewCallback getAdViewCallback() {
        return this.adViewCallback;
    }
	
	public Dimensions getContainerDimensions() {
		return this.containerDimensions;
	}
	
	/**
	 * Stores the flag and pushes it to the page in one injection; utilityController must already
	 * exist, which the constructor ensures.
	 */
	@Override
	public void setViewable(boolean viewable) {
		this.viewable = viewable;
		
		JSBridgeInjectionBuilder injectionBuilder = this.utilityController.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
        String js = injectionBuilder.appendViewable(this.viewable).buildInjectionString();
        injectJavaScriptIntoWebView(js);
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// INVISIBLE and GONE both report the ad as not viewable to the page.
		this.setViewable(visibility == View.VISIBLE);
	}
	
	public AdConfiguration getAdConfiguration() {
		return this.adConfiguration;
	}
	
	@Override
	public boolean isViewable() {
		return this.viewable;
	}
	
	public Ad getAd() {
		return this.ad;
	}
	
	public void setAd(Ad ad) {
		this.ad = ad;
	}
	
	/**
	 * Configures rendering, reads the display density and WebView settings, creates the bridge
	 * controller and attaches the clients, in that order.
	 */
	private void initialize() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    	}

        this.setBackgroundColor(Color.TRANSPARENT);
		
		this.inputMethodManager = (InputMethodManager)this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		this.offlineTrackingService = new OfflineTrackingService(this.monitors.getNetworkMonitor());
		
		DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        this.density = metrics.density;
		
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Turns off the HTTP and app caches, so pages are always fetched again; cached ads are
        // served instead through shouldInterceptRequest.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webSettings.setAppCacheMaxSize(0L);
		
		this.setScrollContainer(true);

        // max size is only set up front when the configuration provides one
        Dimensions maxSize = new Dimensions();
        // Without a configured maximum, maxSizeSet stays false and getMaxSize measures the content
        // view when it is asked.
        if (this.adConfiguration.getMaxSize() != null) {
            maxSize.width = this.adConfiguration.getMaxSize().width;
            maxSize.height = this.adConfiguration.getMaxSize().height;
            this.setMaxSize(maxSize);
        }
		
		// The bridge must exist before the clients are set, because onPageFinished and the
		// injection helpers use utilityController.
		this.setUpMRAIDBridge();
		
		this.setWebChromeClient(this.mWebChromeClient);
		this.setWebViewClient(this.mWebViewClient);

	}
	
	/**
	 * Turns scroll bars and scroll-container behaviour on or off together.
	 */
	void setScrollbarsEnabled(boolean enabled) {
		this.setHorizontalScrollBarEnabled(enabled);
		this.setVerticalScrollBarEnabled(enabled);
		this.setScrollContainer(enabled);
	}
	
	public JSBridgeInjectionBuilderFactory getJsBridgeInjectionBuilderFactory() {
		return jsBridgeInjectionBuilderFactory;
	}
	
	private void setUpMRAIDBridge() {
		// The controller receives mraidViewCallback; this is how JavaScript bridge calls reach the
		// expand, resize, show, hide and close handlers below.
		this.utilityController = new UtilityController(this.ad.getAdType(), this.mraidViewCallback, this.getContext(), this.monitors);
		jsBridgeInjectionBuilderFactory = this.utilityController.getJsBridgeInjectionBuilderFactory();
	}
	
	@Override
	public void destroy() {
        // Stops this view's services and listeners before the WebView itself is torn down.
        this.destroyServicesAndListeners();
		super.destroy();
	}

    private void destroyServicesAndListeners() {
        // All steps share one try block, so a failure in an earlier step skips the later ones, and
        // the exception is ignored.
        try {
            this.offlineTrackingService.destroy();
            this.utilityController.stopAllListeners();

            if (this.monitors != null) {
                this.monitors.getOrientationChangeMonitor().removeListener(this.orientationChangedListener);
            }
        }
        catch (Exception ignore) {}
    }

    private void cleanHtmlRepository() {
        // The view's tag, if set, must be an Integer; it keys the temporary HTML files that are
        // deleted once the page has loaded.
        HtmlFileRepository fileRepository = new HtmlFileRepository(this.getContext());
        Object tag = this.getTag();
        if (tag != null) {
            fileRepository.deleteFilesForAdView((Integer) tag, null);
        }
    }
	
	@Override
	public void loadContent(int containerHashcode) {
        this.failedToLoad = false;

        if (this.ad.isCacheable() && this.ad.isAllowOfflineDisplay()) {
            CacheServer.getInstance().registerProxy();
        }
        else {
            CacheServer.getInstance().deregisterProxy();
        }

        if (this.ad.isCacheable() && this.ad.getResourcesPath() != null) {
            CacheServer.getInstance().setCurrentAd(this.ad);
            LOGGER.d(MessageFormat.format("Loading cached ad from resource path: {0}", this.ad.getResourcesPath()));
        }

		GarvevoHtmlBuilder builder = new GarvevoHtmlBuilder(this.utilityController);
        try {
            String url;

            // Cacheable ads load their stored HTML URI directly; other ads get HTML generated for
            // this container's hash code.
            if (this.ad.isCacheable()) {
                url = this.ad.getHtmlURI();
            }
            else {
                url = builder.buildMraidHtml(this.getContext(), this.ad, containerHashcode);
            }

            LOGGER.d("Load ad from: " + url);
            LOGGER.d("Cache Server isRunning:" + CacheServer.getInstance().isServerRunning());
            this.threadSafeLoadUrl(url);
        }
        catch (IOException | AssetControllerException e) {
            LOGGER.e("Failed to load ad.", e);
            if (this.adViewCallback != null) {
                this.adViewCallback.adViewDidFailLoading(this, e);
            }
        }
    }
	
	public ViewState getViewState() {
		return this.viewState;
	}
	
	/**
	 * A null script is ignored. Keyboard visibility is checked before the load, and if the
	 * keyboard was showing the soft input is requested again right after the script is queued.
	 */
	public void injectJavaScriptIntoWebView(String javaScript) {
		if (javaScript != null) {
			boolean keyboardIsVisible = utilityController.getMraidKeyboardController().isKeyboardVisible();
			
			LOGGER.d("Injecting javascript: " + javaScript);

			threadSafeLoadUrl("javascript: " + javaScript);
			
			if (keyboardIsVisible) {
				inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}
	
	/**
	 * Makes getMaxSize return exactly this value until the next orientation change clears
	 * maxSizeSet.
	 */
	public void setMaxSize(Dimensions maxSize) {
		this.maxSize = maxSize;
        this.maxSizeSet = true;
	}
	
	/**
	 * Full display size in physical pixels, read fresh on every call.
	 */
	public Dimensions getScreenSize() {
	    DisplayMetrics metrics = new DisplayMetrics();
	    WindowManager windowManager = (WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE);
	    windowManager.getDefaultDisplay().getMetrics(metrics);
		Dimensions screenSize = new Dimensions();
        screenSize.width = metrics.widthPixels;
        screenSize.height = metrics.heightPixels;
		
		return screenSize;
	}
	
	/**
	 * The measured content-view size is stored in maxSize but maxSizeSet is not set, so every call
	 * measures again; before layout the content view can report 0x0.
	 */
	public Dimensions getMaxSize() {
		if (this.maxSizeSet)
			return this.maxSize;
		else {
			// max size is the activity's root view size, which should be the content view at android.R.id.content
			FrameLayout contentView = (FrameLayout)this.mraidViewCallback.getView().getRootView().findViewById(android.R.id.content);
			if (contentView != null) {
				Dimensions maxSize = new Dimensions();
				maxSize.width = contentView.getWidth();
				maxSize.height = contentView.getHeight();
				this.maxSize = maxSize;
				return this.maxSize;
			}
			else {
				// if we can't obtain the root view, we'll use the screen size
				return this.getScreenSize();
			}
		}
	}
	
	/**
	 * Picks the size for the current state: EXPANDED gives expandedDimensions, RESIZED gives
	 * afterResizingParams, and any other state gives containerDimensions.
	 */
	public Dimensions getAdSize() {
		return this.viewState == ViewState.EXPANDED ? this.expandedDimensions : (this.viewState == ViewState.RESIZED ? this.afterResizingParams : this.containerDimensions);
	}
	
	/**
	 * ORMMA resize. From EXPANDED it first closes the expansion and passes the layout params it
	 * returns, so the resized view can restore the original layout later.
	 */
	private void resizeWebView(int width, int height) {
		try {
			if (this.viewState.equals(ViewState.EXPANDED) && this.expandedView != null) {
				ViewGroup.LayoutParams beforeResizeParams = this.expandedView.closeExpand();
				this.resizedView = ResizedORMMAView.resize(width, height, this, beforeResizeParams);
			}
			else {
				this.resizedView = ResizedORMMAView.resize(width, height, this);
			}
		}
		catch (ResizeException e) {
			if (this.resizedView != null) {
				this.resizedView.closeResize();
			}
			LOGGER.w("Failed to resize due to incorrect resizeParams.", e);
			injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS(e.getMessage(), "resize"));
		}
	}
	
	/**
	 * Package-private setters called by the resized and expanded helper views while they change
	 * this view's layout.
	 */
	void setAfterResizeParams(Dimensions newSize) {
		this.afterResizingParams = newSize;
	}
	
	void setViewState(ViewState state) {
		this.viewState = state;
	}
	
	/**
	 * MRAID 2 resize. From DEFAULT a new resized view is created; from RESIZED the existing one is
	 * resized again. Other states do nothing here.
	 */
	private void resizeWebView(ResizeProperties resizeParams) {
		try {
			if (this.viewState.equals(ViewState.DEFAULT)) {
				this.resizedView = ResizedMRAID2View.createResizedView(resizeParams, this);
			}
			else if (this.viewState.equals(ViewState.RESIZED)) {
				((ResizedMRAID2View)this.resizedView).resize(resizeParams);
			}
		}
		catch (ResizeException e) {
			LOGGER.w("Failed to resize due to incorrect resizeParams.", e);
			injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS(e.getMessage(), "resize"));
		}
	}
	
	/**
	 * Chooses the expansion for the ad type. MRAID expansions reuse the pre-resize layout params
	 * when coming from RESIZED; ORMMA ignores them, and other ad types leave expandedView as it
	 * was.
	 */
	private void expandWebView(Dimensions dimensions, ExpandProperties expandProperties, AdType adType, ViewGroup.LayoutParams beforeResizeParams) {
		try {
			switch (adType) {
				case MRAID:
					if (beforeResizeParams != null) {
						this.expandedView = ExpandedMRAID2View.expand(this, expandProperties, beforeResizeParams);
					}
					else {
						this.expandedView = ExpandedMRAID2View.expand(this, expandProperties);
					}
					break;
				case ORMMA:
					this.expandedView = ExpandedORMMAView.expand(this, expandProperties);
					break;
			}
		}
		catch (ResizeException e) {
			LOGGER.w("Failed to expand due to incorrect resizeParams.", e);
			injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS(e.getMessage(), "expand"));
		}
	}
	
	/**
	 * Replaces the stored frame with a new instance instead of changing the old one, so earlier
	 * readers keep their values.
	 */
	void setExpandedDimensions(int originX, int originY, int width, int height) {
		this.expandedDimensions = new Dimensions();
		this.expandedDimensions.x = originX;
		this.expandedDimensions.y = originY;
		this.expandedDimensions.width = width;
		this.expandedDimensions.height = height;
	}
	
	float getDensity() {
		return this.density;
	}
	
	/**
	 * Both offsets need container, which stays null until updateSizes has run.
	 */
	int getInitialContainerOffsetX() {
		return this.container.getLeft();
	}
	
	int getInitialContainerOffsetY() {
		return this.container.getTop();
	}
	
	/**
	 * Keeps one close area per view: the previous area is removed from the given container, with
	 * failures ignored, and the new one is added on top.
	 */
	private void buildDefaultCloseButton(ViewGroup container, boolean showIndicator, View.OnClickListener onClickListener) {
		if (closeArea != null) {
            try {
                container.removeView(closeArea);
            }
            catch (Exception e) {}
		}

        closeArea = new DefaultCloseArea(getContext(), showIndicator);
        closeArea.setOnClickListener(onClickListener);
        container.addView(closeArea);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Restores the original size, centred in a RelativeLayout parent, and makes the view visible
	 * again.
	 */
	void resetLayout(int originalWidth, int originalHeight) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(originalWidth, originalHeight);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		this.setLayoutParams(layoutParams);
		
		this.setVisibility(VISIBLE);
		this.requestLayout();
	}
	
	/**
	 * Returns the view from the expanded overlay to its original place. The placeholder's parent
	 * is captured first, then this view leaves the background wrapper, the wrapper leaves the
	 * content view, and the view is reinserted at indexOfView before the placeholder is removed.
	 */
	public void resetContents(int originalWidth, int originalHeight) {
		FrameLayout contentView = (FrameLayout)this.getRootView().findViewById(android.R.id.content);
		FrameLayout placeholderView = (FrameLayout)this.getRootView().findViewById(PLACEHOLDER_ID);
		ViewGroup backgroundView = (ViewGroup)this.getRootView().findViewById(BACKGROUND_ID);
		
		// Read before any removal, because the placeholder is removed from this parent only at the
		// end.
		ViewGroup containerView = (ViewGroup)placeholderView.getParent();
		backgroundView.removeView(this);
		contentView.removeView(backgroundView);
		
		this.resetLayout(originalWidth, originalHeight);
		containerView.addView(this, this.indexOfView);
		containerView.removeView(placeholderView);
		containerView.invalidate();
	}
	
	private void closeExpanded() {
	    this.expandedView.closeExpand();
	}
	
	public void closeResized() {
        this.resizedView.closeResize();
	}

	/**
	 * Forwards size changes to the host; resizeContainer tells it whether the container should
	 * follow.
	 */
	void notifyResize(int adWidth, int adHeight, boolean resizeContainer) {
        if (this.adViewCallback != null) {
            this.adViewCallback.adViewDidResize(this, adWidth, adHeight, resizeContainer);
        }
	}

    /**
     * Pushes the new container frame to the page as its current position, in pixels.
     */
    @Override
    public void onContainerPositionChanged(int x, int y, int width, int height) {
        JSBridgeInjectionBuilder injectionBuilder = this.utilityController.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
        SizeUnitFactory factory = SizeUnitFactory.getInstance();
        injectionBuilder.appendCurrentPosition(
                factory.getNewSizeUnit(x, SizeUnitType.PIXEL),
                factory.getNewSizeUnit(y, SizeUnitType.PIXEL),
                factory.getNewSizeUnit(width, SizeUnitType.PIXEL),
                factory.getNewSizeUnit(height, SizeUnitType.PIXEL)
        );

        this.injectJavaScriptIntoWebView(injectionBuilder.buildInjectionString());
    }

    void adViewDidClose() {
        if (this.adViewCallback != null) {
            this.adViewCallback.adViewDidClose(this);
        }
    }

    void adViewDidExpand() {
        if (this.adViewCallback != null) {
            this.adViewCallback.adViewDidExpand(this);
        }
    }

    /**
     * This should be called only after the MRAIDView is attached to the view hierarchy
     */
    private void buildInterstitialCloseArea(boolean showIndicator) {
        // The listener removes the close button, hides the ad, which moves DEFAULT to HIDDEN, and
        // tells the host the interstitial was dismissed; any failure is logged.
        this.buildDefaultCloseButton((ViewGroup) this.getParent(), showIndicator, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ViewGroup parent = (ViewGroup) getParent();
                    parent.removeView(v);
                    mraidViewCallback.hide();
                    adViewCallback.onInterstitialDismiss(MRAIDView.this);
                } catch (Exception e) {
                    LOGGER.e("Failed to remove close button.", e);
                }
            }
        });
    }
	
	// events
	
	WebViewClient mWebViewClient = new WebViewClient() {
        // Holds one timer per page load; onPageStarted replaces it because a cancelled
        // java.util.Timer cannot schedule new tasks.
        private Timer timer = new Timer("WebViewTomeout-Timer");

        /**
		 * if this method is called, then we assume our attempt to load a mraid tag has failed
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only the first error of a load is reported; it cancels the timeout so the host does
            // not also receive a timeout failure.
            if (!MRAIDView.this.failedToLoad) {
                LOGGER.d("Loading error: " + description + " for url: " + failingUrl);
                MRAIDView.this.failedToLoad = true;

                super.onReceivedError(view, errorCode, description, failingUrl);
                this.timer.cancel();
                if (MRAIDView.this.adViewCallback != null) {
                    MRAIDView.this.adViewCallback.adViewDidFailLoading(view, new Exception(description + " ErrorCode" + ":" + errorCode));
                }
            }
		}

		// Each page start cancels the previous timer and schedules a fresh 60-second timeout for
		// this URL.
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LOGGER.d("timer started");
            this.timer.cancel();
            this.timer = new Timer("WebViewTimeout-Timer");
            this.timer.schedule(new WebViewTimeoutTask(view, url), LOAD_AD_TIMEOUT);
		}
		
		/**
		 * if this method is called, then we assume our attempt to load a mraid tag has succeeded
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
            // Runs only if no error was seen. The timeout is cancelled, temporary HTML is deleted,
            // the state becomes DEFAULT before the controller is initialised, and the placement
            // type is sent before the view event is reported and the host is told the ad loaded.
            if (!MRAIDView.this.failedToLoad) {
                LOGGER.d("onPageFinished");
                this.timer.cancel();
                cleanHtmlRepository();
                viewState = ViewState.DEFAULT;
                utilityController.init(density, containerDimensions, MRAIDView.this);

                // The placement type's JavaScript value is passed as a single-quoted string
                // literal.
                injectJavaScriptIntoWebView("mraid.setPlacementType('" + adConfiguration.getPlacementType().getJsValue() + "')");

                this.reportAdCount();

                if (adViewCallback != null) {
                    adViewCallback.adViewDidLoad(MRAIDView.this);
                }
            }
		}
		
		// Reports the ad's view event URL through the tracking service, which either tracks it or
		// reports it; ads without one send nothing.
		private void reportAdCount() {
            String viewEventUrl = MRAIDView.this.ad.getViewEvent();

            if (viewEventUrl != null) {
                MRAIDView.this.offlineTrackingService.trackOrReportURL(MRAIDView.this.getContext(), viewEventUrl);
            }
		}
		
		/**
		 * If the ad is cacheable, tries to serve the request from the local host
		 * or from the ad's cached resources.
		 */
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Non-cacheable ads skip interception entirely, and returning null lets the WebView
            // load from the network.
            try {
                if (MRAIDView.this.ad.isCacheable()) {
                    LOGGER.d("shouldInterceptRequest: " + url);

                    String absolutePath;
                    URLResolver resolver;
                    // The chain asks the localhost resolver first and the ad's cached-resource
                    // resolver second; a null path means no local file matched.
                    if (MRAIDView.this.ad != null && MRAIDView.this.ad.isCacheable()) {
                        resolver = new ChainedResolver(URLResolver.LOCALHOST_RESOLVER, new CachedResourceResolver(ad));
                    }
                    else {
                        resolver = new ChainedResolver(URLResolver.LOCALHOST_RESOLVER);
                    }

                    absolutePath = resolver.resolveURL(url);
                    if (absolutePath != null) {
                        File file = new File(absolutePath);
                        LOGGER.d("resolved url to " + absolutePath + ", file exists: " + file.exists());
                        try {
                            // The open stream is handed to the WebView with a MIME type taken from
                            // the file path and a fixed UTF-8 encoding; a missing file falls
                            // through to a network load.
                            InputStream is = new FileInputStream(file);
                            String mimeType = MimeTypeResolver.resolveMimeType(absolutePath);

                            return new WebResourceResponse(mimeType, "UTF-8", is);
                        }
                        catch (FileNotFoundException e) {
                            LOGGER.e("could not resolve url: " + url, e);
                        }
                    }
                }
            }
            catch (Exception e) {
                LOGGER.e("Failed to load cached resource.", e);
            }

			return null;
		}
		
		/**
		 * Resolves the landing page of a clicked url and opens it outside the web view;
		 * tel, callto and mailto links are handed to the matching system apps.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // The WebView never navigates itself, since true is returned at once. The landing page
            // is detected asynchronously, and its result is handled on the UI thread through post.
            LandingPageDetective landingPageProcessor = new LandingPageDetective(adConfiguration, offlineTrackingService);
            landingPageProcessor.detectLandingPageAsync(url, new LandingPageDetectiveCallback() {
                @Override
                public void onLandingPage(final String landingPageUrl) {
                    offlineTrackingService.trackURL(landingPageUrl);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Dial links open the dialer, with the callto prefix replaced by
                                // the tel prefix; mailto links open a mail handler; any other
                                // landing page opens externally only when a network is available.
                                if (landingPageUrl.startsWith(SpecialLinkType.TEL.getPrefix()) || landingPageUrl.startsWith(SpecialLinkType.CALLTO.getPrefix())) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(landingPageUrl.replace(SpecialLinkType.CALLTO.getPrefix(), SpecialLinkType.TEL.getPrefix())));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getContext().startActivity(intent);
                                }
                                else if (landingPageUrl.startsWith(SpecialLinkType.MAILTO.getPrefix())) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(landingPageUrl));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getContext().startActivity(intent);
                                }
                                else {
                                    if (!showNoNetworkDialog()) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        Uri uri = Uri.parse(landingPageUrl);
                                        intent.setData(uri);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        getContext().startActivity(intent);
                                    }
                                }
                            }
                            catch (Exception e) {
                                // If starting the activity fails, the originally clicked URL, not
                                // the landing page, is opened in a browser, again only when a
                                // network is available.
                                if (!showNoNetworkDialog()) {
                                    launchBrowser(url);
                                }
                            }
                        }
                    });
                }

                @Override
                public void onError(final String failedUrl) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            offlineTrackingService.trackURL(failedUrl);

                            if (!showNoNetworkDialog()) {
                                launchBrowser(url);
                            }
                        }
                    });
                }
            });

			return true;
		}
		
        // Any failure to start the view activity is logged and otherwise ignored.
        private void launchBrowser(String url) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
            catch (Exception e) {
                LOGGER.w("Failed to handle url: " + url, e);
            }
        }
		
		@Override
		public void onLoadResource(WebView view, String url) {
			LOGGER.d("load resource:" + url + "   Cache Server isRunning:" + CacheServer.getInstance().isServerRunning());
			offlineTrackingService.trackURL(url);
		}
		
		// Runs on the timer's background thread and moves to the UI thread through the Activity
		// before reporting. It neither stops the load nor sets failedToLoad, so a page that
		// finishes later can still report success.
		class WebViewTimeoutTask extends TimerTask {
			private WebView webView;
			private String url;
			
			private WebViewTimeoutTask(WebView webView, String url) {
				this.webView = webView;
				this.url = url;
			}
			
			@Override
			public void run() {
				LOGGER.d("timer - timeout - notifying controller.");

				((Activity) context).runOnUiThread(new SafeRunnable() {
					@Override
					public void safeRun() {
						if (MRAIDView.this.adViewCallback != null) {
							MRAIDView.this.adViewCallback.adViewDidFailLoading(webView, new Exception("Failed to load ad with url: " + url));
						}
					}
				});
            }
		}
    };
	
	/**
	 * Handles native full-screen content, geolocation prompts, JavaScript dialogs and console
	 * output for the page.
	 */
	WebChromeClient mWebChromeClient = new WebChromeClient() {

    	//- WebChromeClient methods
    	
    	@Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // The focused child, a VideoView or any other view, is taken out of the WebView's
            // frame and played by MRAIDVideoPlayer in this view's parent. The callback type
            // depends on whether the ad is currently expanded.
            super.onShowCustomView(view, callback);
        	
        	if (view instanceof FrameLayout) {
        		FrameLayout frame = (FrameLayout) view;
    			
    			if (frame.getFocusedChild() instanceof VideoView) {
    				VideoView video = (VideoView) frame.getFocusedChild();
    				frame.removeView(video);
    				MRAIDVideoPlayer videoPlayer = new MRAIDVideoPlayer((ViewGroup) MRAIDView.this.getParent(), video, utilityController);
    				videoPlayer.startVideo(ViewState.EXPANDED != viewState ? new BannerVideoPlayerCallback(callback) : new ExpandedVideoPlayerCallback(callback));
                } else {
                	View child = frame.getFocusedChild();
                	frame.removeView(child);
                	MRAIDVideoPlayer videoPlayer = new MRAIDVideoPlayer((ViewGroup) MRAIDView.this.getParent(), child, utilityController);
                	videoPlayer.startVideo(ViewState.EXPANDED != viewState ? new BannerVideoPlayerCallback(callback) : new ExpandedVideoPlayerCallback(callback));
                }
        	}
        }

		// Kept so onGeolocationPermissionsHidePrompt can dismiss the dialog that is currently
		// showing.
		private AlertDialog geolocationPermissionPromt;

		@Override
		public void onGeolocationPermissionsHidePrompt() {
			if(geolocationPermissionPromt!=null) {
				geolocationPermissionPromt.dismiss();
			}
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			
			// The third argument of invoke is false, so the user's choice is not kept for later
			// requests from the same origin.
			AlertDialog.Builder builder = new AlertDialog.Builder(MRAIDView.this.context);
			
			LocalizedTextsProvider textsProvider = LocalizedTextsProvider.getInstance();
			// Set dialog message
			builder.setMessage(textsProvider.getText(TextResources.TXT_LOCATION_PERMISSION_PROMPT))
			// Allow if confirm
			.setPositiveButton(textsProvider.getText(TextResources.TXT_CONFIRM), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					callback.invoke(origin, true, false);
				}
			})
			// Disallow geolocation if denied
			.setNegativeButton(textsProvider.getText(TextResources.TXT_DONT_ALLOW), new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					callback.invoke(origin, false, false);
				}
			});

			geolocationPermissionPromt = builder.create();
			
			geolocationPermissionPromt.show();
		}
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Returning false leaves the alert to the WebView's default handling.
			LOGGER.d("JSAlert: " + message);
			return false;
		}
			
		@SuppressLint("NewApi")
		@Override
		public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
			// Returns true, so the WebView shows no dialog of its own; the message is only logged.
			LOGGER.d("JsBeforeUnload: " + message);
			return true;
		}
		
		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			// Returns true, so no prompt dialog is shown by the WebView; only the message is
			// logged.
			LOGGER.d("JsPrompt: " + message);
			return true;
		}
		
		@Override
    	public void onConsoleMessage(String message, int lineNumber, String sourceID) {
    		// Handler for older WebView versions; the ConsoleMessage overload below covers newer
    		// ones.
    		LOGGER.d("js_console: " + message + ", line: " + lineNumber + ", source: " + sourceID);
    	}

        @Override
        @TargetApi(Build.VERSION_CODES.FROYO)
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Error-level messages go to the error log and all others to debug; returning true
            // stops further default console output.
            String logMessage = "js_console: " + consoleMessage.message() + ", line: " + consoleMessage.lineNumber() + ", source: " + consoleMessage.sourceId();

            if (ConsoleMessage.MessageLevel.ERROR.equals(consoleMessage.messageLevel())) {
                LOGGER.e(logMessage);
            }
            else {
                LOGGER.d(logMessage);
            }

            return true;
        }

        @Override
        public boolean onJsTimeout() {
            LOGGER.d("onJsTimeout ");
            return super.onJsTimeout();
        }

        @Override
        public View getVideoLoadingProgressView() {
            return super.getVideoLoadingProgressView();
        }
    };
    
    private OrientationChangeMonitor.OrientationChangedListener orientationChangedListener = new OrientationChangeMonitor.OrientationChangedListener() {
		
		// Clears maxSizeSet at once, then on the UI thread sends the current position and screen
		// size, and lets the expanded or resized view adapt. If that adaptation fails, the view is
		// closed and the page receives an error event for the matching action.
		@Override
		public void onOrientationChanged(final int orientation) {
			LOGGER.d("ORIENTATION CHANGED: " + orientation);
			MRAIDView.this.maxSizeSet = false;
			
			MRAIDView.this.post(new SafeRunnable() {
				@Override
				public void safeRun() {
					updateSizes(container, false, true, false, true);
					
					if (viewState.equals(ViewState.EXPANDED) && expandedView != null) {
						try {
							expandedView.onOrientationChanged(orientation);
						}
						catch (ResizeException e) {
							expandedView.closeExpand();
							LOGGER.w("Failed to resize due to incorrect resizeParams.", e);
							injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS(e.getMessage(), "expand"));
						}
					}
					else if (viewState.equals(ViewState.RESIZED) && resizedView != null) {
						try {
							resizedView.onOrientationChanged(orientation);
						}
						catch (ResizeException e) {
							resizedView.closeResize();
							LOGGER.w("Failed to resize due to incorrect resizeParams.", e);
							injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS(e.getMessage(), "resize"));
						}
					}
				}
			});
		}
	};
	
	/**
	 * The controller calls these methods from bridge JavaScript; anything that changes layout is
	 * posted to the UI thread.
	 */
	private MRAIDViewCallback mraidViewCallback = new MRAIDViewCallback() {

		/**
		 * Use this to report an error to the internal logger, an exception
		 * has been thrown.
		 * 
		 * @param s - Error message
		 */
		@Override
		public void onError(String s) {
			LOGGER.e(s);
		}
		
		/**
		 * Use this to map a java interface to this webview
		 * 
		 * @param object	- The object to map
		 * @param name	- The name to use for the object
		 */
		@Override
		public void addJavascriptInterface(Object object, String name){
			LOGGER.d("addJavascriptInterface called with interfaceName: " + name);
			MRAIDView.this.addJavascriptInterface(object, name);
		}
		
		/**
		 * Injects js into the webview in this view.
		 * 
		 * @param js	- The JavaScript to be injected
		 */
		@Override
		public void injectJavaScript(String js) {
			LOGGER.d("injectJavaScript called; js: " + js);
			injectJavaScriptIntoWebView(js);
		}
		
		/**
		 * Returns the view state
		 */
		@Override
		public String getViewState() {
			// Returns the enum name in lower case, e.g. EXPANDED becomes "expanded".
			LOGGER.d("getViewState called");
			return MRAIDView.this.getViewState().toString().toLowerCase();
		}

		/**
		 * Returns true if mraid view visible
		 */
		@Override
		public boolean isMRAIDViewVisible() {
			LOGGER.d("isMRAIDViewVisible called");
			return MRAIDView.this.getVisibility() == View.VISIBLE;
		}
		
		/**
		 * Allows the view to be manipulated
		 */
		@Override
		public View getView() {
			return MRAIDView.this;
		}

		/**
		 * MRAID2 Resizing.
		 */
		@Override
		public void resizeMRAID2(final ResizeProperties resizeProperties) {
            // Interstitials ignore resize. DEFAULT and RESIZED are posted to resizeWebView,
            // EXPANDED gets an error event, and LOADING or HIDDEN are ignored without any event.
            if (!MRAIDView.this.adConfiguration.getPlacementType().equals(PlacementType.INTERSTITIAL)) {
                LOGGER.d("resize [mraid]: " + resizeProperties.toString());

                switch (MRAIDView.this.viewState) {
                    case DEFAULT:
                    case RESIZED:
                        MRAIDView.this.post(new SafeRunnable() {
                            @Override
                            public void safeRun() {
                                resizeWebView(resizeProperties);
                            }

                            @Override
                            public void onException(Exception e) {
                                // If the posted resize reports an exception, it is logged and any
                                // resized view is closed.
                                LOGGER.e("Failed to resize.", e);
                                MRAIDView.this.closeResized();
                            }
                        });
                        break;
                    case EXPANDED:
                        injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS("Resize is not allowed while expanded.", "resize"));
                        break;
                }
            }
		}
		
		/**
		 * ORMMA Resizing
		 */
		@Override
		public void resizeORMMA(final int w, final int h) {
            // Interstitials ignore ORMMA resize; only DEFAULT and EXPANDED are posted, and other
            // states are ignored without an error event.
            if (!MRAIDView.this.adConfiguration.getPlacementType().equals(PlacementType.INTERSTITIAL)) {
                LOGGER.d("resize [ormmma] called; w: " + w + ", h: " + h);

                switch (MRAIDView.this.viewState) {
                    case DEFAULT:
                    case EXPANDED:
                        MRAIDView.this.post(new SafeRunnable() {
                            @Override
                            public void safeRun() {
                                resizeWebView(w, h);
                            }

                            @Override
                            public void onException(Exception e) {
                                LOGGER.e("Failed to resize.", e);
                                MRAIDView.this.closeResized();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
		}

		// Allowed only from HIDDEN. The state changes to DEFAULT before the work is posted, so a
		// second show called before the runnable runs already gets an error event.
		@Override
		public void show() {
			LOGGER.d("show called");
			
			if (viewState.equals(ViewState.HIDDEN)) {
				viewState = ViewState.DEFAULT;

				post(new SafeRunnable() {
					@Override
					public void safeRun() {
						setVisibility(View.VISIBLE);
						
						// The visibility change above already injected viewable=true; this
						// injection reports the DEFAULT state.
						JSBridgeInjectionBuilder injectionBuilder = utilityController.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
						String js = injectionBuilder.appendState(ViewState.DEFAULT).buildInjectionString();
						injectJavaScript(js);
						
						if (adViewCallback != null) {
							adViewCallback.adViewDidShow(MRAIDView.this);
						}
					}
				});
			}
			else {
				injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS("Can't call show from " + viewState.name() + " state.", "show"));
			}
		}

		// Interstitials cannot expand, and expanding can be disabled by the host. From LOADING or
		// HIDDEN an error event is fired; a call while already EXPANDED does nothing.
		@Override
		public void expand(final Dimensions dimensions, final String URL, final ExpandProperties expandProperties, final AdType adType) {
            if (!MRAIDView.this.adConfiguration.getPlacementType().equals(PlacementType.INTERSTITIAL)) {
				if (expandingEnabled) {
					LOGGER.d("expand called; dim: " + expandProperties.toString() + ", url: " + URL);
					
					if (!ViewState.DEFAULT.equals(viewState) && !ViewState.RESIZED.equals(viewState) && !ViewState.EXPANDED.equals(viewState)) {
						injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS("Can't call expand from " + viewState.name() + " state.", "expand"));
                    }
					else if (!ViewState.EXPANDED.equals(viewState)) {
					    post(new SafeRunnable() {
							@Override
                            public void safeRun() {
								ViewGroup.LayoutParams beforeResizeParams = null;

								// Coming from RESIZED, the resize is closed first and its original
								// layout params are passed on, so the expansion can restore them
								// later.
								if (ViewState.RESIZED.equals(viewState)) {
									beforeResizeParams = resizedView.closeResize();
								}

								// A valid URL expands into a separate web view showing that URL;
								// otherwise the current content expands according to the ad type.
								if (URLUtil.isValidUrl(URL)) {
									expandedView = ExpandedWebView.expand(URL, MRAIDView.this);
								}
								else {
									expandWebView(dimensions, expandProperties, adType, beforeResizeParams);
								}
							}
						});
					}
				}
				else {
					LOGGER.d("Expand called too late. Ignoring.");
				}
			}
		}
		
		// The URL is tracked before the network check, so opens made while offline are still
		// recorded. The host's onLeave follows only when the external activity was started.
		@Override
		public void open(String url) {
			LOGGER.d("open called; url: " + url);
			
			offlineTrackingService.trackURL(url);
            if (!showNoNetworkDialog()) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                adViewCallback.onLeave();
            }
		}
		
		// Runs on the UI thread and acts by state: DEFAULT hides, RESIZED and EXPANDED close their
		// presentation, and LOADING or HIDDEN do nothing.
		@Override
		public void close() {
			LOGGER.d("close called");

			MRAIDView.this.post(new SafeRunnable() {
				@Override
				public void safeRun() {
					switch (viewState) {
						case DEFAULT:
							hide();
							break;
						case RESIZED:
							closeResized();
							break;
						case EXPANDED:
							closeExpanded();
							break;
					}
				}
			});
		}
		
		// Allowed only from DEFAULT; the state becomes HIDDEN at once, and the visibility change,
		// state injection and host callback follow on the UI thread.
		@Override
		public void hide() {
			LOGGER.d("hide called");
			
			if (viewState.equals(ViewState.DEFAULT)) {
				viewState = ViewState.HIDDEN;
				
				post(new SafeRunnable() {
					@Override
					public void safeRun() {
						// INVISIBLE keeps the view's layout space, and setVisibility also reports
						// viewable=false to the page.
						setVisibility(View.INVISIBLE);

						JSBridgeInjectionBuilder injectionBuilder = utilityController.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
						String js = injectionBuilder.appendState(ViewState.HIDDEN).buildInjectionString();
						injectJavaScriptIntoWebView(js);
						
						if (adViewCallback != null) {
							adViewCallback.adViewDidHide(MRAIDView.this);
						}
					}
				});
			}
			else {
				injectJavaScriptIntoWebView(JavaScriptLibrary.getFireErrorEventJS("Can't call hide from " + viewState.name() + " state.", "hide"));
			}
		}
		
		// No CustomViewCallback exists on this path, so the banner callback gets null and skips
		// onCustomViewHidden.
		@Override
		public void playVideo(final String url, final VideoPlaybackProperties videoPlaybackProperties) {
			MRAIDView.this.post(new SafeRunnable() {
				@Override
				public void safeRun() {
					MRAIDVideoPlayer videoPlayer = new MRAIDVideoPlayer((ViewGroup)MRAIDView.this.getParent(), url, utilityController);
			        videoPlayer.setVideoPlaybackProperties(videoPlaybackProperties);
			        videoPlayer.startVideo(new BannerVideoPlayerCallback(null));
				}
			});
		}

		// The ad reports whether it draws its own close control; the default close area shows its
		// indicator only when it does not.
		@Override
		public void onUseCustomCloseFired(final boolean useCustomClose) {
			LOGGER.d("onUseCustomCloseFired: " + useCustomClose);

			MRAIDView.this.post(new SafeRunnable() {
				@Override
				public void safeRun() {
					MRAIDView.this.buildInterstitialCloseArea(!useCustomClose);
				}
			});
		}
	};

	/**
	 * Returns true only when the device is offline and the dialog was shown; if an exception
	 * occurs it returns false, so callers go on and open the link.
	 */
	private boolean showNoNetworkDialog() {
		try {
			if (!this.monitors.getNetworkMonitor().isDeviceConnected()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
				builder.setMessage(LocalizedTextsProvider.getInstance().getText(TextResources.TXT_NO_NETWORK))
				       .setPositiveButton(LocalizedTextsProvider.getInstance().getText(TextResources.TXT_CONFIRM), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.dismiss();
				           }
				       });
				builder.create().show();
				
				return true;
			}
		}
		catch (Exception e) {
			LOGGER.e("Failed to launch network notification alert.", e);
		}
		
		return false;
	}

	@Override
	public AdAnimation getAdAnimation() {
		// These three getters return null when no ad is set, instead of failing.
		return getAd() != null ? getAd().getAnimation() : null;
	}
	
	@Override
	public Integer getRefreshInterval() {
		return getAd() != null ? getAd().getRefreshInterval() : null;
	}
	
	@Override
	public AdStatus getAdStatus() {
		return getAd() != null ? getAd().getAdStatus() : null;
	}

    /**
     * In the DEFAULT state the container frame is sent to the page as its current position each
     * time the view is attached; in other states nothing is sent.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        JSBridgeInjectionBuilder jsBridgeInjectionBuilder = utilityController.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
        SizeUnitFactory factory = SizeUnitFactory.getInstance();

        if (viewState == ViewState.DEFAULT) {
            jsBridgeInjectionBuilder.appendCurrentPosition(
                factory.getNewSizeUnit(containerDimensions.x, SizeUnitType.PIXEL),
                factory.getNewSizeUnit(containerDimensions.y, SizeUnitType.PIXEL),
                factory.getNewSizeUnit(containerDimensions.width, SizeUnitType.PIXEL),
                factory.getNewSizeUnit(containerDimensions.height, SizeUnitType.PIXEL)
            );

            injectJavaScriptIntoWebView(jsBridgeInjectionBuilder.buildInjectionString());
        }
    }

    /**
     * EXPANDED and RESIZED report the view's own frame, because it no longer matches the
     * container; DEFAULT reports the container frame; LOADING and HIDDEN send nothing.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        JSBridgeInjectionBuilder jsBridgeInjectionBuilder = utilityController.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
        SizeUnitFactory factory = SizeUnitFactory.getInstance();


        if (viewState == ViewState.EXPANDED || viewState == ViewState.RESIZED) {
            // position of the view itself while expanded or resized
            jsBridgeInjectionBuilder.appendCurrentPosition(
                    factory.getNewSizeUnit(getLeft(), SizeUnitType.PIXEL),
                    factory.getNewSizeUnit(getTop(), SizeUnitType.PIXEL),
                    factory.getNewSizeUnit(getWidth(), SizeUnitType.PIXEL),
                    factory.getNewSizeUnit(getHeight(), SizeUnitType.PIXEL)
            );

            injectJavaScriptIntoWebView(jsBridgeInjectionBuilder.buildInjectionString());
        }


        if (viewState == ViewState.DEFAULT) {
            // position of the container in the default state
            jsBridgeInjectionBuilder.appendCurrentPosition(
                    factory.getNewSizeUnit(containerDimensions.x, SizeUnitType.PIXEL),
                    factory.getNewSizeUnit(containerDimensions.y, SizeUnitType.PIXEL),
                    factory.getNewSizeUnit(containerDimensions.width, SizeUnitType.PIXEL),
                    factory.getNewSizeUnit(containerDimensions.height, SizeUnitType.PIXEL)
            );

            injectJavaScriptIntoWebView(jsBridgeInjectionBuilder.buildInjectionString());
        }

    }

    /**
     * Stores the container, which must be the base container type because of the cast, and updates
     * the container origin. It then builds a single injection from the selected parts: default
     * position at most once, current position, maximum size and screen size, all in pixels.
     */
    private void updateSizes(ViewGroup container, boolean defaultPosition, boolean currentPosition, boolean maxSize, boolean screenSize) {
        this.container= (BaseGarvevoContainer) container;

        containerDimensions.x = container.getLeft();
        containerDimensions.y = container.getTop();

        JSBridgeInjectionBuilder jsBridgeInjectionBuilder = utilityController.getJsBridgeInjectionBuilderFactory().createJsBridgeInjectionBuilder();
        SizeUnitFactory factory = SizeUnitFactory.getInstance();

        if (defaultPosition && !defaultPositionInjected) {
            defaultPositionInjected = true;

            jsBridgeInjectionBuilder.appendDefaultPosition(
                    factory.getNewSizeUnit(containerDimensions.x, SizeUnitType.PIXEL),
                    factory.getNewSizeUnit(containerDimensions.y, SizeUnitType.PIXEL),
                    factory.getNewSizeUnit(containerDimensions.width, SizeUnitType.PIXEL),
                    factory.getNewSizeUnit(containerDimensions.height, SizeUnitType.PIXEL)
            );
        }

        if (currentPosition) {
            jsBridgeInjectionBuilder.appendCurrentPosition(
                factory.getNewSizeUnit(containerDimensions.x, SizeUnitType.PIXEL),
                factory.getNewSizeUnit(containerDimensions.y, SizeUnitType.PIXEL),
                factory.getNewSizeUnit(containerDimensions.width, SizeUnitType.PIXEL),
                factory.getNewSizeUnit(containerDimensions.height, SizeUnitType.PIXEL)
            );
        }

        if (maxSize) {
            // Measures again when no maximum is set, so right after attachment the value can be
            // the content view's size before layout.
            Dimensions maxSizeDimensions = getMaxSize();
            jsBridgeInjectionBuilder.appendMaxSize(
                    factory.getNewSizeUnit(maxSizeDimensions.width, SizeUnitType.PIXEL),
                    factory.getNewSizeUnit(maxSizeDimensions.height, SizeUnitType.PIXEL)
            );
        }

        if (screenSize) {
            Dimensions screenDimensions = getScreenSize();
            jsBridgeInjectionBuilder.appendScreenSize(
                    factory.getNewSizeUnit(screenDimensions.width, SizeUnitType.PIXEL),
                    factory.getNewSizeUnit(screenDimensions.height, SizeUnitType.PIXEL)
            );
        }

        injectJavaScriptIntoWebView(jsBridgeInjectionBuilder.buildInjectionString());
    }

    /**
     * On attachment all sizes are sent, overscroll is disabled on API 9 and later, and
     * interstitials get a close area. Simple image ads may then resize the container to the image
     * size. Interstitials finally get either a visible close button or a query to the page about
     * custom close.
     */
    @Override
    public void onAddedToParent(ViewGroup container) {
        this.updateSizes(container, true, true, true, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            this.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        if (this.adConfiguration.getPlacementType().equals(PlacementType.INTERSTITIAL)) {
            this.buildInterstitialCloseArea(false);
        }

        LOGGER.d("Ad type: " + this.ad.getAdType());
        // Image resizing applies only when the configuration enables it, the ad is of the simple
        // type and no resize has been reported yet; every other case reports 0x0 with
        // resizeContainer set.
        if (this.adConfiguration.isImageBannerResizeEnabled() && this.ad.getAdType() == AdType.GARVEVO_SIMPLE && !this.alreadyResizedContainer) {
            this.utilityController.getImageSize(new OnImageSizeCallback() {
                @Override
                public void onImageSize(final int width, final int height) {
                    final int widthOnDevice = (int) (width * density);
                    final int heightOnDevice = (int) (height * density);

                    LOGGER.d("Container: " + MRAIDView.this.hashCode());
                    LOGGER.d("onImageSize: " + width + "x" + height + "; image size on device:" + widthOnDevice + "x" + heightOnDevice + "; container: " + containerDimensions.width + "x" + containerDimensions.height);

                    MRAIDView.this.post(new SafeRunnable() {
                        @Override
                        public void safeRun() {
                            // The flag is set only when a host callback exists, so without one a
                            // later attachment asks for the image size again.
                            if (MRAIDView.this.adViewCallback != null) {
                                MRAIDView.this.notifyResize(widthOnDevice, heightOnDevice, true);
                                MRAIDView.this.alreadyResizedContainer = true;
                            }
                        }
                    });
                }
            });
        }
        else {
            MRAIDView.this.post(new SafeRunnable() {
                @Override
                public void safeRun() {
                    if (adViewCallback != null) {
                        notifyResize(0, 0, true);
                    }
                }
            });
        }

        if (this.adConfiguration.getPlacementType().equals(PlacementType.INTERSTITIAL)) {
            // simple ads get a visible close button, others are asked whether they use a custom close
            if (this.ad.getAdType().equals(AdType.GARVEVO_SIMPLE)) {
                // Replaces the close area built earlier in this method with one that always shows
                // its indicator.
                this.buildDefaultCloseButton((ViewGroup) this.getParent(), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ViewGroup container = (ViewGroup) MRAIDView.this.getParent();
                            container.removeView(v);
                            mraidViewCallback.hide();
                            adViewCallback.onInterstitialDismiss(MRAIDView.this);
                        } catch (Exception e) {
                            LOGGER.e("Failed to remove close button.", e);
                        }
                    }
                });
            } else {
                // Asks the page to announce whether it uses a custom close; the answer comes back
                // through onUseCustomCloseFired, which rebuilds the close area.
                this.injectJavaScriptIntoWebView("ormmaview.fireUseCustomClose()");
            }
        }
    }

    /**
     * Switched by the host; when false, expand calls from the ad are ignored.
     */
    @Override
    public void setExpandingEnabled(boolean enabled) {
        this.expandingEnabled = enabled;
    }

    @Override
    public void refresh(Ad mediationConfig) {}

    @Override
    public Ad getMediationConfig() {
        return this.getAd();
    }

    /**
     * An expanded ad may not be stopped; every other state may.
     */
    @Override
    public boolean canStop() {
        return viewState != ViewState.EXPANDED;
    }

    @Override
    public void onRemovedFromAdContainer() {}

    /**
     * Used for inline and bridge-requested video. It reports start and finish to the host, and the
     * WebView callback is optional because playVideo passes null.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.FROYO)
	private class BannerVideoPlayerCallback implements MRAIDVideoPlayerCallback {
		private WebChromeClient.CustomViewCallback callback;

        public BannerVideoPlayerCallback(WebChromeClient.CustomViewCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onStart() {
        	LOGGER.d("video playing");
        	adViewCallback.adViewStartedVideoPlayback(MRAIDView.this);
        }
        
        @Override
        public void onError() {
        	LOGGER.e("failed to play video");

            if (this.callback != null) {
                this.callback.onCustomViewHidden();
            }

            adViewCallback.adViewFinishedVideoPlayback(MRAIDView.this);
        }
        
        @Override
        public void onClose() {
        	LOGGER.d("video finished");

            if (this.callback != null) {
                this.callback.onCustomViewHidden();
            }

            adViewCallback.adViewFinishedVideoPlayback(MRAIDView.this);
        }
	}

    /**
     * Used when video starts while the ad is expanded; it only hands the custom view back to the
     * WebView and needs a non-null callback, which onShowCustomView always supplies.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.FROYO)
	private class ExpandedVideoPlayerCallback implements MRAIDVideoPlayerCallback {
        private WebChromeClient.CustomViewCallback callback;

        public ExpandedVideoPlayerCallback(WebChromeClient.CustomViewCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onStart() {}
        
        @Override
        public void onError() {
            this.callback.onCustomViewHidden();
        }
        
        @Override
        public void onClose() {
            this.callback.onCustomViewHidden();
        }
	}
}
