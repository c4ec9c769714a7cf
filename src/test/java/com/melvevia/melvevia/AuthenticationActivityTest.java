/*
 * Runs AuthenticationActivity against a local pad server: setUp registers alice's account and one
 * sign-in on the pad and stores alice locally. open launches the activity the way a push does and
 * waits for either the prompt or finishing. The tests then click buttons, wait for the pad's
 * replies and check the result code the pad received, which is 1 for approve, 2 for deny, 3 for a
 * wrong PIN without retries, 4 for a failed PIN change and 5 for fraud.
 */
package com.melvevia.melvevia;

import static com.melvevia.melvevia.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.PadServer;

@RunWith(RobolectricTestRunner.class)
public class AuthenticationActivityTest {
	PadServer pad;
	PadServer.Account alice;
	PadServer.SignIn signIn;
	ActivityController<AuthenticationActivity> controller;
	AuthenticationActivity a;

	@Before
	public void setUp() throws Exception {
		newProcess();
		pad = new PadServer(443);
		alice = pad.addAccount("group-1", "alice", "Alice at Example", "device-1");
		signIn = pad.addSignIn(alice, 3);
		activated("device-1", pad.issueDosPreventer());
		// The local account matches the pad's group-1 and alice, so the sign-in belongs to an
		// account on this device.
		addAccount("group-1", "alice", "Alice", "");
	}

	@After
	public void tearDown() {
		pad.stop();
	}

	// Opens the sign-in as a push does and waits for the pad's answer.
	private void open(String guid) throws Exception {
		Intent i = new Intent(app(), AuthenticationActivity.class)
				.putExtra("guid", guid).putExtra("url", pad.host()).putExtra("notification_type", "gcm");
		controller = Robolectric.buildActivity(AuthenticationActivity.class, i).setup();
		a = controller.get();
		// The pad answers asynchronously; either the prompt becomes visible or the activity gives
		// up and finishes.
		await(() -> view(R.id.text_auth_instructions).getVisibility() == View.VISIBLE || a.isFinishing());
	}

	private View view(int id) {
		return a.findViewById(id);
	}

	private String instructions() {
		return ((TextView) view(R.id.text_auth_instructions)).getText().toString();
	}

	private void click(int id) {
		view(id).performClick();
	}

	private void type(int id, String text) {
		((EditText) view(id)).setText(text);
	}

	private void awaitFinal() throws Exception {
		// The close button shows only once the sign-in has reached its final state.
		await(() -> view(R.id.button_close).getVisibility() == View.VISIBLE);
	}

	private String sentResult() {
		// Null until the app has sent a result.
		return pad.lastField("authenticationResultRequest", "result");
	}

	@Test
	public void standardApproveSendsResultAndShowsFinalText() throws Exception {
		open(signIn.guid);
		assertEquals("Alice at Example", a.getTitle().toString());
		assertEquals("Approve the sign-in of alice?", instructions());
		assertEquals("Approve", ((TextView) view(R.id.button_authenticate)).getText().toString());
		assertEquals(View.VISIBLE, view(R.id.button_deny_fraud).getVisibility());

		click(R.id.button_authenticate);
		awaitFinal();
		assertEquals("1", sentResult());
		assertEquals("The sign-in was approved.", instructions());
		assertEquals(View.GONE, view(R.id.button_authenticate).getVisibility());
		// Once the result is in, the pad has no pending sign-ins left.
		assertTrue(pad.pending.isEmpty());
		assertTrue(a.dialogWithLater.isShowing());

		click(R.id.button_close);
		assertTrue(a.isFinishing());
	}

	@Test
	public void closingWhileResultIsSentDropsItsAnswer() throws Exception {
		open(signIn.guid);
		// The click replaces m_popTask with the result request, which the first await detects; the
		// activity is then paused, stopped and destroyed while the test still holds the pad's
		// lock. After that the task must still run to FINISHED and the pad must have received
		// result 1.
		final AsyncTask<?, ?, ?> request = a.m_popTask;
		synchronized (pad) {
			click(R.id.button_authenticate);
			await(() -> a.m_popTask != request);
			controller.pause().stop().destroy();
		}
		await(() -> ((AsyncTask<?, ?, ?>) a.m_popTask).getStatus() == AsyncTask.Status.FINISHED);
		assertEquals("1", sentResult());
	}

	@Test
	public void standardDenySendsDeny() throws Exception {
		open(signIn.guid);
		click(R.id.button_deny);
		awaitFinal();
		assertEquals("2", sentResult());
		assertEquals("The sign-in was denied.", instructions());
	}

	@Test
	public void fraudIsReportedAfterConfirmation() throws Exception {
		// With fraudBlock set, the final text says the account is blocked.
		alice.fraudBlock = true;
		open(signIn.guid);
		click(R.id.button_deny_fraud);
		AlertDialog confirm = dialog(a, "fraud_confirmation");
		assertEquals("Report fraud? The account will be blocked.",
				((TextView) confirm.findViewById(R.id.text_fraud_confirmation_message)).getText().toString());
		// Nothing is sent until the report is confirmed in the dialog.
		assertNull(sentResult());

		confirm.findViewById(R.id.button_fraud_confirmation_report).performClick();
		awaitFinal();
		assertEquals("5", sentResult());
		assertEquals("Fraud was reported and the account is blocked.", instructions());
	}

	@Test
	public void noFraudButtonWhenNotAllowed() throws Exception {
		alice.fraudAllowed = false;
		open(signIn.guid);
		assertEquals(View.GONE, view(R.id.button_deny_fraud).getVisibility());
	}

	@Test
	public void unknownSignInReturnsToListWithError() throws Exception {
		// An unknown guid ends the activity and sends the user back to the list with the timeout
		// error extra.
		open("no-such-guid");
		assertTrue(a.isFinishing());
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(AccountListActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("true", back.getStringExtra(AccountListActivity.EXTRA_TIMEOUT_ERROR));
	}

	@Test
	public void signInOfAccountNotOnDeviceReturnsAccountError() throws Exception {
		// zed exists on the pad but was never added locally, so the list gets the account error.
		open(pad.addSignIn(pad.addAccount("group-2", "zed", "Zed", "device-1"), 1).guid);
		assertEquals("true", shadowOf(a).getNextStartedActivity().getStringExtra(AccountListActivity.EXTRA_ACCOUNT_ERROR));
	}

	@Test
	public void padDownReturnsCommunicationError() throws Exception {
		// With the pad stopped before open, the request fails and the list gets the communication
		// error.
		pad.stop();
		open(signIn.guid);
		assertTrue(a.isFinishing());
		assertEquals("true", shadowOf(a).getNextStartedActivity().getStringExtra(AccountListActivity.EXTRA_COMMUNICATION_ERROR));
	}

	@Test
	public void reissuedDeviceTokenIsReportedToListOnClose() throws Exception {
		// The pad now holds a new device token for alice; opening stores it as the activated
		// registration id, and closing after a decision tells the list the token changed.
		app().setActivatedRegistrationId("");
		alice.deviceToken = "device-2";
		open(signIn.guid);
		assertEquals("device-2", app().getActivatedRegistrationId());
		click(R.id.button_deny);
		awaitFinal();
		click(R.id.button_close);
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals("true", back.getStringExtra(AccountListActivity.EXTRA_DEVICE_TOKEN_CHANGE));
	}

	@Test
	public void homeClosesSignIn() throws Exception {
		open(signIn.guid);
		assertNotNull(a.getActionBar());
		// The action bar's home item finishes the activity.
		assertTrue(shadowOf(a).clickMenuItem(android.R.id.home));
		assertTrue(a.isFinishing());
	}

	private void openPin() throws Exception {
		alice.mode = "pin";
		alice.pin = "2468";
		open(signIn.guid);
		assertEquals("Enter your PIN to approve the sign-in of alice.", instructions());
		assertEquals(View.VISIBLE, view(R.id.edit_auth_pin).getVisibility());
	}

	@Test
	public void rightPinApproves() throws Exception {
		openPin();
		type(R.id.edit_auth_pin, "2468");
		click(R.id.button_pin_authenticate);
		awaitFinal();
		assertEquals("2468", pad.lastField("pinValidationRequest", "pin"));
		assertEquals("1", sentResult());
		assertEquals("The sign-in was approved.", instructions());
	}

	@Test
	public void wrongPinRetriesThenRightPinApproves() throws Exception {
		openPin();
		type(R.id.edit_auth_pin, "1111");
		click(R.id.button_pin_authenticate);
		// A wrong PIN with retries left asks again, hides deny and clears the field.
		await(() -> instructions().equals("Wrong PIN. Try again."));
		assertEquals(View.GONE, view(R.id.button_deny).getVisibility());
		assertEquals("", ((EditText) view(R.id.edit_auth_pin)).getText().toString());

		type(R.id.edit_auth_pin, "2468");
		click(R.id.button_pin_authenticate);
		awaitFinal();
		assertEquals("1", sentResult());
	}

	@Test
	public void wrongPinWithoutRetriesSendsInvalidPin() throws Exception {
		// With no retries left, one wrong PIN sends result 3 at once.
		alice.pinRetries = 0;
		openPin();
		type(R.id.edit_auth_pin, "1111");
		click(R.id.button_pin_authenticate);
		awaitFinal();
		assertEquals("3", sentResult());
		assertEquals("The sign-in was denied.", instructions());
	}

	private void openPinChange() throws Exception {
		alice.pinChangeRequired = true;
		openPin();
		type(R.id.edit_auth_pin, "2468");
		click(R.id.button_pin_authenticate);
		// After the correct PIN, a required change shows the save button and both new-PIN fields.
		await(() -> view(R.id.button_save).getVisibility() == View.VISIBLE);
	}

	@Test
	public void requiredPinChangeChecksMismatchAndRulesThenSaves() throws Exception {
		openPinChange();
		assertEquals("Your PIN has expired. Choose a new one.", instructions());
		assertEquals(View.VISIBLE, view(R.id.edit_auth_pin_change_confirm).getVisibility());

		type(R.id.edit_auth_pin_change, "1357");
		type(R.id.edit_auth_pin_change_confirm, "1358");
		click(R.id.button_save);
		assertEquals("The PINs do not match.", instructions());
		// A mismatch is caught before any PIN change request reaches the pad.
		assertNull(pad.lastField("pinChangeRequest", "pin"));

		String[][] refused = { { "135", "The PIN is too short." }, { "4321", "The PIN may not be sequential digits." },
				{ "2468", "The PIN was used before." } };
		// Each refused PIN shows its reason and clears the new-PIN field for the next attempt.
		for (final String[] r : refused) {
			type(R.id.edit_auth_pin_change, r[0]);
			type(R.id.edit_auth_pin_change_confirm, r[0]);
			click(R.id.button_save);
			await(() -> instructions().equals(r[1]));
			assertEquals("", ((EditText) view(R.id.edit_auth_pin_change)).getText().toString());
		}

		type(R.id.edit_auth_pin_change, "1357");
		type(R.id.edit_auth_pin_change_confirm, "1357");
		click(R.id.button_save);
		awaitFinal();
		// The pad keeps the new PIN, and the sign-in is then approved.
		assertEquals("1357", alice.pin);
		assertEquals("1", sentResult());
		assertEquals("The sign-in was approved.", instructions());
	}

	@Test
	public void fifthFailedPinChangeSendsPinNotChanged() throws Exception {
		openPinChange();
		// Five mismatching attempts, with no further input, end the sign-in with result 4.
		for (int i = 0; i < 5; ++i) {
			type(R.id.edit_auth_pin_change, "1357");
			type(R.id.edit_auth_pin_change_confirm, "7531");
			click(R.id.button_save);
		}
		awaitFinal();
		assertEquals("4", sentResult());
		assertEquals("The sign-in was denied.", instructions());
	}
}
