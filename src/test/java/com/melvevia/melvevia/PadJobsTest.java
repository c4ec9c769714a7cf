/*
 * Tests the account list's background exchanges with a local PadServer: the check for waiting
 * sign-ins, made silently at launch or from the check button, and the device token change that
 * runs when the stored push registration id differs from the activated one. Setup creates a pad
 * account with an OATH secret and device token device-1, activates the device with a DoS preventer
 * the pad issued, and stores the matching local account. Tests wait with await, which idles the
 * main looper while background tasks run on real threads, then read the result from started
 * intents, error dialogs, or fields the pad recorded.
 */
package com.melvevia.melvevia;

import static com.melvevia.melvevia.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.melvevia.crypto.Otp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.PadServer;

// The account list's exchanges with the pad: the check for sign-ins and the device token change.
@RunWith(RobolectricTestRunner.class)
public class PadJobsTest {
	static final String SECRET = "JBFHX9CSUMMI2IFV";
	PadServer pad;
	PadServer.Account alice;

	@Before
	public void setUp() throws Exception {
		newProcess();
		pad = new PadServer(443);
		// The pad account's device token equals the id the device is activated with, so checks and
		// token changes from this device match it.
		alice = pad.addAccount("group-1", "alice", "Alice", "device-1");
		alice.oathSecret = SECRET;
		// issueDosPreventer gives a value the pad itself issued, for the app to send with its
		// requests.
		activated("device-1", pad.issueDosPreventer());
		addAccount("group-1", "alice", "Alice", SECRET);
	}

	@After
	public void tearDown() {
		pad.stop();
	}

	private AccountListActivity launch() {
		AccountListActivity a = Robolectric.buildActivity(AccountListActivity.class).setup().get();
		// Dismissing the dialog shown at setup leaves only the dialogs under test for dialog() to
		// find by tag.
		a.dialogWithLater.dismiss();
		return a;
	}

	private AccountListActivity launchAndCheck() throws Exception {
		// Tests that launch with this flag still set see a silent check at start; clearing it
		// leaves the button's check as the one observed.
		app().setInitialLaunch(false);
		final AccountListActivity a = launch();
		a.findViewById(R.id.button_checkForAuth).performClick();
		// The button becoming enabled again is how the end of the check is detected.
		await(() -> a.findViewById(R.id.button_checkForAuth).isEnabled());
		return a;
	}

	@Test
	public void startCheckOpensWaitingSignInWithOathCode() throws Exception {
		// The waiting sign-in is at counter 7, so the expected oathCode is the code for counter 7.
		pad.addSignIn(alice, 7);
		final AccountListActivity a = launch();
		await(() -> shadowOf(a).peekNextStartedActivity() != null);

		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(AuthenticationActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(Otp.validationCode(SECRET, 7), i.getStringExtra("oathCode"));
		// Comparing against the pad's own hotp shows that the app's code and the pad's code agree
		// for the same secret and counter.
		assertEquals(PadServer.hotp(SECRET, 7), i.getStringExtra("oathCode"));
		assertEquals(pad.host(), i.getStringExtra("url"));
		assertTrue(app().getAuthenticating());

		// the pad finds the sign-in by that code
		final AuthenticationActivity auth = Robolectric.buildActivity(AuthenticationActivity.class, i).setup().get();
		await(() -> auth.findViewById(R.id.button_authenticate).getVisibility() == View.VISIBLE);
	}

	@Test
	public void silentStartCheckWithoutSignInShowsNothing() throws Exception {
		final AccountListActivity a = launch();
		// Waits until the pad has received the check and the authenticating flag is cleared; a
		// silent check with nothing waiting must then show no dialog and start no activity.
		await(() -> pad.lastField("checkForAuthenticationRequest", "deviceToken") != null && !app().getAuthenticating());
		assertNull(dialog(a, "error"));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void checkButtonWithoutSignInShowsNoPending() throws Exception {
		AccountListActivity a = launchAndCheck();
		assertEquals(a.getString(R.string.check_for_auth_no_auths), message(dialog(a, "error")));
	}

	@Test
	public void checkButtonWithPadDownShowsError() throws Exception {
		pad.stop();
		AccountListActivity a = launchAndCheck();
		// The error message is the fixed string, then a space, then the failure's detail.
		assertTrue(message(dialog(a, "error")).startsWith(a.getString(R.string.check_for_auth_error) + " "));
	}

	@Test
	public void checkAnsweredAfterLeavingShowsItsResultOnReturn() throws Exception {
		app().setInitialLaunch(false);
		final ActivityController<AccountListActivity> c = Robolectric.buildActivity(AccountListActivity.class).setup();
		c.get().dialogWithLater.dismiss();
		// Clicking and stopping inside synchronized(pad) makes any pad code that locks the same
		// object wait until the activity has been stopped.
		synchronized (pad) {
			c.get().findViewById(R.id.button_checkForAuth).performClick();
			c.pause().stop();
		}
		await(() -> !app().getAuthenticating());
		// After restart, the result that arrived while the activity was stopped appears as the
		// no-sign-ins dialog.
		c.restart();
		assertEquals(c.get().getString(R.string.check_for_auth_no_auths), message(dialog(c.get(), "error")));
	}

	@Test
	public void cancelledCheckLetsTheNextOneRun() throws Exception {
		app().setInitialLaunch(false);
		final AccountListActivity a = launch();
		synchronized (pad) {
			a.findViewById(R.id.button_checkForAuth).performClick();
			// Cancelling the progress dialog must clear the authenticating flag; the later click
			// proves that a new check can still run and find the sign-in.
			dialog(a, "progress").cancel();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(app().getAuthenticating());
		}
		pad.addSignIn(alice, 7);
		a.findViewById(R.id.button_checkForAuth).performClick();
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
	}

	@Test
	public void changedDeviceTokenIsSentAndStored() throws Exception {
		// A registration id that differs from the activated device-1 makes launch send a token
		// change.
		app().setGcmRegistrationId("device-2");
		launch();
		// Success stores the new id as activated; the pad received device-1 as the old token and
		// updated its account's token.
		await(() -> app().getActivatedRegistrationId().equals("device-2"));
		assertEquals("device-1", pad.lastField("deviceTokenChangeRequest", "oldDeviceToken"));
		assertEquals("device-2", alice.deviceToken);
	}

	@Test
	public void failedDeviceTokenChangeIsRetried() throws Exception {
		app().setGcmRegistrationId("device-2");
		// With the pad account's token no longer device-1, the change request fails.
		alice.deviceToken = "unknown";
		final AccountListActivity a = launch();
		await(() -> dialog(a, "error") != null);
		assertEquals(a.getString(R.string.change_device_token_first_attempt_failed), message(dialog(a, "error")));

		// Restoring the token lets the retry from the dialog's positive button succeed.
		alice.deviceToken = "device-1";
		click(dialog(a, "error"), AlertDialog.BUTTON_POSITIVE);
		await(() -> app().getActivatedRegistrationId().equals("device-2"));
	}

	@Test
	public void fourthFailedDeviceTokenChangeGivesUp() throws Exception {
		app().setGcmRegistrationId("device-2");
		alice.deviceToken = "unknown";
		final AccountListActivity a = launch();
		// Each of the first three failures shows its own message and offers a retry; the fourth
		// shows the final message, hides the retry button and leaves device-1 activated.
		int[] messages = { R.string.change_device_token_first_attempt_failed, R.string.change_device_token_second_attempt_failed,
				R.string.change_device_token_third_attempt_failed };
		for (final int m : messages) {
			await(() -> dialog(a, "error") != null && message(dialog(a, "error")).equals(a.getString(m)));
			click(dialog(a, "error"), AlertDialog.BUTTON_POSITIVE);
		}
		await(() -> dialog(a, "error") != null);
		assertEquals(a.getString(R.string.change_device_token_all_attempts_failed), message(dialog(a, "error")));
		assertEquals(View.GONE, dialog(a, "error").getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals("device-1", app().getActivatedRegistrationId());
	}

	@Test
	public void deviceTokenChangeWithoutDosPreventerShowsError() throws Exception {
		app().setGcmRegistrationId("device-2");
		// With no DoS preventer, the error is checked right after launch without any await, and
		// the pad never sees a change request.
		app().setDosPreventer("");
		AccountListActivity a = launch();
		assertEquals(a.getString(R.string.change_device_token_no_dos_preventer), message(dialog(a, "error")));
		assertNull(pad.lastField("deviceTokenChangeRequest", "newDeviceToken"));
	}
}
