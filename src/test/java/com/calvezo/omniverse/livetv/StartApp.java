/*
 * Runs the app once against the local portal replacement and prints its main screen. It shows any
 * alert raised when the channel list failed to load, the action bar title and visible buttons, the
 * menu the MENU key opens, and each channel group with its channels. The shared API state is reset
 * first, and the portal is stopped at the end.
 */
package com.calvezo.omniverse.livetv;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvezo.omniverse.livetv.activity.MainActivity;
import com.calvezo.omniverse.livetv.adapter.ChannelsAdapter;
import com.calvezo.omniverse.livetv.api.model.Channel;
import com.calvezo.omniverse.livetv.api.model.Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README), left out of the ordinary test run: starts the portal replacement,
 * points the app at it, launches MainActivity as Android does on a phone held in landscape, waits
 * for the channel list and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class StartApp {

	@Test
	public void start() throws Exception {
		TestPortal.reset();
		System.out.println("Portal replacement at " + TestPortal.server().getBaseUrl());
		MainActivity activity = TestPortal.startMain();
		// The dialog is printed only when loading failed, because startMain returns once either
		// the list or a dialog is present.
		if (!activity.getChannelHelper().isChannelListLoaded() && ShadowDialog.getLatestDialog() instanceof AlertDialog) {
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}

		System.out.println("Action bar title: " + ((TextView) activity.findViewById(R.id.widget_actionbar_title)).getText());
		System.out.println("Action bar buttons: " + visibleButtons((ViewGroup) activity.findViewById(R.id.widget_actionbar_actions)));
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The menu is read back as the latest popup the application showed; it is null if the key
		// opened none.
		PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
		if (menu != null) {
			System.out.println("Menu (MENU key): " + visibleButtons((ViewGroup) menu.getContentView()));
			menu.dismiss();
		}

		ChannelsAdapter channels = activity.getChannelHelper().getAdapter();
		System.out.println("Channels:");
		// The adapter may be null, and then only the heading is printed.
		for (int g = 0; channels != null && g < channels.getGroupCount(); g++) {
			System.out.println("  " + ((Group) channels.getGroup(g)).getTitle());
			for (int c = 0; c < channels.getChildrenCount(g); c++) {
				Channel channel = (Channel) channels.getChild(g, c);
				System.out.println("    " + channel.getId() + " " + channel.getTitle());
			}
		}
		// Stops the server, so the next user of TestPortal starts a fresh one.
		TestPortal.stop();
	}

	private static String visibleButtons(ViewGroup group) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Rows that are ViewGroups are menu entries named by their title view; other children
			// are buttons named by their content description.
			CharSequence name = child instanceof ViewGroup ? ((TextView) child.findViewById(R.id.widget_quickpopupmenu_btn_title)).getText() : child.getContentDescription();
			if (child.getVisibility() == View.VISIBLE) {
				names.append(names.length() > 0 ? ", " : "").append(name);
			}
		}
		return names.toString();
	}
}
