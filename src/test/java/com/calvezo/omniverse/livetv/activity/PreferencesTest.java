/*
 * Robolectric tests that open PreferencesActivity through MainActivity's preferences action and
 * drive it as a user would, by tapping rows of the preference list and answering dialogs. Each
 * effect is then read back through Settings and AccountHelper. The parental-control screen is
 * reached through the intent the preferences screen starts, resolved against the manifest. Its
 * password dialog gates enabling, disabling and entry, and the chosen allowed content rating
 * decides whether a rated channel is watchable.
 */
package com.calvezo.omniverse.livetv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.calvezo.omniverse.livetv.CalveZoTV;
import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.Settings;
import com.calvezo.omniverse.livetv.TestPortal;
import com.calvezo.omniverse.livetv.activity.helper.AccountHelper;
import com.calvezo.omniverse.livetv.api.model.Channel;
import com.calvezo.omniverse.livetv.model.AppSettings;
import com.calvezo.omniverse.livetv.model.AuthSetting;
import com.calvezo.omniverse.livetv.model.ParentalControlSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Preferences from the main screen, and parental control through its implicit action. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Before
	public void setUp() throws Exception {
		TestPortal.reset();
	}

	/**
	 * Robolectric only records the launch, so the preferences intent is built into a running
	 * activity here.
	 */
	private static PreferencesActivity openPreferences(MainActivity main) {
		main.getActionBarHelper().startAction(main.mPreferencesAction);
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
	}

	/** Taps the preference's row in the screen's list. */
	private static void click(PreferenceActivity activity, String key) {
		// Idling first lets the list settle. The row is then matched by identity in the root
		// adapter, so the key must name a preference on that screen; an unknown key taps nothing.
		// The second idle runs whatever the tap posted.
		shadowOf(Looper.getMainLooper()).idle();
		Preference preference = activity.findPreference(key);
		ListAdapter adapter = activity.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) == preference) {
				activity.getListView().performItemClick(null, i, adapter.getItemId(i));
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Works only when the newest dialog is the parental-control password dialog; the idle lets the
	 * resulting toast or activity start happen.
	 */
	private static void passwordDialog(String password) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.parent_control_password_text)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Where the parental-control intent leads, as Android resolves it through the manifest. */
	private static String target(Context context, Intent intent) {
		// Resolves with no flags and takes the matched activity's class name; a null dereference
		// here means nothing in the manifest handles the intent.
		return context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	@Test
	@Config(qualifiers = "large")
	public void optionsChangeWhatTheAppReads() throws Exception {
		// Stay-logged starts true, so tapping userAutoLogin must leave it false.
		AccountHelper.setAuthSetting("alice@example.com", "alice123", true);
		MainActivity main = TestPortal.startMain();
		PreferencesActivity prefs = openPreferences(main);
		// Each tap toggles one checkbox preference, and the assertions below fix the state each
		// one must end in.
		click(prefs, "appOnlyChannelList");
		click(prefs, "appWifiChecker");
		click(prefs, "tvguide24time");
		click(prefs, "userAutoLogin");
		AppSettings app = Settings.getInstance().getApplication();
		assertTrue(app.isShowOnlyChannelsList());
		assertFalse(app.isEnableWifiChecker());
		assertTrue(app.isTvguide24format());
		assertFalse(AccountHelper.getAuthSetting(main).isStayLogged());
	}

	@Test
	public void clearUserDataAsksThenForgetsTheLogin() throws Exception {
		// Stay-logged starts false. After clearing, login and password are empty and the flag
		// reads true.
		AccountHelper.setAuthSetting("alice@example.com", "alice123", false);
		MainActivity main = TestPortal.startMain();
		PreferencesActivity prefs = openPreferences(main);
		click(prefs, "clearUserData");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(prefs.getString(R.string.preferences_clearuserdata_dialog_message), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AuthSetting auth = AccountHelper.getAuthSetting(main);
		assertEquals("", auth.getLogin());
		assertEquals("", auth.getPassword());
		assertTrue(auth.isStayLogged());
	}

	@Test
	public void parentalControlEnablesWithPasswordFiltersAndDisables() throws Exception {
		MainActivity main = TestPortal.startMain();
		PreferencesActivity prefs = openPreferences(main);
		click(prefs, "appParentalControl");
		// The row starts an implicit intent rather than naming the activity, so target checks
		// where Android would send it.
		Intent intent = shadowOf(prefs).getNextStartedActivity();
		assertEquals(PreferencesParentalControlActivity.class.getName(), target(prefs, intent));
		PreferencesParentalControlActivity pc = Robolectric.buildActivity(PreferencesParentalControlActivity.class, intent).setup().get();
		Channel cinema = CalveZoTV.getChannel(104); // content rating 0x0108: parental guidance
		// Parental control is still off, so the rated channel is watchable.
		assertTrue(cinema.isWatchable());

		click(pc, "pcEnableDisable");
		// Enabling asks for a new password; 1234 becomes the stored password and the rated channel
		// stops being watchable.
		passwordDialog("1234");
		ParentalControlSettings settings = Settings.getInstance().getParentalControl();
		assertTrue(settings.isEnabled());
		assertEquals("1234", settings.getPassword());
		assertFalse(cinema.isWatchable());

		click(pc, "pcContentFilter");
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4); // 14+
		click(pc, "pcFilterDrugs");
		// After choosing the level and toggling the drugs filter, the allowed rating is the 14+
		// level ORed with one more flag, and with that allowance the rated channel is watchable
		// again.
		assertEquals(ParentalControlSettings.LEVEL_14PLUS | 0x200, Settings.getInstance().getParentalControl().getAllowedContentRating());
		assertTrue(cinema.isWatchable());

		click(pc, "pcEnableDisable"); // disabling asks for the password too
		passwordDialog("4321");
		// A wrong password leaves control on. The right one turns it off, clears the allowed
		// rating to 0 and disables the content filter row.
		assertTrue(Settings.getInstance().getParentalControl().isEnabled());
		click(pc, "pcEnableDisable");
		passwordDialog("1234");
		assertFalse(Settings.getInstance().getParentalControl().isEnabled());
		assertEquals(0, Settings.getInstance().getParentalControl().getAllowedContentRating());
		assertFalse(pc.findPreference("pcContentFilter").isEnabled());
	}

	@Test
	public void enteringEnabledParentalControlAsksForThePassword() throws Exception {
		MainActivity main = TestPortal.startMain();
		// Enabled directly through Settings, so the preferences screen opens with control already
		// on.
		Settings.getInstance().getParentalControl().enable(main, "1234");
		PreferencesActivity prefs = openPreferences(main);

		click(prefs, "appParentalControl");
		// A wrong password shows the toast and starts nothing; only the right password leads to
		// the parental-control activity.
		passwordDialog("4321");
		assertEquals(prefs.getString(R.string.parental_control_password_wrong), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(prefs).getNextStartedActivity());

		click(prefs, "appParentalControl");
		passwordDialog("1234");
		assertEquals(PreferencesParentalControlActivity.class.getName(), target(prefs, shadowOf(prefs).getNextStartedActivity()));
	}
}
