/*
 * Exercises TvGuideActivity as opened from MainActivity's channel list: the programme list with 12
 * or 24 hour times, expanding a programme, playing the channel from a context menu, recording for
 * a DVR user up to the quota, an empty guide and a failed load. openGuide clicks a channel row's
 * guide button, keeps the started intent in mRequest and builds the activity from it with
 * startGuide, which waits until rows or a dialog appear. Tests change the default time zone,
 * preferences or portal state, so tearDown restores the zone and the recording test deletes what
 * it added in a finally block.
 */
package com.calvezo.omniverse.livetv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.TestPortal;
import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.APILinks;
import com.calvezo.omniverse.livetv.api.model.TVGuideItem;

import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TvGuideTest {
	/**
	 * Captured when the instance is built, before a test can change it; JUnit creates a new
	 * instance for each test, so tearDown restores the zone that test started with.
	 */
	private final TimeZone mZone = TimeZone.getDefault();
	/**
	 * Set by openGuide; playFromTheContextMenuReturnsTheChannelAndMainPlaysIt passes it to
	 * returnToMain.
	 */
	private Intent mRequest;

	@Before
	public void setUp() throws Exception {
		TestPortal.reset();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(mZone);
	}

	/** Opens the channel's guide with its row's guide button in MainActivity's list; returns it once it shows its list or a dialog. */
	private TvGuideActivity openGuide(MainActivity main, String channel) throws Exception {
		ViewGroup channels = main.findViewById(R.id.channels_list);
		// Clicks the guide button of every laid-out row whose title matches; rows without a title
		// view are skipped by the null check.
		for (int i = 0; i < channels.getChildCount(); i++) {
			TextView title = channels.getChildAt(i).findViewById(R.id.channels_list_item_title);
			if (title != null && title.getText().toString().equals(channel)) {
				channels.getChildAt(i).findViewById(R.id.channels_list_item_tvguide).performClick();
			}
		}
		mRequest = shadowOf(main).getNextStartedActivityForResult().intent;
		return startGuide(mRequest);
	}

	private static TvGuideActivity startGuide(Intent intent) throws Exception {
		TvGuideActivity guide = Robolectric.buildActivity(TvGuideActivity.class, intent).setup().get();
		ViewGroup list = guide.findViewById(R.id.tvguide_list);
		// Either rows or a dialog ends the wait, because an empty or failed guide shows a dialog
		// and no rows.
		TestPortal.waitFor(() -> list.getChildCount() > 0 || TestPortal.isDialogShowing());
		return guide;
	}

	/** The guide's row showing the programme. */
	private static View row(TvGuideActivity guide, String programme) {
		ViewGroup list = guide.findViewById(R.id.tvguide_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.tvguide_list_item_title)).getText().toString().equals(programme)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + programme);
	}

	/** Waits until the guide has marked the programme on air and scrolled to it, expanded; returns its name. */
	private static String onAir(TvGuideActivity guide) throws InterruptedException {
		ListAdapter adapter = ((ListView) guide.findViewById(R.id.tvguide_list)).getAdapter();
		// A one-element array lets the lambda store the name it finds.
		String[] name = new String[1];
		TestPortal.waitFor(() -> {
			for (int i = 0; i < adapter.getCount(); i++) {
				TVGuideItem item = (TVGuideItem) adapter.getItem(i);
				// The item must be both active and expanded; if several match, the last one wins.
				if (item.isActive() && item.isExpanded()) {
					name[0] = item.getProgrammeName();
				}
			}
			return name[0] != null;
		});
		return name[0];
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static AlertDialog latestAlert() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void guideShowsTheChannelsProgrammesIn12Or24HourTimeAsSettingsSay() throws Exception {
		MainActivity main = TestPortal.startMain();
		// a zone where the first programme starts at noon
		long start = API.getInstance().getTVGuide(101).getItem(1).getStartdatetime();
		// The zone offset is noon minus that time of day, in milliseconds: a programme starting at
		// 09:30 UTC (34200 s) gives (43200 - 34200) * 1000 = 9000000 ms, and it then shows as
		// 12:00 in the new default zone.
		TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600 - start % 86400) * 1000, "Noon"));

		TvGuideActivity guide = openGuide(main, "Omni News");
		ListAdapter adapter = ((ListView) guide.findViewById(R.id.tvguide_list)).getAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			shown.add(((TVGuideItem) adapter.getItem(i)).getProgrammeName());
		}
		// The adapter holds the channel's five programmes in this order.
		assertEquals(List.of("Early Edition", "Morning Report", "Live Desk", "World Tonight", "Weather"), shown);
		assertEquals("12:00 PM", text(row(guide, "Early Edition"), R.id.tvguide_list_item_time));

		// commit writes synchronously, so the guide opened on the next line already reads the
		// 24-hour setting.
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("tvguide24time", true).commit();
		guide = openGuide(main, "Omni News");
		// The 24-hour format uses a dot as separator.
		assertEquals("12.00", text(row(guide, "Early Edition"), R.id.tvguide_list_item_time));
	}

	@Test
	public void clickingAProgrammeExpandsIt() throws Exception {
		TvGuideActivity guide = openGuide(TestPortal.startMain(), "Omni News");
		// Lets the guide finish expanding the on-air programme before the test expands another
		// row.
		onAir(guide);
		ListView list = guide.findViewById(R.id.tvguide_list);
		shadowOf(list).performItemClick(list.indexOfChild(row(guide, "Early Edition")));
		// Waits for the expanded layout, then checks that it shows the programme's description.
		assertTrue(TestPortal.waitFor(() -> row(guide, "Early Edition").findViewById(R.id.tvguide_list_item_expanded_layout).getVisibility() == View.VISIBLE));
		assertEquals("The night's headlines", text(row(guide, "Early Edition"), R.id.tvguide_list_item_exp_desc));
	}

	@Test
	public void playFromTheContextMenuReturnsTheChannelAndMainPlaysIt() throws Exception {
		ActivityController<MainActivity> main = TestPortal.startMainController();
		TvGuideActivity guide = openGuide(main.get(), "Omni News");
		// Long-clicks the row of the programme on air to open its context menu.
		row(guide, onAir(guide)).performLongClick();
		AlertDialog menu = latestAlert();
		ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			// The play entry is found by its label, so menu order does not matter.
			if (items.getItem(i).toString().equals(guide.getString(R.string.context_play_channel))) {
				shadowOf(menu).clickOnItem(i);
			}
		}
		// Choosing play finishes the guide, which hands the channel back to MainActivity.
		assertTrue(guide.isFinishing());

		TestPortal.returnToMain(main, mRequest, guide);
		assertTrue(TestPortal.waitFor(() -> main.get().getVideoHelper().getPlayedUrl() != null));
		// MainActivity plays the channel's live stream in low quality.
		assertEquals(TestPortal.server().getBaseUrl() + "/live/101/low.m3u8", main.get().getVideoHelper().getPlayedUrl().toString());
	}

	@Test
	public void recordAddsARecordingForADvrUserAndAFullQuotaShowsItsDialog() throws Exception {
		MainActivity main = TestPortal.startMain();
		// The guide's record buttons act for this logged-in DVR user.
		API.getInstance().setUser(API.getInstance().login("alice@example.com", "alice123"));
		TvGuideActivity guide = openGuide(main, "Omni News");
		try {
			// The first recording succeeds: a toast confirms it and the portal stores a recording
			// titled World Tonight.
			row(guide, "World Tonight").findViewById(R.id.tvguide_list_item_dvr).performClick();
			assertTrue(TestPortal.waitFor(() -> ShadowToast.getLatestToast() != null));
			assertEquals(guide.getString(R.string.recordings_recorded), ShadowToast.getTextOfLatestToast());
			assertTrue(recordings().toString().contains("\"title\":\"World Tonight\""));

			// alice's quota is 2: one seeded recording and this one
			row(guide, "Weather").findViewById(R.id.tvguide_list_item_dvr).performClick();
			// This time a dialog with the no-space message appears instead of a toast.
			assertTrue(TestPortal.waitFor(TestPortal::isDialogShowing));
			assertEquals(guide.getString(R.string.recordings_no_space), shadowOf(latestAlert()).getMessage().toString());
		} finally {
			// Runs even after a failed assertion and removes each World Tonight recording found,
			// whatever id the portal gave it.
			JSONArray recordings = recordings();
			for (int i = 0; i < recordings.length(); i++) {
				JSONObject recording = recordings.getJSONObject(i);
				if (recording.getString("title").equals("World Tonight")) {
					API.getInstance().removeFromDvr(recording.getInt("id"));
				}
			}
		}
	}

	private static JSONArray recordings() throws Exception {
		return TestPortal.server().getUserState("alice@example.com").getJSONArray("recordings");
	}

	@Test
	public void emptyGuideShowsItsMessageAndCloses() throws Exception {
		// Opens the guide directly with the extras it reads; the test expects channel 103 to have
		// no programmes.
		Intent intent = new Intent().putExtra("channel_id", 103).putExtra("channel_title", "Omni Music");
		TvGuideActivity guide = startGuide(intent);
		AlertDialog dialog = latestAlert();
		assertEquals(guide.getString(R.string.api_error_tvguideempty_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// OK on the empty-guide dialog finishes the guide.
		assertTrue(TestPortal.waitFor(guide::isFinishing));
	}

	@Test
	public void loadErrorShowsRetryDialogAndRetryLoadsTheGuide() throws Exception {
		// With the portal stopped, the first guide load fails and a retry dialog shows.
		TestPortal.stop();
		TvGuideActivity guide = startGuide(new Intent().putExtra("channel_id", 101).putExtra("channel_title", "Omni News"));
		AlertDialog dialog = latestAlert();
		assertEquals(guide.getString(R.string.api_error_notvguide_title), shadowOf(dialog).getTitle().toString());

		// server() gives the running portal; its base URL is copied into the API link so the
		// retried load reaches it.
		APILinks.API_BASEURL_CALVEZO_OMNIVERSE = TestPortal.server().getBaseUrl();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ViewGroup list = guide.findViewById(R.id.tvguide_list);
		// Five rows, the same five programmes as in the first test.
		assertTrue(TestPortal.waitFor(() -> list.getChildCount() == 5));
	}
}
