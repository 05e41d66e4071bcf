package com.calvezo.omniverse.livetv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calvezo.omniverse.livetv.activity.MainActivity;
import com.calvezo.omniverse.livetv.activity.helper.AccountHelper;
import com.calvezo.omniverse.livetv.api.API;
import com.calvezo.omniverse.livetv.api.APILinks;
import com.calvezo.omniverse.livetv.api.model.Session;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;

import tvportal.PortalServer;

/**
 * The portal server replacement shared by the tests of one JVM, and the reset of the
 * app's static API state: call {@link #reset()} before each test; and the app's start
 * as Android launches it, on a device that is on Wi-Fi.
 */
public final class TestPortal {
	/**
	 * One server for all tests in the JVM, so accounts created by one test stay visible to the
	 * next.
	 */
	private static PortalServer sServer;

	private TestPortal() {
	}

	/** The running server, started on first use (again after {@link #stop()}). */
	public static synchronized PortalServer server() {
		if (sServer == null) {
			sServer = PortalServer.start();
		}
		return sServer;
	}

	/** Portal down: stops the server; the next server() or reset() starts a fresh one. */
	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop();
			sServer = null;
		}
	}

	/** Points the app at the server (ads: none) and forgets the API singleton, its init flag, the session key and AccountHelper's cached AuthSetting. */
	public static PortalServer reset() throws Exception {
		PortalServer server = server();
		server.selectAds("none");
		// Static fields survive between tests in one JVM, so the URL is set and the cached API
		// state cleared here.
		APILinks.API_BASEURL_CALVEZO_OMNIVERSE = server.getBaseUrl();
		setStatic(API.class, "instance", null);
		setStatic(API.class, "_initialized", false);
		new Session("");
		setStatic(AccountHelper.class, "mAuthSetting", null);
		return server;
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// Fields are found by exact name; renaming one in the app makes this throw
		// NoSuchFieldException.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** The device joins (or leaves) a Wi-Fi network; the app's Wi-Fi checker hears of it. */
	public static void setWifi(boolean connected) {
		Context context = CalveZoTV.getInstance();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connectivity state is changed first, then the broadcast is sent, so receivers read
		// the new state.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Delivers the broadcast and runs whatever its receivers post.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper (its clock too) while background work goes on, until the condition holds; 20 s at most. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// 400 rounds of 50 ms give the 20 s limit. idleFor advances the looper clock so delayed
		// posts run; sleep gives background threads real time.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		// Callers that ignore this result check the outcome themselves.
		return condition.getAsBoolean();
	}

	/** An alert (not a progress dialog) is showing. */
	public static boolean isDialogShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// ProgressDialog is an AlertDialog, so it is excluded explicitly.
		return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing();
	}

	/** MainActivity launched (created, started, resumed) on Wi-Fi, against the current base URL; waits for its channel list or a dialog. */
	public static MainActivity startMain() throws InterruptedException {
		return startMainController().get();
	}

	/**
	 * The main screen with its list loaded and the player's surface created, as the window does on a device;
	 * every stream opens in Robolectric's player (an hour long, prepared after 10 ms). The clock passes
	 * MainActivity.onStart's delayed player check, as a user's first tap would.
	 */
	public static MainActivity startMainWithPlayer() throws InterruptedException {
		// 3600000 ms of media, prepared 10 ms after prepareAsync.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 10));
		MainActivity activity = startMain();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.videoplayer_videoview)).getFakeSurfaceHolder();
		// Nothing creates the fake surface on its own, so every registered callback, including
		// VideoViewExt's, is told it was created.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// One second of looper time covers the 10 ms preparation and the delayed player check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return activity;
	}

	/** As startMain(), giving its controller, for tests that take MainActivity through stop and restart. */
	public static ActivityController<MainActivity> startMainController() throws InterruptedException {
		// Wi-Fi must be up before onCreate, which reads the network type.
		setWifi(true);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() takes the activity through create, start, resume and makes it visible.
		final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
		// The wait's result is not checked; callers assert on the state they expect.
		waitFor(() -> main.get().getChannelHelper().isChannelListLoaded() || isDialogShowing());
		return main;
	}

	/**
	 * Android's return to MainActivity from a screen it started for a result, which has finished:
	 * MainActivity, stopped while the screen showed, restarts, receives the screen's result and resumes.
	 */
	public static void returnToMain(ActivityController<MainActivity> main, Intent request, Activity screen) {
		// The order follows Android: stop while the other screen shows, restart, get the result,
		// then resume.
		main.pause().stop().restart();
		shadowOf(main.get()).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		main.resume();
	}
}
