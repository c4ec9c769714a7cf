/*
 * Runs the app end to end as a single test and writes each screen to standard output instead of
 * asserting. print waits for the authentication screen's instructions to appear, then writes the
 * activity's title, the adapter rows of its list, its visible texts with buttons in brackets, and
 * the alert dialogs that belong to that activity. The pad is stopped in finally, so its port is
 * freed even when a step fails.
 */
package com.melvevia.melvevia;

import static com.melvevia.melvevia.Support.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.PadServer;

// The start: `mvn -q test -Dtest=RunApp`. Robolectric is the device. The pad stand-in runs on
// this machine with one account and a sign-in waiting for it; the device holds that account and
// is activated. The launcher activity starts, checks for sign-ins silently and opens the waiting
// one; each screen is printed as it shows.
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	@Test
	public void run() throws Exception {
		PadServer pad = new PadServer(443);
		try {
			PadServer.Account alice = pad.addAccount("group-1", "alice", "Alice at Example", "device-1");
			alice.oathSecret = "JBFHX9CSUMMI2IFV";
			pad.addSignIn(alice, 1);
			activated("device-1", pad.issueDosPreventer());
			// activated() set the EULA as accepted; clearing it again means the list starts as it
			// would for a user who has not agreed yet.
			app().setEulaAccepted(false);
			addAccount("group-1", "alice", "Alice at Example", alice.oathSecret);
			// The second account has no OATH secret, so the list shows one account with OATH and
			// one without.
			addAccount("group-2", "bob", "Bob at Example", "");

			final Activity list = Robolectric.buildActivity(AccountListActivity.class).setup().get();
			print(list);
			await(() -> shadowOf(list).peekNextStartedActivity() != null);
			Intent signIn = shadowOf(list).getNextStartedActivity();
			print(Robolectric.buildActivity(AuthenticationActivity.class, signIn).setup().get());
		} finally {
			pad.stop();
		}
	}

	private static void print(final Activity a) throws Exception {
		final TextView instructions = (TextView) a.findViewById(R.id.text_auth_instructions);
		if (instructions != null) {
			// The wait lets the authentication screen print after its instructions appear; an
			// activity that is finishing, or one without this view, prints at once.
			await(() -> instructions.getVisibility() == View.VISIBLE || a.isFinishing());
		}
		System.out.println("== " + a.getClass().getSimpleName() + ": " + a.getTitle());
		ListView lv = (ListView) a.findViewById(android.R.id.list);
		// Rows are taken from the adapter with getView, one per item, and no rows are printed when
		// there is no list.
		for (int i = 0; lv != null && i < lv.getAdapter().getCount(); ++i) {
			System.out.println("  row: " + texts(lv.getAdapter().getView(i, null, lv)));
		}
		// texts skips ListViews, so rows printed above are not printed again here.
		System.out.println("  " + texts(a.findViewById(android.R.id.content)));
		// The shadow keeps every dialog ever shown, from any activity; only those still showing,
		// of type AlertDialog and tied to this activity, are printed.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d instanceof AlertDialog && shownBy(d, a)) {
				AlertDialog ad = (AlertDialog) d;
				System.out.println("  dialog: " + shadowOf(ad).getTitle() + " | " + shadowOf(ad).getMessage() + " | "
						+ buttons(ad, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE));
			}
		}
	}

	private static boolean shownBy(Dialog d, Activity a) {
		Context c = d.getContext();
		// Follows the getBaseContext chain through wrappers; it stops at the activity or at the
		// first context that is not a ContextWrapper.
		while (c != a && c instanceof ContextWrapper) {
			c = ((ContextWrapper) c).getBaseContext();
		}
		return c == a;
	}

	// The visible texts under a view: plain text, and [button] for a button.
	private static String texts(View v) {
		// Hidden subtrees and lists contribute nothing.
		if (v.getVisibility() != View.VISIBLE || v instanceof ListView) {
			return "";
		}
		if (v instanceof TextView) {
			String t = ((TextView) v).getText().toString();
			// For example, a button "OK" gives "[OK] ", a label "Hello" gives "Hello ", and empty
			// text gives "".
			return t.isEmpty() ? "" : v instanceof Button ? "[" + t + "] " : t + " ";
		}
		StringBuilder sb = new StringBuilder();
		// For a view that is neither a TextView nor a ViewGroup, the loop does not run and the
		// result is "".
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); ++i) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	private static String buttons(AlertDialog d, int... which) {
		StringBuilder sb = new StringBuilder();
		for (int w : which) {
			Button b = d.getButton(w);
			// Buttons that are missing or hidden are skipped, so a dialog with its positive button
			// hidden prints only the others.
			if (b != null && b.getVisibility() == View.VISIBLE) {
				sb.append('[').append(b.getText()).append("] ");
			}
		}
		return sb.toString();
	}
}
