/*
 * Drives MRAIDView inside a BaseGarvevoContainer that is set as an activity's content, reaching
 * private fields and a nested class through reflection. setUp builds a fresh activity, container
 * and view for each test. recordCallbacks swaps in a dynamic proxy for AdViewCallback that logs
 * each call's name, arguments and thread into mCalls, so tests can assert what was reported and on
 * which thread. The tests cover a failed HTML build, load-timeout timers and the thread of their
 * report, an ORMMA resize, and ResizedMRAID2View offsets and widths.
 */
package com.garvevo.mobilesdk.view.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garvevo.mobilesdk.bridge.controllers.Controller.Dimensions;
import com.garvevo.mobilesdk.bridge.controllers.UtilityController;
import com.garvevo.mobilesdk.cache.CacheServer;
import com.garvevo.mobilesdk.configuration.AdConfiguration;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.ResizeProperties;
import com.garvevo.mobilesdk.monitor.Monitors;
import com.garvevo.mobilesdk.view.BaseGarvevoContainer;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The MRAID ad view under Robolectric: loading, its timeout, and resizing. */
@RunWith(RobolectricTestRunner.class)
public class MRAIDViewTest {
	private Activity mActivity;
	private BaseGarvevoContainer mContainer;
	private MRAIDView mView;
	/** Each AdViewCallback call: method name, arguments, thread. */
	private final List<Object[]> mCalls = new ArrayList<>();

	@Before
	public void setUp() {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// An anonymous subclass whose empty onLayout leaves the children where they are.
		mContainer = new BaseGarvevoContainer(mActivity) {
			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
			}
		};
		mView = new MRAIDView(mActivity, new Dimensions(), new AdConfiguration(), new Monitors(), new Ad());
		mContainer.addView(mView);
		mActivity.setContentView(mContainer);
	}

	/**
	 * Cancels the web view client's timer after each test so that its thread does not run on into
	 * the next test.
	 */
	@After
	public void tearDown() throws Exception {
		((Timer) field(mView.mWebViewClient, "timer").get(mView.mWebViewClient)).cancel();
	}

	/**
	 * getDeclaredField looks only at the owner's runtime class, not its superclasses, so the field
	 * must be declared there.
	 */
	private static Field field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private void recordCallbacks() {
		// The handler returns null for every method; that suits void callbacks, but a method with
		// a primitive return would throw on unboxing.
		mView.setAdViewCallback((AdViewCallback) Proxy.newProxyInstance(AdViewCallback.class.getClassLoader(),
				new Class<?>[] { AdViewCallback.class }, (proxy, method, args) -> {
					// Storing the current thread lets a test check which thread delivered the
					// call.
					mCalls.add(new Object[] { method.getName(), args, Thread.currentThread() });
					return null;
				}));
	}

	private static ResizeProperties resizeProperties(int width, int height, int offsetX, int offsetY) {
		ResizeProperties props = new ResizeProperties();
		props.setWidth(width);
		props.setHeight(height);
		props.setOffsetX(offsetX);
		props.setOffsetY(offsetY);
		// Every property set from this helper allows off-screen placement and puts the close
		// button top right, so tests differ only in size and offset.
		props.setAllowOffscrean(true);
		props.setCustomClosePosition(ResizeProperties.ClosePosition.TOP_RIGHT);
		return props;
	}

	@Test
	public void adHtmlThatCannotBeBuiltIsReportedAsLoadFailure() throws Exception {
		CacheServer.init(mActivity);
		recordCallbacks();
		// utilityController is replaced by reflection with one whose copy always throws
		// IOException, so building the ad HTML fails.
		field(mView, "utilityController").set(mView, new UtilityController(null, null, null, null) {
			@Override
			public String copyTextFromJarIntoAssetDir(String alias, String source) throws IOException {
				throw new IOException("no " + source);
			}
		});
		mView.loadContent(1);
		// Exactly one callback, adViewDidFailLoading: the IOException surfaces as one failure
		// report rather than as an exception from loadContent.
		assertEquals(1, mCalls.size());
		assertEquals("adViewDidFailLoading", mCalls.get(0)[0]);
	}

	@Test
	public void pageStartCancelsThePreviousLoadTimeout() throws Exception {
		// The timer field is read three times: as constructed, after the first onPageStarted and
		// after the second.
		Field timer = field(mView.mWebViewClient, "timer");
		Timer initial = (Timer) timer.get(mView.mWebViewClient);
		mView.mWebViewClient.onPageStarted(mView, "about:blank", null);
		Timer first = (Timer) timer.get(mView.mWebViewClient);
		mView.mWebViewClient.onPageStarted(mView, "about:blank", null);
		for (Timer cancelled : new Timer[] { initial, first }) {
			try {
				// Timer.schedule throws IllegalStateException once a timer is cancelled; a
				// schedule that succeeds means an earlier timer is still alive, and it is
				// cancelled before fail() so no thread lingers.
				cancelled.schedule(new TimerTask() {
					@Override
					public void run() {
					}
				}, 60000);
				cancelled.cancel();
				fail("the timer of an earlier page start still runs");
			} catch (IllegalStateException expected) {
			}
		}
	}

	@Test
	public void loadTimeoutIsReportedOnTheMainThreadAndOnlyToACallback() throws Exception {
		Class<?> client = mView.mWebViewClient.getClass();
		// Through the nested class's constructor the test runs the timeout task directly; the
		// enclosing client instance is passed first, then the web view and the URL.
		Constructor<?> constructor = Class.forName(client.getName() + "$WebViewTimeoutTask")
				.getDeclaredConstructor(client, WebView.class, String.class);
		constructor.setAccessible(true);
		TimerTask timeout = (TimerTask) constructor.newInstance(mView.mWebViewClient, mView, "about:blank");
		// Runs once with no callback set, which must not throw; idle() then runs whatever the task
		// posted to the main looper.
		timeout.run();
		shadowOf(Looper.getMainLooper()).idle();

		recordCallbacks();
		// The second run is on a separate thread, as a Timer would run it; join waits for it, and
		// idle() then delivers what it posted.
		Thread timerThread = new Thread(timeout);
		timerThread.start();
		timerThread.join();
		shadowOf(Looper.getMainLooper()).idle();
		// One call, recorded on the main looper's thread, shows that the report is handed to the
		// main thread instead of being made on the worker thread.
		assertEquals(1, mCalls.size());
		assertEquals("adViewDidFailLoading", mCalls.get(0)[0]);
		assertSame(Looper.getMainLooper().getThread(), mCalls.get(0)[2]);
	}

	@Test
	public void failedFirstOrmmaResizeIsReportedToTheAd() throws Exception {
		// DEFAULT is set first so the final check shows the state unchanged after the failed
		// resize.
		mView.setViewState(ViewState.DEFAULT);
		MRAIDViewCallback mraid = (MRAIDViewCallback) field(mView, "mraidViewCallback").get(mView);
		// A width of 100000 is far beyond the view's space; idle() runs what resizeORMMA posted
		// before the loaded URL and state are checked.
		mraid.resizeORMMA(100000, 50);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript: ", shadowOf(mView).getLastLoadedUrl());
		assertEquals(ViewState.DEFAULT, mView.getViewState());
	}

	@Test
	public void resizeAgainKeepsTheRequestedOffset() throws Exception {
		mView.onAddedToParent(mContainer);
		ResizeProperties props = resizeProperties(50, 50, 10, 20);
		ResizedMRAID2View resized = ResizedMRAID2View.createResizedView(props, mView);
		// createResizedView applies the properties once and resize applies them again; had the
		// second pass added to the first, the margins would read 20 and 40 instead of 10 and 20.
		resized.resize(props);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mView.getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);
	}

	@Test
	public void resizeWithUndefinedWidthReportsTheAppliedWidth() throws Exception {
		mView.onAddedToParent(mContainer);
		recordCallbacks();
		// A width of -1 leaves the width undefined, so the applied width is taken from the
		// activity's content view.
		ResizedMRAID2View.createResizedView(resizeProperties(-1, 50, 0, 0), mView);
		int contentWidth = mActivity.findViewById(android.R.id.content).getWidth();
		// Checked first so that a zero width on both sides cannot make the comparisons below pass
		// trivially.
		assertTrue(contentWidth > 0);
		Object[] args = (Object[]) mCalls.get(0)[1];
		assertEquals("adViewDidResize", mCalls.get(0)[0]);
		// The callback's second argument must equal the content width, and so must
		// getAdSize().width.
		assertEquals(contentWidth, args[1]);
		assertEquals(contentWidth, mView.getAdSize().width);
	}
}
