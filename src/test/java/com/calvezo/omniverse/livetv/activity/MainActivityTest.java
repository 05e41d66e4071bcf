/*
 * Robolectric tests that start MainActivity against the portal replacement held by TestPortal.
 * They check that the expandable list shows the portal's groups and channels in portal order. They
 * also check that when startMain runs after TestPortal.stop(), the activity shows the init-error
 * dialog, and its positive button reloads the list once the API base URL points at the running
 * server again.
 */
package com.calvezo.omniverse.livetv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.TestPortal;
import com.calvezo.omniverse.livetv.adapter.ChannelsAdapter;
import com.calvezo.omniverse.livetv.api.APILinks;
import com.calvezo.omniverse.livetv.api.model.Channel;
import com.calvezo.omniverse.livetv.api.model.Group;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts from a reset portal, because the retry test stops it and rewrites the
		// shared API base URL.
		TestPortal.reset();
	}

	@Test
	public void startShowsThePortalsGroupsAndChannels() throws Exception {
		MainActivity activity = TestPortal.startMain();
		ChannelsAdapter adapter = activity.getChannelHelper().getAdapter();
		List<String> shown = new ArrayList<String>();
		// Flattens the expandable adapter into one list, with each group title followed by its
		// channels indented two spaces, so a single equals check covers titles, order and which
		// group each channel sits in.
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			shown.add(((Group) adapter.getGroup(g)).getTitle());
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				shown.add("  " + ((Channel) adapter.getChild(g, c)).getTitle());
			}
		}
		assertEquals(List.of("News & Sports", "  Omni News", "  Omni Sports",
				"Entertainment", "  Omni Music", "  Omni Cinema", "  Night Owl"), shown);
	}

	@Test
	public void portalDownShowsRetryDialogAndRetryLoadsTheList() throws Exception {
		TestPortal.stop();
		MainActivity activity = TestPortal.startMain();
		// With the portal unreachable, startMain returns with no list loaded, and the newest
		// dialog must be the init-error one.
		assertFalse(activity.getChannelHelper().isChannelListLoaded());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.api_error_init_title), shadowOf(dialog).getTitle());

		// The retry can only succeed once the static base URL names the running server again. The
		// reload does not finish inside the click, so the loaded flag is handed to waitFor instead
		// of being asserted at once.
		APILinks.API_BASEURL_CALVEZO_OMNIVERSE = TestPortal.server().getBaseUrl();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestPortal.waitFor(() -> activity.getChannelHelper().isChannelListLoaded()));
	}
}
