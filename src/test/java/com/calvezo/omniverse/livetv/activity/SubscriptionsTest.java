/*
 * Exercises SubscriptionsActivity against the test portal: prices and owned marks, adding to and
 * removing from the cart, checkout through the portal's web page, the logged-out path through
 * MainActivity to login, and recovery from a cart error. Most tests register a fresh user with a
 * unique e-mail, so the cart and subscriptions read back from mServer belong to that test alone.
 * open waits for both accordion panels to load. row finds a card by title and expands its panel
 * when hidden, so buy, tapBuy and describe read a laid-out card.
 */
package com.calvezo.omniverse.livetv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.calvezo.omniverse.livetv.CalveZoTV;
import com.calvezo.omniverse.livetv.R;
import com.calvezo.omniverse.livetv.TestPortal;
import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.model.Subscription;
import com.calvezo.omniverse.livetv.widget.AccordionGridView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tvportal.PortalServer;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {
	/**
	 * The reset portal, used to grant subscriptions and to read back each user's stored state and
	 * the request log.
	 */
	private PortalServer mServer;
	private API mApi;

	@Before
	public void setUp() throws Exception {
		mServer = TestPortal.reset();
		mApi = API.getInstance();
		// init runs after the portal reset and before any register or login call below.
		mApi.init();
	}

	@Test
	public void listsPricesAndChannelsAndMarksOwned() throws Exception {
		String email = newUser();
		// Subscription 1 is granted at the portal without going through the cart, so its card must
		// show as owned.
		mServer.giveSubscription(email, 1);
		mApi.setUser(mApi.login(email, "secret1"));
		SubscriptionsActivity activity = open();
		// describe gives the title, then currency, price and period run together, then
		// "subscribed" or the buy button's label.
		assertEquals("Sports Pack $9.99/month subscribed", describe(row(activity, "Sports Pack")));
		assertEquals("Premium Year $49.90/year Add to cart", describe(row(activity, "Premium Year")));
		// Checks the model the activity loaded into CalveZoTV: subscription 2 covers channels 102
		// and 103.
		assertEquals(List.of(102, 103), Subscription.getSubscriptionById(2, CalveZoTV.getInstance().getSubscriptions()).getChannels());
	}

	@Test
	public void addToCartAndRemoveFromCartUpdateTheCart() throws Exception {
		String email = newUser();
		SubscriptionsActivity activity = open();
		View bar = activity.findViewById(R.id.subscriptions_checkout_layout);
		// The item is not yet in the cart, so a tap adds it and the button's label turns to
		// Remove, which tapBuy waits for.
		tapBuy(activity, "Premium Year", "Remove");
		// The portal's cart holds subscription ids; [2] is Premium Year.
		assertEquals("[2]", mServer.getUserState(email).getJSONArray("cart").toString());
		// A non-empty cart shows the checkout bar with the cart total.
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("$49.90", text(activity.findViewById(R.id.subscriptions_total_text)));
		tapBuy(activity, "Premium Year", "Add to cart");
		// Removing the only item empties the cart and hides the bar with GONE, not INVISIBLE.
		assertEquals("[]", mServer.getUserState(email).getJSONArray("cart").toString());
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void checkoutOpensThePortalsCheckoutPageAndMakesNoOnePaid() throws Exception {
		String email = newUser();
		SubscriptionsActivity activity = open();
		tapBuy(activity, "Sports Pack", "Remove");
		activity.findViewById(R.id.subscriptions_checkout_button).performClick();
		// The browser starts only after checkout has done its work in the background, hence the
		// wait.
		assertTrue(TestPortal.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		String url = browser.getDataString();
		// The URL must carry two hexadecimal auth parameters; passing url as the message shows the
		// actual URL on failure.
		assertTrue(url, url.matches(mServer.getBaseUrl() + "/checkout\\?autha=\\p{XDigit}+&authb=\\p{XDigit}+"));
		String page;
		// Fetches the page from the test portal over HTTP to check that it lists the cart's item
		// and price.
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page, page.contains("Sports Pack: 9.99 USD"));
		// Opening the checkout page grants nothing: the user still owns no subscriptions.
		assertEquals(0, mServer.getUserState(email).getJSONArray("subscriptions").length());
	}

	@Test
	public void loggedOutUserIsSentToLoginFirst() throws Exception {
		// No user is set in this test; the screen is opened from MainActivity so that
		// MainActivity's handling of its result is covered too.
		MainActivity main = TestPortal.startMain();
		main.mSubscriptionsAction.performAction(null);
		Intent subscriptions = shadowOf(main).getNextStartedActivityForResult().intent;
		SubscriptionsActivity activity = open(subscriptions);
		// Buying while logged out finishes the screen with result code 1 instead of touching the
		// cart.
		buy(activity, "Sports Pack").performClick();
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		// Feeds that result back to MainActivity, which must then start LoginActivity with
		// beforeSubscription set.
		shadowOf(main).receiveResult(subscriptions, 1, null);
		Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("beforeSubscription", false));
	}

	@Test
	public void cartErrorRevertsTheButtonAndOkReloads() throws Exception {
		String email = newUser();
		SubscriptionsActivity activity = open();
		// Granted after the list loaded, so the card still offers Premium Year while the portal
		// already counts it as owned; the test expects adding it to end in the cart error dialog.
		mServer.giveSubscription(email, 2);
		buy(activity, "Premium Year").performClick();
		assertTrue(TestPortal.waitFor(TestPortal::isDialogShowing));
		// Runs the posted UI work so the button's reverted label is in place before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Add to cart", text(buy(activity, "Premium Year")));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.subscriptions_cart_error), shadowOf(dialog).getMessage());
		// Counts the subscription list requests before OK, so a higher count afterwards proves the
		// list was reloaded.
		int loads = subscriptionLoads();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(TestPortal.waitFor(() -> subscriptionLoads() > loads));
	}

	/** Registers a user of its own (logged in); returns its e-mail. */
	private String newUser() {
		// nanoTime makes each registered address unique.
		String email = "subs" + System.nanoTime() + "@example.com";
		mApi.setUser(mApi.register(email, "secret1"));
		return email;
	}

	private SubscriptionsActivity open() throws Exception {
		return open(new Intent());
	}

	private SubscriptionsActivity open(Intent intent) throws Exception {
		SubscriptionsActivity activity = Robolectric.buildActivity(SubscriptionsActivity.class, intent).setup().get();
		AccordionGridView accordion = activity.findViewById(R.id.subscriptions_accordion);
		// Two panels mean loading has finished; row depends on both panels being present.
		assertTrue(TestPortal.waitFor(() -> accordion.getPanelCount() == 2));
		return activity;
	}

	private int subscriptionLoads() {
		int n = 0;
		// Matches on the path plus the start of the query, so each list request counts whatever
		// its parameters.
		for (String r : mServer.getRequests()) if (r.startsWith("/api/subscriptions?")) n++;
		return n;
	}

	/** The subscription's card, its panel expanded. */
	private View row(SubscriptionsActivity activity, String title) {
		ViewGroup accordion = activity.findViewById(R.id.subscriptions_accordion);
		for (int p = 0; p < accordion.getChildCount(); p++) {
			ViewGroup panel = (ViewGroup) accordion.getChildAt(p);
			// Child 0 of each panel is its header, child 1 its grid of cards.
			GridView grid = (GridView) panel.getChildAt(1);
			// Searches the adapter rather than the views, so cards in a collapsed panel are still
			// found.
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (((Subscription) grid.getAdapter().getItem(i)).getTitle().equals(title)) {
					// A hidden grid is expanded by clicking its panel header, and the looper is
					// idled so the card views exist before they are read.
					if (grid.getVisibility() != View.VISIBLE) {
						panel.getChildAt(0).performClick();
						shadowOf(Looper.getMainLooper()).idle();
					}
					// Adapter positions become child indexes by subtracting the first visible
					// position; item 3 with first visible position 2 is child 1.
					return grid.getChildAt(i - grid.getFirstVisiblePosition());
				}
			}
		}
		throw new AssertionError("no card " + title);
	}

	private View buy(SubscriptionsActivity activity, String title) {
		return row(activity, title).findViewById(R.id.subscriptions_item_buy);
	}

	/** Taps the card's button and waits until it reads {@code after}. */
	private void tapBuy(SubscriptionsActivity activity, String title, String after) throws Exception {
		buy(activity, title).performClick();
		// Idles so the click's UI work runs, then waits, because the label changes only after the
		// portal answers.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestPortal.waitFor(() -> after.equals(text(buy(activity, title)))));
	}

	private static String describe(View row) {
		// An owned card shows its subscribed mark; otherwise the buy button's label stands for the
		// state.
		String state = row.findViewById(R.id.subscriptions_item_subscribed).getVisibility() == View.VISIBLE ? "subscribed"
				: text(row.findViewById(R.id.subscriptions_item_buy));
		// Currency, price and period are joined with no spaces, giving for example "$9.99/month".
		return text(row.findViewById(R.id.subscriptions_item_title)) + " " + text(row.findViewById(R.id.subscriptions_item_currency))
				+ text(row.findViewById(R.id.subscriptions_item_price)) + text(row.findViewById(R.id.subscriptions_item_period)) + " " + state;
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
