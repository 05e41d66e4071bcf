/*
 * Drives RecordingsActivity under Robolectric against the test portal, with a DVR account logged
 * in before each test. Each test opens the screen through MainActivity's recordings action, so the
 * started intent is kept in mRequest and the recordings screen's result can later be handed back
 * to MainActivity as the answer to it. rows reads each laid-out row back as one string, and
 * weatherId reads the portal's stored state, so a test can check both what the screen shows and
 * what reached the server.
 */
package com.calvezo.omniverse.livetv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.TestPortal;
import com.calvezo.omniverse.livetv.api.API;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordingsTest {
	/**
	 * Built in setUp; tests reach MainActivity through get() and pass the controller to
	 * TestPortal.returnToMain.
	 */
	private ActivityController<MainActivity> mMain;
	/**
	 * The intent MainActivity started for a result when opening recordings, kept so returnToMain
	 * can deliver the recordings screen's result as the answer to that request.
	 */
	private Intent mRequest;

	/** MainActivity with alice (DVR, quota 2) logged in. */
	@Before
	public void setUp() throws Exception {
		// Reset runs before MainActivity starts, so nothing reaches the portal before it is in its
		// reset state.
		TestPortal.reset();
		mMain = TestPortal.startMainController();
		// The login result becomes the API singleton's user after MainActivity is up; every screen
		// a test opens afterwards runs with it set.
		API.getInstance().setUser(API.getInstance().login("alice@example.com", "alice123"));
	}

	/** Opens Recordings with MainActivity's action; returns it once its list shows. */
	private RecordingsActivity openRecordings() throws Exception {
		// Goes through the action bar helper instead of building the intent here, so the test
		// covers the intent MainActivity itself creates.
		mMain.get().getActionBarHelper().startAction(mMain.get().mRecordingsAction);
		// Robolectric records the started activity instead of launching it; the next line builds
		// RecordingsActivity from that captured intent.
		mRequest = shadowOf(mMain.get()).getNextStartedActivityForResult().intent;
		RecordingsActivity recordings = Robolectric.buildActivity(RecordingsActivity.class, mRequest).setup().get();
		ListView list = recordings.findViewById(R.id.recordings_list);
		// Rows appear only after the portal answers, so the helper waits for the first one before
		// returning.
		TestPortal.waitFor(() -> list.getChildCount() > 0);
		return recordings;
	}

	/** The rows as "channel | programme | status". */
	private static List<String> rows(RecordingsActivity recordings) {
		ViewGroup list = recordings.findViewById(R.id.recordings_list);
		List<String> rows = new ArrayList<String>();
		// Reads the child views currently laid out, not the adapter, so the strings are what each
		// row's three text views show.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// For the seeded recording this gives "Omni News | Yesterday's News | RECORDED".
			rows.add(text(row, R.id.recordings_list_item_title) + " | " + text(row, R.id.recordings_list_item_program) + " | " + text(row, R.id.recordings_list_item_status));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The id of alice's recording of "Weather" (programme 101-4) at the portal, 0 if none. */
	private static int weatherId() {
		// Asks the portal server directly, so it reports what the portal stored regardless of what
		// the list shows.
		try {
			JSONArray recordings = TestPortal.server().getUserState("alice@example.com").getJSONArray("recordings");
			for (int i = 0; i < recordings.length(); i++) {
				JSONObject recording = recordings.getJSONObject(i);
				// Matches by title only; with several "Weather" entries the first one is returned.
				if (recording.getString("title").equals("Weather")) {
					return recording.getInt("id");
				}
			}
			// 0 means none is stored; removeFromTheContextMenuDeletesItAtThePortal waits for this
			// value.
			return 0;
		} catch (JSONException e) {
			// Turns the checked JSONException into an AssertionError so the helper can run inside
			// waitFor lambdas.
			throw new AssertionError(e);
		}
	}

	@Test
	public void listShowsTheUsersRecordingsWithTheirStatus() throws Exception {
		assertEquals(List.of("Omni News | Yesterday's News | RECORDED"), rows(openRecordings()));
	}

	@Test
	public void refreshReloadsTheList() throws Exception {
		RecordingsActivity recordings = openRecordings();
		// a recording added elsewhere (another device)
		API.getInstance().addToDvr(101, "101-4", 0);
		try {
			((ViewGroup) recordings.findViewById(R.id.widget_actionbar_actions)).getChildAt(0).performClick();
			// The list was loaded before addToDvr, so the second row shows up only if the refresh
			// button fetched the list again; the new recording is SCHEDULED and comes second.
			assertTrue(TestPortal.waitFor(() -> rows(recordings).size() == 2));
			assertEquals("Omni News | Weather | SCHEDULED", rows(recordings).get(1));
		} finally {
			// Runs even when an assertion fails; the recording is looked up by title because the
			// portal chose its id.
			API.getInstance().removeFromDvr(weatherId());
		}
	}

	@Test
	public void playReturnsTheRecordingsStreamAndMainPlaysIt() throws Exception {
		RecordingsActivity recordings = openRecordings();
		// Clicking the first row finishes RecordingsActivity, which is how it returns the chosen
		// recording.
		shadowOf((ListView) recordings.findViewById(R.id.recordings_list)).performItemClick(0);
		assertTrue(recordings.isFinishing());

		// Delivers that result to MainActivity as the answer to mRequest.
		TestPortal.returnToMain(mMain, mRequest, recordings);
		assertTrue(TestPortal.waitFor(() -> mMain.get().getVideoHelper().getPlayedUrl() != null));
		// The seeded recording's stream is the portal's DVR stream for id 1.
		assertEquals(TestPortal.server().getBaseUrl() + "/dvr/1.m3u8", mMain.get().getVideoHelper().getPlayedUrl().toString());
	}

	@Test
	public void removeFromTheContextMenuDeletesItAtThePortal() throws Exception {
		// Added before the screen opens, so the list loads two rows and the new recording is the
		// one at index 1.
		API.getInstance().addToDvr(101, "101-4", 0);
		RecordingsActivity recordings = openRecordings();
		ListView list = recordings.findViewById(R.id.recordings_list);
		// A long click opens the row's context menu as an AlertDialog.
		list.getChildAt(1).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter items = menu.getListView().getAdapter();
		// The remove entry is found by its label, so the test does not depend on menu order.
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i).toString().equals(recordings.getString(R.string.context_recordings_remove))) {
				shadowOf(menu).clickOnItem(i);
			}
		}
		// The row must leave the list and the recording must leave the portal; weatherId drops to
		// 0 once it is gone.
		assertTrue(TestPortal.waitFor(() -> rows(recordings).size() == 1));
		assertTrue(TestPortal.waitFor(() -> weatherId() == 0));
	}
}
