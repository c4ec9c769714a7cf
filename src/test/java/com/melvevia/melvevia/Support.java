package com.melvevia.melvevia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

// What the tests share: the app's state as a new process and a device have it, and waiting for
// the app's background work.
final class Support {
	static MelveViaApplication app() {
		return (MelveViaApplication) RuntimeEnvironment.getApplication();
	}

	// The process-wide flags start as in a new process: one test's run leaves them set.
	static void newProcess() {
		MelveViaApplication app = app();
		// true, so a launched list runs its silent check for sign-ins.
		app.setInitialLaunch(true);
		app.setAuthenticating(false);
		app.setVisible(false);
		app.setActivating(false);
		app.setChangeRequestInProgress(false);
		app.setRegistrationType(0);
	}

	// A device that agreed to the EULA, registered with GCM and was activated.
	static void activated(String gcmId, String dosPreventer) {
		MelveViaApplication app = app();
		app.setEulaAccepted(true);
		app.setGcmRegistrationId(gcmId);
		// Equal ids mean no device token change is pending; a test that sets a different GCM id
		// starts a change.
		app.setActivatedRegistrationId(gcmId);
		app.setDosPreventer(dosPreventer);
	}

	static long addAccount(String groupKey, String username, String name, String oathSecret) {
		SQLiteDatabase db = new MelveViaDbHelper(app()).getWritableDatabase();
		ContentValues v = new ContentValues();
		v.put("group_key", groupKey);
		v.put("username", username);
		v.put("name", name);
		v.put("paws_url", "");
		// 1 only for a non-empty secret; the OATH account is the one that takes part in code
		// checks.
		v.put("oath_enabled", oathSecret.isEmpty() ? 0 : 1);
		v.put("oath_secret_key", oathSecret);
		// -1 if the row could not be inserted.
		long id = db.insert("accounts", null, v);
		db.close();
		return id;
	}

	// Runs the main looper until done holds; AsyncTasks work on real threads meanwhile.
	static void await(Callable<Boolean> done) throws Exception {
		// 20 seconds, then the test fails with "timed out".
		long end = System.currentTimeMillis() + 20000;
		for (;;) {
			// Idling before the check lets main-looper work posted by background threads run
			// first.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Gives the AsyncTask threads time between idles.
			Thread.sleep(10);
		}
	}

	// The dialog of the newest fragment shown under this tag, or null.
	static AlertDialog dialog(FragmentActivity a, String tag) {
		// Pending fragment transactions are run first, so a dialog that was just shown is found.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
		// A fragment whose dialog is gone or hidden also gives null.
		return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : (AlertDialog) f.getDialog();
	}

	// Clicks a dialog button; the dialog hands the click on through the main looper.
	static void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String message(AlertDialog d) {
		// String.valueOf gives "null" for a dialog without a message instead of throwing.
		return String.valueOf(shadowOf(d).getMessage());
	}
}
