/*
 * Exercises parts of the Smartclip SDK directly under Robolectric: midroll scheduling in
 * SCInstreamSDKconfig, the choice of VAST 2 media file, the overlay view, the countdown timer, and
 * the linear close button after skipping. idle() advances the main looper's clock by the given
 * milliseconds and runs the posted and delayed work that falls due, which the timer and skip tests
 * rely on.
 */
package de.taltevia.scinstreamsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import de.taltevia.scinstreamsdk.model.SCInstreamSDKconfig;
import de.taltevia.scinstreamsdk.model.SCInstreamSDKvast2;
import de.taltevia.scinstreamsdk.utils.SCInstreamSDKtimer;
import de.taltevia.scinstreamsdk.view.SCInstreamSDKcloseButtonView;
import de.taltevia.scinstreamsdk.view.SCInstreamSDKoverlayAdView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Parts of the Smartclip SDK that the app's pre-roll path does not reach. */
@RunWith(RobolectricTestRunner.class)
public class SmartclipSdkTest {
	private final Application mApp = RuntimeEnvironment.getApplication();

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void midrollsOfANewVideoLeaveTheAbsoluteOnesAlone() {
		SCInstreamSDKconfig config = new SCInstreamSDKconfig();
		config.addMidrollAt(new String[] {"mid"}, 50);
		// The 50 is taken as a share of the length passed to initMidrolls: against 200 it puts the
		// midroll at 100.
		config.initMidrolls(200);
		// Clearing the flag lets the next initMidrolls recompute against 300, moving the midroll
		// from 100 to 150.
		config.setMidrollInit(false);
		config.initMidrolls(300);
		assertFalse(config.isMidrollAt(100));
		assertEquals(1, config.getMidrollAt(150).length);
	}

	@Test
	public void midrollsInitializedAgainKeepTheirSchedule() {
		SCInstreamSDKconfig config = new SCInstreamSDKconfig();
		config.addMidrollAt(new String[] {"mid"}, 50);
		config.initMidrolls(200);
		// Without setMidrollInit(false) in between, the second call leaves the midroll at 100.
		config.initMidrolls(200);
		assertEquals(1, config.getMidrollAt(100).length);
	}

	@Test
	public void vastTakesTheSizeOfTheChosenMediaFile() {
		// The SDK object is built and discarded; the parse below relies only on its construction.
		new SCInstreamSDK(new RelativeLayout(mApp), mApp);
		SCInstreamSDKvast2 vast = new SCInstreamSDKvast2();
		// The mp4 at 640x360 comes first and the webm at 1280x720 second; the mp4 is chosen, and
		// the reported size is that of the chosen file, not the larger one.
		vast.parseFromString("<VAST version=\"2.0\"><Ad><InLine><Creatives><Creative><Linear><MediaFiles>"
				+ "<MediaFile type=\"video/mp4\" width=\"640\" height=\"360\">http://ads/a.mp4</MediaFile>"
				+ "<MediaFile type=\"video/webm\" width=\"1280\" height=\"720\">http://ads/a.webm</MediaFile>"
				+ "</MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>", "");
		assertEquals("http://ads/a.mp4", vast.getMediaFile());
		assertEquals(640, vast.getMediaWidth());
		assertEquals(360, vast.getMediaHeight());
	}

	@Test
	public void overlayOfAnUnknownTypeStaysHidden() {
		SCInstreamSDKoverlayAdView overlay = new SCInstreamSDKoverlayAdView(mApp);
		// FlashResource is a type the overlay does not display, so the view stays GONE.
		overlay.show("http://ads/overlay.swf", "FlashResource");
		assertEquals(View.GONE, overlay.getVisibility());
	}

	@Test
	public void timerCancelledInATickStops() {
		int[] calls = new int[2];
		// A 1000 ms countdown that ticks every 250 ms; cancelling inside the first onTick must
		// stop later ticks and onFinish, which is checked after 2000 ms of looper time, twice the
		// countdown.
		new SCInstreamSDKtimer(1000, 250) {
			public void onTick(long remaining) {
				calls[0]++;
				cancel();
			}

			public void onFinish() {
				calls[1]++;
			}
		}.start();
		idle(2000);
		assertEquals(1, calls[0]);
		assertEquals(0, calls[1]);
	}

	@Test
	public void skippedAdsLeaveTheLinearCloseButtonHidden() {
		RelativeLayout holder = new RelativeLayout(mApp);
		SCInstreamSDK sdk = new SCInstreamSDK(holder, mApp);
		// With the delay at 0, the 100 ms of looper time gives any scheduled showing a chance to
		// run; skipAllAds must still leave no visible close button among the holder's children.
		sdk.config().setLinearCloseButtonDelay(0);
		sdk.skipAllAds();
		idle(100);
		for (int i = 0; i < holder.getChildCount(); i++) {
			assertFalse(holder.getChildAt(i) instanceof SCInstreamSDKcloseButtonView && holder.getChildAt(i).getVisibility() == View.VISIBLE);
		}
	}
}
