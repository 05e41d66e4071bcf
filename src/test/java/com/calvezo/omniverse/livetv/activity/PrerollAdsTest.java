/*
 * Robolectric tests, in landscape, that start MainActivity with the portal replacement's init
 * answer selecting one ad provider, and follow a channel request through the pre-roll ad. Each
 * test calls start, which notes how many requests the server already holds so later checks see
 * only this test's requests, then playChannel, then drives the provider's player callbacks or
 * activity result. The channel's info request must be absent while the ad runs and appear exactly
 * once after the ad completes, is skipped, errors or turns out empty. It must not appear at all
 * when the user left first.
 */
package com.calvezo.omniverse.livetv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.TestPortal;
import com.calvezo.omniverse.livetv.util.ads.YumeInterface;
import com.calvezo.omniverse.livetv.util.ads.brightrollsdk.Ad;
import com.calvezo.omniverse.livetv.util.ads.brightrollsdk.AdActivity;
import com.calvezo.omniverse.livetv.widget.VideoViewExt;
import com.garvevo.mobilesdk.vast.GarvevoVideoView;
import com.yume.android.sdk.YuMeAdEvent;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import tvportal.PortalServer;

/** A pre-roll ad from each provider the portal's init answer selects, then the channel plays (anonymous user). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PrerollAdsTest {
	private PortalServer mServer;
	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;
	/**
	 * Index into the server's request log where this test's requests begin.
	 */
	private int mFirstRequest;

	/** MainActivity launched on Wi-Fi with the given ad block in the init answer, past onStart's delayed player check. */
	private void start(String ads) throws Exception {
		mServer = TestPortal.reset();
		// Selecting the ad block before startMainController is what puts it into the init answer
		// the activity reads while starting.
		mServer.selectAds(ads);
		mFirstRequest = mServer.getRequests().size();
		mController = TestPortal.startMainController();
		mActivity = mController.get();
		assertTrue(mActivity.getChannelHelper().isChannelListLoaded());
		idle(1000);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private boolean adShown() {
		return mActivity.findViewById(R.id.videoplayer_ads_holder).getVisibility() == View.VISIBLE;
	}

	/** This test's requests to the portal replacement. */
	private List<String> requests() {
		List<String> all = mServer.getRequests();
		// A live view from mFirstRequest to the end of the log.
		return all.subList(mFirstRequest, all.size());
	}

	/**
	 * Prefix counting; callers add "?" after the channel number, so "/api/channel/102?" cannot
	 * also match a longer number such as 1020.
	 */
	private long requests(String prefix) {
		return requests().stream().filter(r -> r.startsWith(prefix)).count();
	}

	/** The channel's ChannelInfo request went out once and the player got its stream. */
	private void assertPlays(int channel) throws Exception {
		VideoViewExt player = mActivity.findViewById(R.id.videoplayer_videoview);
		// For channel 102 the player must end up on baseUrl + "/live/102/low.m3u8".
		String stream = mServer.getBaseUrl() + "/live/" + channel + "/low.m3u8";
		assertTrue(TestPortal.waitFor(() -> player.getVideoURI() != null && stream.equals(player.getVideoURI().toString())));
		assertEquals(1, requests("/api/channel/" + channel + "?"));
	}

	/** Smartclip's linear ad view, once the SDK has fetched and parsed its VAST and started the video. */
	private VideoView smartclipAd() throws Exception {
		ViewGroup ads = mActivity.findViewById(R.id.videoplayer_ads);
		// Waits until the ads container holds a view with id 111 whose video path is set, then
		// checks that path is the server's /ad.mp4.
		assertTrue(TestPortal.waitFor(() -> ads.findViewById(111) != null && shadowOf((VideoView) ads.findViewById(111)).getVideoPath() != null));
		VideoView view = ads.findViewById(111);
		assertEquals(mServer.getBaseUrl() + "/ad.mp4", shadowOf(view).getVideoPath());
		return view;
	}

	@Test
	public void yumeAdCompletesThenTheChannelPlays() throws Exception {
		start("yume");
		mActivity.playChannel(102);
		assertTrue(adShown());
		// While the ad is showing, no channel info has been requested yet.
		assertEquals(0, requests("/api/channel/"));
		assertPlays(102);
		// Yume's last reported event must be ad completed once the channel plays.
		assertEquals(YuMeAdEvent.YUME_ADEVENT_ADCOMPLETED, YumeInterface.getInstance().getCurrentEvent());
		assertFalse(adShown());
	}

	@Test
	public void garvevoAdCompletesThenTheChannelPlays() throws Exception {
		start("garvevo");
		mActivity.playChannel(102);
		assertTrue(adShown());
		assertTrue(((ViewGroup) mActivity.findViewById(R.id.videoplayer_ads)).getChildAt(0) instanceof GarvevoVideoView);
		assertEquals(0, requests("/api/channel/"));
		assertPlays(102);
		assertFalse(adShown());
	}

	@Test
	public void smartclipPlaysItsVastAdWithTrackingThenTheChannel() throws Exception {
		start("smartclip");
		mActivity.playChannel(102);
		VideoView ad = smartclipAd();
		assertTrue(ad.isShown());
		// Duration 5000 and a seek to 4000 put playback at 80%, past the three-quarter mark, which
		// is why /t/q3 is among the expected tracking requests; the idle lets posted work run.
		shadowOf(ad).setDuration(5000);
		shadowOf(ad).getOnPreparedListener().onPrepared(null);
		ad.seekTo(4000);
		idle(300);
		assertEquals(0, requests("/api/channel/"));
		// Completion of the ad video is what triggers the single channel info request.
		shadowOf(ad).getOnCompletionListener().onCompletion(null);
		assertPlays(102);
		List<String> tracked = List.of("/vast", "/t/impression", "/t/creativeView", "/t/start", "/t/q3", "/t/complete");
		assertTrue(TestPortal.waitFor(() -> requests().containsAll(tracked)));
	}

	@Test
	public void smartclipEmptyVastGoesStraightToTheChannel() throws Exception {
		// The empty VAST yields no ad: one /empty request, the channel plays and the ad holder
		// stays hidden.
		start("smartclip/empty");
		mActivity.playChannel(102);
		assertPlays(102);
		assertEquals(1, requests("/empty"));
		assertFalse(adShown());
	}

	@Test
	public void smartclipMediaErrorGoesOnToTheChannel() throws Exception {
		start("smartclip");
		mActivity.playChannel(102);
		// A media error still leads to the channel and sends one /t/error tracking request.
		shadowOf(smartclipAd()).getOnErrorListener().onError(null, 1, 0);
		assertPlays(102);
		assertTrue(TestPortal.waitFor(() -> requests("/t/error") == 1));
	}

	@Test
	public void smartclipAdPageStaysOpenOnAKeyOtherThanBack() throws Exception {
		start("smartclip");
		mActivity.playChannel(102);
		// A touch on the ad opens the click-through page as the last child of the ads container; a
		// non-back key such as volume up must leave it shown.
		smartclipAd().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ViewGroup ads = mActivity.findViewById(R.id.videoplayer_ads);
		WebView page = (WebView) ads.getChildAt(ads.getChildCount() - 1);
		assertEquals(mServer.getBaseUrl() + "/click", shadowOf(page).getLastLoadedUrl());
		page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(page.isShown());
	}

	@Test
	public void skipButtonEndsTheAdAfterTheTimeoutAndPlaysTheChannel() throws Exception {
		start("smartclip");
		mActivity.playChannel(102);
		smartclipAd();
		View skip = mActivity.findViewById(R.id.videoplayer_ads_skip_button);
		assertTrue(skip.isShown());
		// The skip button is visible but disabled until the timeout passes.
		assertFalse(skip.isEnabled());
		idle(5000); // skip_ad_timeout
		assertTrue(skip.isEnabled());
		skip.performClick();
		assertPlays(102);
		assertFalse(adShown());
	}

	@Test
	public void adLeftWithBackBeforeItArrivesBringsNoChannel() throws Exception {
		start("smartclip");
		mActivity.playChannel(102);
		// Back is pressed before the VAST arrives.
		mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// the VAST arrives after the user has left the player; its ad ends unseen
		shadowOf(smartclipAd()).getOnCompletionListener().onCompletion(null);
		// Alternates looper time with real sleeps so work finishing on other threads can reach the
		// main looper before asserting no channel was requested.
		for (int i = 0; i < 20; i++) {
			idle(100);
			Thread.sleep(50);
		}
		assertEquals(0, requests("/api/channel/"));
	}

	@Test
	public void brightrollAdActivityResultPlaysTheChannel() throws Exception {
		start("brightroll");
		// The Brightroll ad is fetched at start, signalled by this log line, with exactly one VAST
		// request for siteId 1.
		assertTrue(TestPortal.waitFor(() -> ShadowLog.getLogsForTag("debug").stream().anyMatch(l -> l.msg.equals("Ad downloading finish!"))));
		assertEquals(1, requests("/brightroll/vast?siteId=1&"));
		mActivity.playChannel(101);
		// Here playChannel starts AdActivity for a result instead of showing an in-view ad.
		ShadowActivity.IntentForResult ad = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(AdActivity.class.getName(), ad.intent.getComponent().getClassName());
		assertEquals(Ad.REQUEST_CODE_ACTIVITY_COMPLETED, ad.requestCode);
		// the ad activity covers MainActivity, which gets the result as Android delivers it
		mController.pause().stop();
		mController.restart();
		// RESULT_OK with no data reaches the stopped activity; after resume, channel 101 plays.
		shadowOf(mActivity).receiveResult(ad.intent, Activity.RESULT_OK, null);
		mController.resume();
		assertPlays(101);
	}
}
