/*
 * Plays channels from MainActivity's channel list and checks the player, the media controller, the
 * portal's request log and the dialogs that playback can raise. setUp resets the portal and
 * registers a ShadowMediaPlayer create listener, so mMediaPlayer holds the most recently created
 * MediaPlayer for reading its volume or raising errors. The helpers find a channel's row by its
 * Channel item, tap it and wait for playback or a dialog, find views in the media controller's own
 * window, and advance the main looper's clock with idle so timed behaviour fires without real
 * waiting. tearDown clears any stay-logged-in credentials a test saved.
 */
package com.calvezo.omniverse.livetv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.TestPortal;
import com.calvezo.omniverse.livetv.activity.helper.AccountHelper;
import com.calvezo.omniverse.livetv.activity.helper.VideoHelper;
import com.calvezo.omniverse.livetv.api.APILinks;
import com.calvezo.omniverse.livetv.api.model.Channel;
import com.calvezo.omniverse.livetv.api.model.Session;
import com.calvezo.omniverse.livetv.model.ParentalControlSettings;
import com.calvezo.omniverse.livetv.widget.VideoViewExt;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Watching a channel from the main screen (a phone unless a test says otherwise) against the portal replacement. */
@RunWith(RobolectricTestRunner.class)
public class WatchChannelTest {
	/**
	 * Replaced by the create listener each time playback creates a MediaPlayer.
	 */
	private MediaPlayer mMediaPlayer;

	@Before
	public void setUp() throws Exception {
		TestPortal.reset();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mMediaPlayer = player);
	}

	/** No stay-logged-in user for the tests that follow. */
	@After
	public void tearDown() {
		// Clears the e-mail, password and stay-logged-in flag that a test may have saved through
		// setAuthSetting.
		AccountHelper.setAuthSetting("", "", false);
	}

	private static void idle(int seconds) {
		// Runs the tasks due within that many seconds on the paused main looper and advances its
		// clock, so the app's timers fire without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static VideoViewExt player(MainActivity activity) {
		return (VideoViewExt) activity.findViewById(R.id.videoplayer_videoview);
	}

	/** The channel's row in the list. */
	private static View row(MainActivity activity, int channelId) {
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.channels_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			// Child i shows the item at the first visible position plus i; group rows and other
			// items fail the Channel check and are skipped.
			Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
			if (item instanceof Channel && ((Channel) item).getId() == channelId) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row for channel " + channelId);
	}

	/** A tap on the channel's row; waits until the player plays or a dialog shows. */
	private static VideoViewExt tap(MainActivity activity, int channelId) throws Exception {
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.channels_list);
		View row = row(activity, channelId);
		int position = list.getPositionForView(row);
		// Clicks through the list with the row's flat position and id, so the list's own
		// item-click handling runs.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		VideoViewExt player = player(activity);
		// Either outcome ends the wait; each test asserts which one happened.
		TestPortal.waitFor(() -> player.isPlaying() || TestPortal.isDialogShowing());
		return player;
	}

	/** A view of the media controller's window, which shows over the playing player. */
	private static View controller(int id) {
		// Searches every window the window manager holds, because the controller shows in its own
		// window, not among the activity's views.
		for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
			View view = window.findViewById(id);
			// Only a shown view counts, so a hidden copy in another window is passed over.
			if (view != null && view.isShown()) {
				return view;
			}
		}
		throw new AssertionError("media controller not shown");
	}

	private static void back(MainActivity activity) {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static void touch(View view, float x, float y) {
		// A single ACTION_DOWN at (x, y) with no up event is enough for the volume bar and the
		// seek time bar.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private static String stream(int channelId, String quality) {
		// Channel 101 at low quality gives the base URL followed by /live/101/low.m3u8.
		return TestPortal.server().getBaseUrl() + "/live/" + channelId + "/" + quality + ".m3u8";
	}

	/** A dialog button pressed; the dialog hands the click on through the main looper. */
	private static void click(AlertDialog dialog, int which) {
		// The button's click reaches the dialog's listener through the main looper, so the looper
		// is idled before the test reads the outcome.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		assertTrue(TestPortal.isDialogShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tapPlaysTheChannelsStreamWithTheMediaController() throws Exception {
		MainActivity activity = TestPortal.startMainWithPlayer();
		VideoViewExt player = tap(activity, 101);
		assertTrue(player.isPlaying());
		// In the large landscape layout a tap plays the channel in place with its low stream.
		assertEquals(stream(101, "low"), player.getVideoURI().toString());

		// The same button pauses and then resumes.
		controller(R.id.widget_mediacontroller_pause).performClick();
		assertFalse(player.isPlaying());
		controller(R.id.widget_mediacontroller_pause).performClick();
		// Resuming completes asynchronously, hence the wait.
		assertTrue(TestPortal.waitFor(player::isPlaying));

		View volume = controller(R.id.widget_mediacontroller_volumebar);
		// One fifth of the inner height below the top padding is expected to give 80, so the top
		// of the bar is full volume.
		touch(volume, volume.getWidth() / 2f, volume.getPaddingTop() + (volume.getHeight() - volume.getPaddingTop() - volume.getPaddingBottom()) / 5f); // 80 %
		// The volume is stored from 0 to 100 in the player's preferences, where 50 is only the
		// fallback, and reaches MediaPlayer scaled to 0.8.
		assertEquals(80, player.getVideoSharedPreferences().getInt("volume", 50));
		assertEquals(0.8f, shadowOf(mMediaPlayer).getLeftVolume(), 0.01f);

		controller(R.id.widget_mediacontroller_fullscreen_button).performClick();
		assertEquals(VideoHelper.STATE_FULLSCREEN, activity.getVideoHelper().getState());
		// Back leaves full screen but keeps playing.
		back(activity);
		assertEquals(VideoHelper.STATE_VISIBLE, activity.getVideoHelper().getState());
		assertTrue(player.isPlaying());
	}

	@Test
	public void contextMenuPlaysTheChannelAndTheQualitySwitchPlaysTheOtherStream() throws Exception {
		MainActivity activity = TestPortal.startMainWithPlayer();
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.channels_list);
		list.showContextMenuForChild(row(activity, 101));
		// Playing from the context menu opens the player full screen.
		shadowOf(dialog()).clickOnItem(0); // Play
		VideoViewExt player = player(activity);
		assertTrue(TestPortal.waitFor(player::isPlaying));
		assertEquals(VideoHelper.STATE_FULLSCREEN, activity.getVideoHelper().getState());
		assertEquals(stream(101, "low"), player.getVideoURI().toString());

		// Switching to high restarts the same channel on its high stream.
		controller(R.id.widget_mediacontroller_stream_high).performClick();
		assertEquals(stream(101, "high"), player.getVideoURI().toString());
		assertTrue(TestPortal.waitFor(player::isPlaying));

		back(activity);
		tap(activity, 102); // the quality chosen is the one asked for next
		// The last channel request in the portal log belongs to channel 102's tap and must ask for
		// quality=high.
		String request = TestPortal.server().getRequests().stream().filter(r -> r.startsWith("/api/channel/")).reduce((a, b) -> b).get();
		assertTrue(request, request.startsWith("/api/channel/102?") && request.contains("quality=high"));
		assertEquals(stream(102, "high"), player.getVideoURI().toString());
	}

	@Test
	public void paidChannelStopsAtTheWatchTimeoutAndSendsAnonymousViewerToLogin() throws Exception {
		MainActivity activity = TestPortal.startMainWithPlayer();
		VideoViewExt player = tap(activity, 102);
		// 200 s of the paid channel as an anonymous viewer, which must not yet stop it.
		idle(200);
		back(activity);
		tap(activity, 101); // free: the paid channel's time-out ends with it
		// 300 s on the free channel: it keeps playing and no login screen starts, so the paid
		// channel's time-out was cancelled.
		idle(300);
		assertTrue(player.isPlaying());
		assertNull(shadowOf(activity).getNextStartedActivity());

		back(activity);
		tap(activity, 102);
		assertTrue(player.isPlaying());
		// A fresh 300 s on the paid channel stops it and starts login for a result with
		// needSubscription set.
		idle(300);
		assertFalse(player.isPlaying());
		Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("needSubscription", false));
	}

	@Test
	public void paidChannelSendsUserWithoutItToSubscriptionsAndFreeSdChannelOffersItsLowStream() throws Exception {
		// Saved credentials with stay-logged-in set, so MainActivity starts logged in; tearDown
		// clears them.
		AccountHelper.setAuthSetting("bob@example.com", "bob123", true);
		MainActivity activity = TestPortal.startMainWithPlayer();
		VideoViewExt player = tap(activity, 102);
		idle(300);
		assertFalse(player.isPlaying());
		// A logged-in user without the channel's subscription is sent to SubscriptionsActivity,
		// not to login.
		assertEquals(SubscriptionsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		tap(activity, 103);
		// Channel 103 is played on its high stream so that, after the wait, the dialog offering
		// the free low stream appears.
		controller(R.id.widget_mediacontroller_stream_high).performClick();
		assertTrue(TestPortal.waitFor(player::isPlaying));
		idle(300);
		AlertDialog offer = dialog();
		assertEquals(activity.getString(R.string.videoplayer_freesdmode_dialog_title), shadowOf(offer).getTitle());
		// Accepting the offer switches to the low stream, which then plays.
		click(offer, DialogInterface.BUTTON_POSITIVE);
		assertEquals(stream(103, "low"), player.getVideoURI().toString());
		assertTrue(TestPortal.waitFor(player::isPlaying));
	}

	@Test
	public void brokenButtonOfTheStreamErrorReportsTheChannelToThePortal() throws Exception {
		MainActivity activity = TestPortal.startMainWithPlayer();
		tap(activity, 101);
		// Simulates the server dying mid-stream on the MediaPlayer the player created.
		shadowOf(mMediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		AlertDialog error = dialog();
		assertEquals(activity.getString(R.string.widget_videoview_error_title), shadowOf(error).getTitle());
		click(error, DialogInterface.BUTTON_NEGATIVE); // Broken
		assertTrue(TestPortal.waitFor(() -> !TestPortal.server().getBrokenReports().isEmpty()));
		// The report holds channel id, quality and stream URL separated by spaces.
		assertEquals("101 low " + stream(101, "low"), TestPortal.server().getBrokenReports().get(0));
	}

	/** The app's clock is the device clock here (its classes on the seek path read it), so the test can let time pass. */
	@Test
	@Config(qualifiers = "xlarge-land", instrumentedPackages = {"com.calvezo.omniverse.livetv.api.model", "com.calvezo.omniverse.livetv.activity.action",
			"com.calvezo.omniverse.livetv.widget"})
	public void seekPlaysTheChannelFromTheChosenOffset() throws Exception {
		MainActivity activity = TestPortal.startMainWithPlayer();
		VideoViewExt player = tap(activity, 104);
		// Channel 104's stream carries a token and sm=t in its query, unlike the plain streams of
		// the other channels.
		String url = stream(104, "low") + "?token=104&sm=t";
		assertEquals(url, player.getVideoURI().toString());
		// After 120 s of playback, halfway along the time bar is about 60 s back, which the offset
		// check below expects.
		idle(120);

		// The menu key opens the quick popup menu; its seek entry is found by label.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		ViewGroup menu = (ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < menu.getChildCount(); i++) {
			TextView title = (TextView) menu.getChildAt(i).findViewById(R.id.widget_quickpopupmenu_btn_title);
			if (title.getText().toString().equals(activity.getString(R.string.action_seek))) {
				menu.getChildAt(i).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog seek = dialog();
		View timebar = seek.findViewById(R.id.dialog_channel_seek_timebar);
		// Touches the middle of the time bar, half the watched time back.
		touch(timebar, timebar.getWidth() / 2f, timebar.getHeight() / 2f); // half way back
		click(seek, DialogInterface.BUTTON_POSITIVE);
		String played = player.getVideoURI().toString();
		assertTrue(played, played.startsWith(url + "&offset="));
		// Adding 8 skips the length of "&offset=".
		long offset = Long.parseLong(played.substring(played.indexOf("&offset=") + 8));
		// Half of 120 s is 60; the bounds allow 10 s either way.
		assertTrue("offset " + offset, offset > 50 && offset < 70);
		assertTrue(TestPortal.waitFor(player::isPlaying));
	}

	@Test
	public void parentalControlKeepsAChannelAboveTheAllowedRatingFromPlaying() throws Exception {
		MainActivity activity = TestPortal.startMainWithPlayer();
		// Parental control is turned on with PIN 1234 before any channel is tapped.
		new ParentalControlSettings().enable(activity, "1234");
		// Kept so the test can show that the blocked tap sent no request at all.
		int requests = TestPortal.server().getRequests().size();
		VideoViewExt player = tap(activity, 104); // content rating 0x0108, allowed: children
		assertFalse(player.isPlaying());
		// The restriction dialog shows instead of playback.
		assertEquals(activity.getString(R.string.parental_control_restricted), shadowOf(dialog()).getMessage());
		assertEquals(requests, TestPortal.server().getRequests().size()); // no channel request
	}

	@Test
	public void noChannelInfoShowsRetryDialogAndRetryPlays() throws Exception {
		MainActivity activity = TestPortal.startMainWithPlayer();
		// Stopped after MainActivity has loaded, so only the channel info request fails.
		TestPortal.stop();
		VideoViewExt player = tap(activity, 101);
		assertFalse(player.isPlaying());
		AlertDialog error = dialog();
		assertEquals(activity.getString(R.string.api_error_nochannelinfo_title), shadowOf(error).getTitle());

		// the portal is back (the replacement on a new port)
		APILinks.API_BASEURL_CALVEZO_OMNIVERSE = TestPortal.server().getBaseUrl();
		// The session gets the new base URL as well as the static API link, so the retried request
		// reaches the running portal.
		new Session().setBaseUrl(APILinks.API_BASEURL_CALVEZO_OMNIVERSE);
		// Retry fetches the channel info again and starts the low stream.
		click(error, DialogInterface.BUTTON_POSITIVE);
		assertTrue(TestPortal.waitFor(player::isPlaying));
		assertEquals(stream(101, "low"), player.getVideoURI().toString());
	}
}
