/*
 * Drives the app's push receiver under Robolectric by broadcasting the intents the push service
 * would send, while a local PadServer answers the network side. Each test resets the process-wide
 * flags with newProcess and starts a pad on port 443, which is stopped after the test. The
 * registration tests run the blocking registration call on its own thread, wait for its REGISTER
 * service intent, then broadcast the reply that must release it. The push tests set up an
 * activated device and check what the receiver does: start the sign-in screen, post a
 * notification, answer the pad, or start the account list.
 */
package com.melvevia.melvevia;

import static com.melvevia.melvevia.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.melvevia.crypto.Otp;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.PadServer;

// The push service's part is played here: registration replies and pushes are sent as the
// intents that C2dmReceiver is registered for.
@RunWith(RobolectricTestRunner.class)
public class C2dmReceiverTest {
	/**
	 * The OATH secret for the local account; Otp.validationCode turns it and the pushed counter
	 * into the code the pad expects.
	 */
	static final String SECRET = "JBFHX9CSUMMI2IFV";
	PadServer pad;

	@Before
	public void setUp() throws Exception {
		newProcess();
		// push() hands this pad's host() to the app as the url extra, so any requests the app
		// makes in answer reach this server.
		pad = new PadServer(443);
	}

	@After
	public void tearDown() {
		// Stopping the pad frees port 443 for the next test's PadServer.
		pad.stop();
	}

	/**
	 * The extras come as name/value pairs, so ("type", "auth", "guid", "g-1") gives two extras; an
	 * odd count throws at extras[e + 1].
	 */
	private static void broadcast(String action, String... extras) {
		// For action RECEIVE this builds com.google.android.c2dm.intent.RECEIVE, with the app's
		// package name as the category.
		Intent i = new Intent("com.google.android.c2dm.intent." + action).addCategory("com.melvevia.melvevia");
		for (int e = 0; e < extras.length; e += 2) {
			i.putExtra(extras[e], extras[e + 1]);
		}
		app().sendBroadcast(i);
		// Idling the main looper once lets the receiver run before the caller inspects the
		// results.
		await0();
	}

	private static void await0() {
		try {
			// A condition that is already true makes await idle the looper once and return; its
			// checked exception is rethrown as an AssertionError, so callers need no throws
			// clause.
			await(() -> true);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private void push(String type, String guid) {
		// Every push carries oathCounter 5, the counter the validation test uses to compute its
		// expected OATH code.
		broadcast("RECEIVE", "type", type, "guid", guid, "url", pad.host(), "alert", "Sign-in waiting",
				"notification_type", "gcm", "oathCounter", "5");
	}

	@Test
	public void registrationReplyStoresIdAndWakesRegistration() throws Exception {
		final AtomicReference<String> id = new AtomicReference<String>();
		// The registration call blocks until the reply arrives, so it runs on its own thread and
		// hands its result back through the AtomicReference.
		Thread registration = new Thread(() -> id.set(app().getGcmRegistrationId()));
		registration.start();
		// Waiting for the REGISTER intent makes sure the request has been sent before the reply is
		// broadcast.
		await(() -> shadowOf(app()).peekNextStartedService() != null);
		Intent register = shadowOf(app()).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("com.google.android.gsf", register.getPackage());
		assertEquals("GCM_SENDER_ID_PLACEHOLDER", register.getStringExtra("sender"));

		broadcast("REGISTRATION", "registration_id", "reg-1");
		// The join is capped at 20 seconds; if the reply never wakes the thread, id stays null and
		// the assert fails instead of the test hanging.
		registration.join(20000);
		assertEquals("reg-1", id.get());
		assertTrue(app().gcmIsRegistered());
		assertEquals("reg-1", app().getGcmRegistrationId());
	}

	@Test
	public void registrationErrorIsStoredAndWakesRegistration() throws Exception {
		Thread registration = new Thread(() -> app().getC2dmRegistrationId());
		registration.start();
		await(() -> shadowOf(app()).peekNextStartedService() != null);
		assertEquals("push.sender@vendor.example", shadowOf(app()).getNextStartedService().getStringExtra("sender"));

		broadcast("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
		registration.join(20000);
		// A thread that has finished proves that an error reply also releases the waiting call.
		assertFalse(registration.isAlive());
		assertEquals("SERVICE_NOT_AVAILABLE", app().getRegistrationError());
	}

	@Test
	public void authPushInFrontOpensSignIn() {
		activated("device-1", "dos");
		// With the app marked visible, the auth push starts AuthenticationActivity directly.
		app().setVisible(true);
		push("auth", "guid-1");
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(AuthenticationActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("guid-1", i.getStringExtra("guid"));
		assertEquals(pad.host(), i.getStringExtra("url"));
		assertTrue(app().getAuthenticating());
	}

	@Test
	public void authPushInBackPostsNotificationThatOpensSignIn() {
		activated("device-1", "dos");
		push("auth", "guid-1");
		// Without setVisible the app counts as being in the background, so no activity starts and
		// notification id 1 is checked instead.
		assertNull(shadowOf(app()).getNextStartedActivity());

		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(1);
		// The PendingIntent's saved intent shows what tapping the notification opens; the
		// notification extra marks that this route was taken.
		Intent i = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AuthenticationActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("guid-1", i.getStringExtra("guid"));
		assertTrue(i.getBooleanExtra("notification", false));
	}

	@Test
	public void validatePushDuringActivationAnswersPadAndHandsOnAccount() throws Exception {
		// The device starts with an empty DoS preventer; the check after the wait shows that the
		// one it then holds came from the pad.
		activated("device-1", "");
		addAccount("group-1", "alice", "Alice", SECRET);
		// An empty secret stores oath_enabled 0, so this account is left out of the accounts field
		// the pad receives.
		addAccount("group-2", "bob", "Bob", "");
		pad.addValidation("guid-v", "group-9", "carol", "Carol");
		// With activating set, a validate push answers the pad instead of going to the account
		// list.
		app().setActivating(true);
		push("validate", "guid-v");

		// waitForPadComplete blocks until validation ends; running it on a thread with a capped
		// join turns a missed wake-up into a failure.
		Thread activation = new Thread(() -> app().waitForPadComplete());
		activation.start();
		activation.join(20000);
		assertFalse(activation.isAlive());
		assertEquals("Carol", app().getNewAccountName());
		assertEquals("group-9", app().getNewGroupKey());
		assertTrue(pad.dosPreventers.contains(app().getDosPreventer()));
		// only the OATH account, with its code at the pushed counter
		assertEquals("group-1alice" + Otp.validationCode(SECRET, 5), pad.lastField("validateDeviceTokenRequest", "accounts"));
	}

	@Test
	public void failedValidationDuringActivationStillEndsTheWait() throws Exception {
		activated("device-1", "dos");
		app().setActivating(true);
		// With the pad stopped, the validation request fails, and the test checks that the wait
		// still ends.
		pad.stop();
		push("validate", "guid-v");

		Thread activation = new Thread(() -> app().waitForPadComplete());
		activation.start();
		activation.join(20000);
		assertFalse(activation.isAlive());
	}

	@Test
	public void validatePushOutsideActivationTellsVisibleList() throws Exception {
		activated("device-1", "dos");
		app().setVisible(true);
		pad.addValidation("guid-v", "group-9", "carol", "Carol");
		push("validate", "guid-v");
		await(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent i = shadowOf(app()).getNextStartedActivity();
		assertEquals(AccountListActivity.class.getName(), i.getComponent().getClassName());
		// The extra is the string "true", not a boolean.
		assertEquals("true", i.getStringExtra(AccountListActivity.EXTRA_ACTIVATION_NOT_IN_PROGRESS_ERROR));
	}
}
