/*
 * Opens the main screen the way the splash does, waits for its start-up upgrade check to end and
 * clears what that check left showing, then gives small helpers to tap menu rows and read or press
 * the last dialog.
 */
package com.zx.dccclient;

import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen as the splash opens it, for the tests of the main screen and its menu. */
final class MainScreen {

	private MainScreen() {
	}

	/**
	 * Starts the main screen and waits (5 s at most: the check may fail quietly) for its upgrade
	 * check, closing the dialog that may bring.
	 */
	static MainActivity open() {
		Host.boot();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		long end = System.currentTimeMillis() + 5000;
		// The 5-second test inside the condition ends the wait quietly before until's own
		// 15-second limit, so a check that shows neither a dialog nor a toast does not fail the
		// test.
		Host.until("the upgrade check", () -> ShadowDialog.getLatestDialog() != null
				|| ShadowToast.getTextOfLatestToast() != null || System.currentTimeMillis() > end);
		// Every dialog shown so far is dismissed, not just the last one, so no upgrade prompt
		// hides a later dialog.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
		// Resetting toasts lets a test's checks see only the toasts that come after opening.
		ShadowToast.reset();
		return main;
	}

	/** Taps the menu's row at the given position. */
	static void menu(MainActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.listView);
		// A null view is passed, so the menu's listener has to rely on the position alone.
		list.performItemClick(null, position, position);
	}

	/** The title of the dialog shown last, or null when it is closed. */
	static String dialogTitle() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView title = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.title);
		return title == null ? null : title.getText().toString(); // a progress dialog has none
	}

	/** Taps the button with the given text on the dialog shown last. */
	static void dialogButton(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int id : new int[] { R.id.positiveButton, R.id.negativeButton }) {
			TextView button = (TextView) dialog.findViewById(id);
			if (button.getVisibility() == View.VISIBLE && text.equals(button.getText().toString())) {
				button.performClick();
				return;
			}
		}
		// Reached only when neither visible button has the text; it fails with the button name in
		// the message.
		assertNotNull("no button " + text, null);
	}
}
