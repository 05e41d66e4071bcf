/*
 * Tests the account screens end to end. Each test resets the portal replacement and API state,
 * launches MainActivity, and drives LoginActivity, RegisterActivity, RemindActivity or
 * LocationActivity through their views. Each screen is built on its own, so results are handed
 * back by hand with receiveResult. Assertions check what the screens show and what the portal
 * recorded: its request log, counted by path prefix, and its per-user state. Request code 2 opens
 * login from MainActivity and location from login; code 1 opens registration.
 */
package com.calvezo.omniverse.livetv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.calvezo.omniverse.livetv.CalveZoTV;
import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.TestPortal;
import com.calvezo.omniverse.livetv.api.API;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import tvportal.PortalServer;

/** Login, logout, registration, password reminder and home location, through their screens against the portal replacement. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The server returned by reset(), kept to read its request log and user state.
	 */
	private PortalServer mServer;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so no login from an earlier test carries over.
		mServer = TestPortal.reset();
	}

	@Test
	public void loginShowsLogoutAndRecordingsAndReloadsTheChannelList() throws Exception {
		MainActivity main = TestPortal.startMain();
		assertTrue(actions(main).contains("Login"));
		// Without "stay logged in", so nothing is stored for later starts.
		login(main, "alice@example.com", "alice123", false);

		List<String> actions = actions(main);
		// Checks the whole switch at once: logout and recordings appear and login disappears.
		assertTrue(actions.contains("Logout") && actions.contains("Recordings") && !actions.contains("Login"));
	}

	@Test
	public void wrongPasswordShowsTheLoginErrorAndAnEmptyFieldIsRefused() throws Exception {
		LoginActivity login = openLogin(TestPortal.startMain());
		EditText password = login.findViewById(R.id.loginform_password_text);
		((EditText) login.findViewById(R.id.loginform_email_text)).setText("alice@example.com");
		// With the email filled and the password empty, validation disables the button and sets
		// the field error before any request.
		assertFalse(login.findViewById(R.id.loginform_login_button).isEnabled());
		assertEquals(login.getString(R.string.validate_login_password_empty), String.valueOf(password.getError()));

		// A wrong password brings the login error alert, and the screen stays open with no
		// session.
		submitLogin(login, "alice@example.com", "wrong", false);
		assertEquals(login.getString(R.string.api_error_login_title), shadowOf(latestAlert()).getTitle());
		assertFalse(login.isFinishing());
		assertFalse(API.getInstance().isLoggedIn());
	}

	@Test
	public void stayLoggedInLogsInAgainOnTheNextStart() throws Exception {
		login(TestPortal.startMain(), "alice@example.com", "alice123", true);
		// The login data is stored in the background, so the test waits until the preferences hold
		// the password.
		assertTrue(TestPortal.waitFor(() -> String.valueOf(storedAuth()).contains("alice123")));

		// reset() clears the API singleton and the session but not the app's preferences, so the
		// next start can only log in from the stored data.
		TestPortal.reset();
		MainActivity main = TestPortal.startMain();
		assertEquals("alice@example.com", API.getInstance().getUser().getEmail());
		assertTrue(actions(main).contains("Logout"));
	}

	@Test
	public void logoutLogsThePortalSessionOutAndShowsLoginAgain() throws Exception {
		MainActivity main = TestPortal.startMain();
		login(main, "alice@example.com", "alice123", false);
		// Triggers the logout action as a tap in the action bar would.
		main.getActionBarHelper().startAction(main.mLogoutAction);

		// Logout finishes asynchronously, so the test waits for the bar to change.
		assertTrue(TestPortal.waitFor(() -> actions(main).contains("Login")));
		assertFalse(actions(main).contains("Logout") || actions(main).contains("Recordings"));
		assertTrue(count("/api/logout") > 0);
		assertFalse(API.getInstance().isLoggedIn());
	}

	@Test
	public void registrationCreatesAndLogsInTheAccountThenAsksForTheHomeLocation() throws Exception {
		LoginActivity login = openLogin(TestPortal.startMain());
		// nanoTime makes the address unique, because all tests in the JVM share one server, which
		// keeps registered accounts.
		String email = "reg" + System.nanoTime() + "@example.com";
		RegisterActivity register = openRegister(login);
		submitRegister(register, email);
		AlertDialog done = latestAlert();
		assertEquals(register.getString(R.string.api_register_complete_title), shadowOf(done).getTitle());
		// Confirming the dialog finishes the registration screen.
		ok(done);

		assertTrue(register.isFinishing());
		// Hands the registration result to the login screen, which then holds the session and
		// opens the location screen with request code 2.
		shadowOf(login).receiveResult(new Intent(login, RegisterActivity.class), shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertEquals(email, API.getInstance().getUser().getEmail());
		assertTrue(API.getInstance().isLoggedIn());
		assertEquals(email, mServer.getUserState(email).getString("email"));
		assertEquals(LocationActivity.class.getName(), started(login, 2).getComponent().getClassName());
	}

	@Test
	public void registrationShowsTheInvalidAndTheTakenEmailErrors() throws Exception {
		RegisterActivity register = openRegister(openLogin(TestPortal.startMain()));
		EditText email = register.findViewById(R.id.registerform_email_text);
		// An address without a top-level domain fails validation before any request is made.
		email.setText("joe@example");
		((EditText) register.findViewById(R.id.registerform_password_text)).setText("secret1");
		((EditText) register.findViewById(R.id.registerform_password_repeat_text)).setText("secret1");
		assertFalse(register.findViewById(R.id.registerform_register_button).isEnabled());
		assertEquals(register.getString(R.string.validate_login_email_notvalid), String.valueOf(email.getError()));

		// An existing account's address reaches the server, whose message is shown word for word.
		submitRegister(register, "alice@example.com");
		AlertDialog error = latestAlert();
		assertEquals(register.getString(R.string.api_error_register_title), shadowOf(error).getTitle());
		assertEquals("Email already registered", shadowOf(error).getMessage());
		assertFalse(register.isFinishing());
	}

	@Test
	public void reminderSendsPasswordResetAndAnUnknownEmailShowsTheError() throws Exception {
		LoginActivity login = openLogin(TestPortal.startMain());
		login.findViewById(R.id.loginform_remind_button).performClick();
		// The remind screen is built from the intent the login screen started, which was not
		// started for a result.
		RemindActivity remind = Robolectric.buildActivity(RemindActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();

		// An unknown address brings the error alert; OK leaves the screen open for a second try.
		submitRemind(remind, "nobody@example.com");
		AlertDialog error = latestAlert();
		assertEquals(remind.getString(R.string.api_remind_error), shadowOf(error).getMessage());
		ok(error);

		submitRemind(remind, "bob@example.com");
		AlertDialog sent = latestAlert();
		assertEquals(remind.getString(R.string.api_remind_message), shadowOf(sent).getMessage());
		// The server logged a reset request that carries this address as a query parameter.
		assertTrue(mServer.getRequests().stream().anyMatch(r -> r.startsWith("/api/passwordreset?") && r.contains("email=bob@example.com")));
		ok(sent);
		assertTrue(remind.isFinishing());
	}

	@Test
	public void loginWithoutHomeLocationOpensLocationWhichPostsTheChosenCity() throws Exception {
		MainActivity main = TestPortal.startMain();
		String email = "loc" + System.nanoTime() + "@example.com";
		// Registers directly through the API, so the account has no home location and login goes
		// on to the location screen.
		assertTrue(API.getInstance().register(email, "secret1").getId() > 0);
		LoginActivity login = openLogin(main);
		submitLogin(login, email, "secret1", false);
		Intent request = started(login, 2);
		LocationActivity location = Robolectric.buildActivity(LocationActivity.class, request).setup().get();

		// the Geocoder gives no answer here: the screen falls back to countries and their cities
		assertTrue(TestPortal.waitFor(() -> location.findViewById(R.id.location_country_search_holder).getVisibility() == View.VISIBLE));
		((Spinner) location.findViewById(R.id.location_country_spinner)).setSelection(7);
		ListView cities = location.findViewById(R.id.location_list);
		// Waits for the selected country's city list; its third entry is expected to be Chicago.
		assertTrue(TestPortal.waitFor(() -> cities.getCount() > 2 && "Chicago".equals(cities.getItemAtPosition(2))));
		// Choosing the city posts it as the home location and finishes the screen.
		cities.performItemClick(null, 2, 2);

		assertTrue(TestPortal.waitFor(location::isFinishing));
		JSONObject home = mServer.getUserState(email).getJSONObject("home_location");
		// The server keeps the country code and the city apart; the test joins them.
		assertEquals("US Chicago", home.getString("country") + " " + home.getString("city"));
		// The location result lets login finish, with a "logged" extra for MainActivity.
		shadowOf(login).receiveResult(request, shadowOf(location).getResultCode(), null);
		assertTrue(login.isFinishing());
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("logged", false));
	}

	@Test
	public void skipLeavesTheLocationScreenAndFinishesTheLogin() throws Exception {
		LoginActivity login = openLogin(TestPortal.startMain());
		submitLogin(login, "bob@example.com", "bob123", false);
		Intent request = started(login, 2);
		LocationActivity location = Robolectric.buildActivity(LocationActivity.class, request).setup().get();
		// Counted before skipping, so the final comparison shows that skip posts no location.
		long posts = count("/api/accountLocation");
		location.findViewById(R.id.location_skip_button).performClick();

		assertTrue(location.isFinishing());
		// Skip ends with RESULT_FIRST_USER, which the login screen also accepts as done.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(location).getResultCode());
		shadowOf(login).receiveResult(request, shadowOf(location).getResultCode(), null);
		assertTrue(login.isFinishing());
		assertEquals(posts, count("/api/accountLocation"));
	}

	// ---- helpers ----

	/** The next activity the given one started for a result, checked for its request code. */
	private static Intent started(Activity activity, int requestCode) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		// Also takes the next plain started activity, so that queue stays in step with the
		// for-result one.
		shadowOf(activity).getNextStartedActivity();
		return started.intent;
	}

	private static LoginActivity openLogin(MainActivity main) {
		main.getActionBarHelper().startAction(main.mLoginAction);
		// The login screen is opened for a result with request code 2.
		return Robolectric.buildActivity(LoginActivity.class, started(main, 2)).setup().get();
	}

	/** Logs in through the login screen opened from the action bar, hands its result back to MainActivity and sees the channel list reloaded. */
	private void login(MainActivity main, String email, String password, boolean stayLogged) throws Exception {
		LoginActivity login = openLogin(main);
		submitLogin(login, email, password, stayLogged);
		assertTrue(login.isFinishing());
		// Counted before the result is handed back, so the wait sees a fresh channel request.
		long channelLoads = count("/api/channels");
		shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// Also waits until no async task runs, so the action bar reflects the login.
		assertTrue(TestPortal.waitFor(() -> count("/api/channels") > channelLoads && !main.getAsyncTaskManager().isWorking()));
	}

	private static void submitLogin(LoginActivity login, String email, String password, boolean stayLogged) throws Exception {
		((EditText) login.findViewById(R.id.loginform_email_text)).setText(email);
		((EditText) login.findViewById(R.id.loginform_password_text)).setText(password);
		((CheckBox) login.findViewById(R.id.loginform_staylogged_checkbox)).setChecked(stayLogged);
		login.findViewById(R.id.loginform_login_button).performClick();
		// Waits for whichever outcome comes: the screen finishes, an alert shows, or the location
		// screen is started.
		TestPortal.waitFor(() -> login.isFinishing() || TestPortal.isDialogShowing() || shadowOf(login).peekNextStartedActivityForResult() != null);
	}

	private static RegisterActivity openRegister(LoginActivity login) {
		login.findViewById(R.id.loginform_register_button).performClick();
		return Robolectric.buildActivity(RegisterActivity.class, started(login, 1)).setup().get();
	}

	private static void submitRegister(RegisterActivity register, String email) throws Exception {
		((EditText) register.findViewById(R.id.registerform_email_text)).setText(email);
		((EditText) register.findViewById(R.id.registerform_password_text)).setText("secret1");
		((EditText) register.findViewById(R.id.registerform_password_repeat_text)).setText("secret1");
		register.findViewById(R.id.registerform_register_button).performClick();
		// Success and failure both end in an alert, so waiting for one covers both.
		TestPortal.waitFor(TestPortal::isDialogShowing);
	}

	private static void submitRemind(RemindActivity remind, String email) throws Exception {
		((EditText) remind.findViewById(R.id.remindform_email_text)).setText(email);
		remind.findViewById(R.id.remindform_remind_button).performClick();
		TestPortal.waitFor(TestPortal::isDialogShowing);
	}

	private static AlertDialog latestAlert() {
		assertTrue(TestPortal.isDialogShowing());
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper, so the button's handlers run before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private long count(String path) {
		// A prefix match, so requests with a query string also count.
		return mServer.getRequests().stream().filter(r -> r.startsWith(path)).count();
	}

	private static String storedAuth() {
		// Null when nothing was saved.
		return CalveZoTV.getInstance().getSharedPreferences("account", Context.MODE_PRIVATE).getString("auth", null);
	}

	/** The main action bar's actions as the user sees them: its buttons and the overflow menu. */
	private static List<String> actions(MainActivity main) {
		List<String> titles = new ArrayList<String>();
		ViewGroup bar = main.findViewById(R.id.widget_actionbar_actions);
		for (int i = 0; i < bar.getChildCount(); i++) {
			View button = bar.getChildAt(i);
			// Hidden buttons and buttons without a content description are left out.
			if (button.getVisibility() == View.VISIBLE && button.getContentDescription() != null) {
				titles.add(button.getContentDescription().toString());
			}
		}
		// Opens the overflow menu to read its rows, then dismisses it so the screen is left as it
		// was.
		main.getActionBarHelper().showMenu();
		PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
		ViewGroup rows = (ViewGroup) menu.getContentView();
		for (int i = 0; i < rows.getChildCount(); i++) {
			titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.widget_quickpopupmenu_btn_title)).getText().toString());
		}
		menu.dismiss();
		return titles;
	}
}
