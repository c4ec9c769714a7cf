package com.melvevia.melvevia;

import static com.melvevia.melvevia.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvevia.crypto.Otp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class AccountListActivityTest {
	static final String SECRET = "JBSWY3DPEHPK3PXP";

	@Before
	public void setUp() {
		newProcess();
	}

	private AccountListActivity launch(Intent intent) {
		ActivityController<AccountListActivity> c = intent == null
				? Robolectric.buildActivity(AccountListActivity.class) : Robolectric.buildActivity(AccountListActivity.class, intent);
		return c.setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void firstLaunchShowsEmptyListEulaAndQuitVariant() {
		AccountListActivity a = launch(null);

		assertEquals(View.VISIBLE, a.findViewById(android.R.id.empty).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.button_checkForAuth).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.account_list_progress_bar).getVisibility());
		assertEquals(a.getString(R.string.account_list_title), a.getTitle().toString());

		AlertDialog eula = dialog(a, "error");
		assertEquals(a.getString(R.string.eula_dialog_message), message(eula));
		click(eula, AlertDialog.BUTTON_POSITIVE);
		assertTrue(app().getEulaAccepted());

		assertTrue(a.dialogWithQuit.isShowing());
		assertFalse(a.dialogWithLater.isShowing());
		assertEquals(a.getString(R.string.new_app_available_message_with_exit), message(a.dialogWithQuit));
		click(a.dialogWithQuit, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.isFinishing());
	}

	@Test
	public void launchWithAccountsShowsRowsCodesAndLaterVariant() {
		app().setEulaAccepted(true);
		addAccount("g1", "alice", "Alice at work", SECRET);
		addAccount("g2", "bob", "Bob at home", "");
		AccountListActivity a = launch(null);

		ListView lv = (ListView) a.findViewById(android.R.id.list);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(android.R.id.empty).getVisibility());
		ProgressBar pb = (ProgressBar) a.findViewById(R.id.account_list_progress_bar);
		assertEquals(View.VISIBLE, pb.getVisibility());
		assertEquals(30000, pb.getMax());

		View alice = lv.getAdapter().getView(0, null, lv);
		assertEquals("Alice at work", text(alice, R.id.account_list_row_account_name));
		assertEquals("alice", text(alice, R.id.account_list_row_account_username));
		assertEquals(a.getString(R.string.account_list_authentication_code), text(alice, R.id.account_list_row_oath_token_status));
		String code = text(alice, R.id.account_list_row_oath_token);
		assertTrue(code.matches("\\d{6}"));
		assertTrue(code.equals(Otp.totp(SECRET)) || code.equals(Otp.validationCode(SECRET, System.currentTimeMillis() / 30000 - 1)));

		View bob = lv.getAdapter().getView(1, null, lv);
		assertEquals(a.getString(R.string.account_list_no_oath), text(bob, R.id.account_list_row_oath_token_status));
		assertEquals("", text(bob, R.id.account_list_row_oath_token));

		assertNull(dialog(a, "error"));
		assertTrue(a.dialogWithLater.isShowing());
		click(a.dialogWithLater, AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertTrue(store.getDataString().startsWith("market://details?id="));
	}

	@Test
	public void menuNewAccountShowsNewAppDialog() {
		app().setEulaAccepted(true);
		AccountListActivity a = launch(null);
		a.dialogWithQuit.dismiss();

		assertTrue(shadowOf(a).clickMenuItem(R.id.menu_item_new_account));
		assertTrue(a.dialogWithQuit.isShowing());
	}

	@Test
	public void contextMenuDeletesAccount() {
		app().setEulaAccepted(true);
		final long id = addAccount("g1", "alice", "Alice", "");
		addAccount("g2", "bob", "Bob", "");
		AccountListActivity a = launch(null);
		final ListView lv = (ListView) a.findViewById(android.R.id.list);

		a.onContextItemSelected(new RoboMenuItem(R.id.menu_item_delete_account) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(lv, 0, id);
			}
		});

		assertEquals(1, lv.getAdapter().getCount());
		AccountsDbAdapter db = new AccountsDbAdapter(a);
		db.open();
		assertFalse(db.accountExists("g1", "alice"));
		assertTrue(db.accountExists("g2", "bob"));
		db.close();
	}

	@Test
	public void errorExtrasShowTheirDialogs() {
		app().setEulaAccepted(true);
		String[][] cases = {
				{ AccountListActivity.EXTRA_ACCOUNT_ERROR, a(R.string.unknown_account_error) },
				{ AccountListActivity.EXTRA_TIMEOUT_ERROR, a(R.string.authentication_timeout_error) },
				{ AccountListActivity.EXTRA_AUTH_RESPONSE_PARSE_ERROR, a(R.string.auth_response_parse_error) },
				{ AccountListActivity.EXTRA_COMMUNICATION_ERROR, a(R.string.pop_communication_error) },
				{ AccountListActivity.EXTRA_NO_PENDING_AUTHENTICATIONS_FOUND, a(R.string.check_for_auth_no_auths) },
				{ AccountListActivity.EXTRA_ACTIVATION_NOT_IN_PROGRESS_ERROR, a(R.string.activation_not_in_progress) },
		};
		for (String[] c : cases) {
			Intent i = new Intent(app(), AccountListActivity.class).putExtra(c[0], "true");
			assertEquals(c[0], c[1], message(dialog(launch(i), "error")));
		}
	}

	private static String a(int id) {
		return app().getString(id);
	}
}
