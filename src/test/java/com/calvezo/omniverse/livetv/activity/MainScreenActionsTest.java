/*
 * Robolectric tests for MainActivity's About, Share and Search actions and its reactions to Wi-Fi
 * loss, screen changes and location fixes, each starting from a freshly reset TestPortal. Actions
 * go through the action bar helper, and the test inspects the intent the activity recorded as
 * started. Wi-Fi loss comes from TestPortal.setWifi and is answered through its dialog. Screen
 * changes arrive as broadcasts, and location as a fired alarm plus a simulated fix. Many effects
 * are posted to the main looper, so tests either idle it or hand a condition to
 * TestPortal.waitFor.
 */
package com.calvezo.omniverse.livetv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.TestPortal;
import com.calvezo.omniverse.livetv.adapter.ChannelsAdapter;
import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.APIBundle;
import com.calvezo.omniverse.livetv.api.model.Channel;
import com.calvezo.omniverse.livetv.receiver.WifiStateReceiver;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's About, Share and Search actions, and its answers to Wi-Fi, screen and location changes. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenActionsTest {

	@Before
	public void setUp() throws Exception {
		TestPortal.reset();
	}

	@After
	public void tearDown() {
		// the dialog's OK turns the app-wide checker off for the rest of the JVM
		WifiStateReceiver.setCheckerEnabled(true);
	}

	/**
	 * Runs every task already queued on the main looper, so posted dialog dismissals, finishes and
	 * broadcast handling have happened before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Collects only channel titles across all groups and skips group rows; with the portal's five
	 * channels and no filter it returns five entries.
	 */
	private static List<String> shownChannels(MainActivity main) {
		ChannelsAdapter adapter = main.getChannelHelper().getAdapter();
		List<String> titles = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				titles.add(((Channel) adapter.getChild(g, c)).getTitle());
			}
		}
		return titles;
	}

	@Test
	public void aboutFromTheActionAndTheTitleShowsVersionBundleAndHomepage() throws Exception {
		MainActivity main = TestPortal.startMain();
		main.getActionBarHelper().startAction(main.mAboutAction);
		Intent intent = shadowOf(main).getNextStartedActivity();
		// getNextStartedActivity only records the launch, so the recorded intent is built into a
		// running AboutActivity to read its views.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
		assertEquals("Version 1.0\nBundle " + APIBundle.getBundle(),
				((TextView) about.findViewById(R.id.about_version_text)).getText().toString());
		TextView link = (TextView) about.findViewById(R.id.about_homepage_link);
		// The homepage is read from the TextView's URL span, so the link text must be linkified
		// with the app_home_url string.
		assertEquals(main.getString(R.string.app_home_url), link.getUrls()[0].getURL());

		// Clicking the action bar title is a second route to About; only the target class of the
		// recorded intent is compared.
		main.findViewById(R.id.widget_actionbar_title).performClick();
		assertEquals(AboutActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareOpensTheSendChooserWithTheShareMessage() throws Exception {
		MainActivity main = TestPortal.startMain();
		main.getActionBarHelper().startAction(main.mShareAction);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real send intent in EXTRA_INTENT. Its text ends with the
		// portal's current base URL plus /download/android.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Watch live TV on your Android: " + TestPortal.server().getBaseUrl() + "/download/android",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void searchFiltersTheListAndClosingTheBoxRestoresIt() throws Exception {
		MainActivity main = TestPortal.startMain();
		main.getActionBarHelper().startAction(main.mSearchAction);
		((EditText) main.findViewById(R.id.widget_searchbox_input)).setText("cine");
		assertTrue(TestPortal.waitFor(() -> shownChannels(main).equals(List.of("Omni Cinema"))));

		// A second search key press closes the box: its input view leaves the hierarchy and the
		// full five-channel list comes back.
		main.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH));
		assertNull(main.findViewById(R.id.widget_searchbox_input));
		assertTrue(TestPortal.waitFor(() -> shownChannels(main).size() == 5));
	}

	/**
	 * Returns the newest dialog after checking that it is showing and carries the Wi-Fi warning
	 * title, so a Wi-Fi test fails here if no warning appeared.
	 */
	private static AlertDialog wifiDialog(MainActivity main) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.wifi_notconnected_title), shadowOf(dialog).getTitle());
		return dialog;
	}

	@Test
	public void wifiLossAsksAndOkGoesOn() throws Exception {
		MainActivity main = TestPortal.startMain();
		TestPortal.setWifi(false);
		AlertDialog dialog = wifiDialog(main);
		// OK dismisses the warning and keeps the activity and its full list.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		assertEquals(5, shownChannels(main).size());
	}

	@Test
	public void wifiLossAsksAndCancelQuits() throws Exception {
		MainActivity main = TestPortal.startMain();
		TestPortal.setWifi(false);
		// Cancel finishes the activity, which is only visible once idle has run the click's posted
		// work.
		wifiDialog(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void screenOffPausesThePlayerAndUnlockResumesIt() throws Exception {
		MainActivity main = TestPortal.startMainWithPlayer();
		main.playChannel(101);
		assertTrue(TestPortal.waitFor(() -> main.getVideoHelper().isPlaying()));

		// The screen-off broadcast reaches the activity's receiver and stops playback after one
		// idle. Resuming after ACTION_USER_PRESENT takes asynchronous work, so it is awaited.
		main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertFalse(main.getVideoHelper().isPlaying());
		main.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		assertTrue(TestPortal.waitFor(() -> main.getVideoHelper().isPlaying()));
	}

	/**
	 * Counts requests whose path starts with /api/channels, meaning channel-list loads; the count
	 * includes those made while the activity started.
	 */
	private static int channelListRequests() {
		int count = 0;
		for (String request : TestPortal.server().getRequests()) {
			count += request.startsWith("/api/channels") ? 1 : 0;
		}
		return count;
	}

	/** The location poller's alarm goes off and the provider gives this fix. */
	private static void locationFix(MainActivity main, double latitude, double longitude) throws Exception {
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		// Fires the PendingIntent of the next scheduled alarm as the alarm manager would, then
		// idles so whatever it starts has run before the fix is delivered.
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		idle();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		// The fix is delivered to listeners registered with the shadow LocationManager.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
	}

	@Test
	public void locationFixSetsTheApiLocationAndReloadsTheListOnce() throws Exception {
		MainActivity main = TestPortal.startMain();
		// The baseline excludes start-up loads. The first fix must add exactly one list request
		// and show the reload toast.
		int before = channelListRequests();
		locationFix(main, 48.85, 2.35);
		assertEquals(48.85, API.getInstance().getLocation().getLatitude(), 0);
		assertTrue(TestPortal.waitFor(() -> channelListRequests() == before + 1 && main.getChannelHelper().isChannelListLoaded()));
		assertEquals(main.getString(R.string.main_location_reload), ShadowToast.getTextOfLatestToast());

		// A second fix at another place updates the API location but must not reload again, even
		// after two seconds of looper time.
		locationFix(main, 45.76, 4.84);
		assertEquals(45.76, API.getInstance().getLocation().getLatitude(), 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(before + 1, channelListRequests());
	}
}
