/*
 * Drives AccountListActivity through Robolectric: setUp calls newProcess before each test,
 * accounts are seeded with addAccount, and launch builds the activity with an optional intent and
 * runs it to the resumed state. The tests check the empty and the filled list, the EULA and the
 * two new-app dialogs, the store links, and the upgrade of an older database. They also check the
 * menu, deleting from the context menu together with the code ticker, and the error dialog for
 * each intent extra.
 */
package com.melvevia.melvevia;

import static com.melvevia.melvevia.Support.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvevia.crypto.Otp;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class AccountListActivityTest {
	static final String SECRET = "JBFHX9CSUMMI2IFV";

	@Before
	public void setUp() {
		newProcess();
	}

	private AccountListActivity launch(Intent intent) {
		// setup() runs create, start, postCreate, resume and visible, so the views are filled when
		// it returns.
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

		// With no accounts only the empty view shows; the check button and the code progress bar
		// stay hidden.
		assertEquals(View.VISIBLE, a.findViewById(android.R.id.empty).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.button_checkForAuth).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.account_list_progress_bar).getVisibility());
		assertEquals(a.getString(R.string.account_list_title), a.getTitle().toString());

		// dialog(a, "error") returns the EULA here; once accepted, acceptance is stored and the
		// quit variant of the new-app dialog follows, whose negative button finishes the activity.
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
		// bob's empty secret leaves him without OATH, giving one row of each kind.
		addAccount("g2", "bob", "Bob at home", "");
		AccountListActivity a = launch(null);

		ListView lv = (ListView) a.findViewById(android.R.id.list);
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(View.GONE, a.findViewById(android.R.id.empty).getVisibility());
		ProgressBar pb = (ProgressBar) a.findViewById(R.id.account_list_progress_bar);
		assertEquals(View.VISIBLE, pb.getVisibility());
		// The bar's maximum is the 30-second code window in milliseconds.
		assertEquals(30000, pb.getMax());

		View alice = lv.getAdapter().getView(0, null, lv);
		assertEquals("Alice at work", text(alice, R.id.account_list_row_account_name));
		assertEquals("alice", text(alice, R.id.account_list_row_account_username));
		assertEquals(a.getString(R.string.account_list_authentication_code), text(alice, R.id.account_list_row_oath_token_status));
		String code = text(alice, R.id.account_list_row_oath_token);
		assertTrue(code.matches("\\d{6}"));
		// The row was bound before this check, so its code may belong to the step just before the
		// current one.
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
	public void updateWithoutStoreAppOpensStorePage() {
		app().setEulaAccepted(true);
		AccountListActivity a = launch(null);
		// checkActivities(true) makes starting an unresolvable intent fail, and only a browser for
		// https links is registered, so the market link cannot open and the activity falls back to
		// the https store page.
		shadowOf(app()).checkActivities(true);
		ComponentName browser = new ComponentName("browser.example", "browser.example.Browser");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(browser, web);

		click(a.dialogWithQuit, AlertDialog.BUTTON_POSITIVE);
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("https://"));
	}

	@Test
	public void upgradeAddsOnlyWhatTheDatabaseLacks() {
		// an install from before the oath columns and the gcm sender table
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("MelveVia"), null);
		// The table lacks oath_enabled and oath_secret_key, and its one row must survive the
		// upgrade.
		db.execSQL("create table accounts(_id integer primary key autoincrement, group_key text not null, "
				+ "name text not null, username text not null, paws_url text not null)");
		db.execSQL("insert into accounts(group_key, name, username, paws_url) values('g1', 'Alice', 'alice', '')");
		db.setVersion(5);
		db.close();
		assertUpgraded();

		// an install that has them all, at an older version number
		db = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("MelveVia"), null);
		// Setting the version back on the already upgraded file makes the upgrade run again over
		// columns and tables that exist, which must not fail.
		db.setVersion(5);
		db.close();
		assertUpgraded();
	}

	/**
	 * After the adapters open the file, the old row is still the only account, none has OATH
	 * enabled, and the sender table answers getGcmSender.
	 */
	private static void assertUpgraded() {
		AccountsDbAdapter accounts = new AccountsDbAdapter(app());
		accounts.open();
		assertEquals(1, accounts.getAccountCount());
		assertFalse(accounts.accountWithOathExists());
		accounts.close();
		C2dmSenderDbAdapter senders = new C2dmSenderDbAdapter(app());
		senders.open();
		assertEquals("GCM_SENDER_ID_PLACEHOLDER", senders.getGcmSender());
		senders.close();
	}

	@Test
	public void menuNewAccountShowsNewAppDialog() {
		app().setEulaAccepted(true);
		AccountListActivity a = launch(null);
		// The quit dialog is dismissed first; the loop then checks that no attached-dialog window
		// is open before the menu item is clicked.
		a.dialogWithQuit.dismiss();
		// the menu opens only when asked
		ShadowWindowManagerImpl windows = Shadow.extract(a.getSystemService(Context.WINDOW_SERVICE));
		for (View w : windows.getViews()) {
			assertNotEquals(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG, ((WindowManager.LayoutParams) w.getLayoutParams()).type);
		}

		assertTrue(shadowOf(a).clickMenuItem(R.id.menu_item_new_account));
		assertTrue(a.dialogWithQuit.isShowing());
	}

	@Test
	public void contextMenuDeletesAccount() {
		app().setEulaAccepted(true);
		final long id = addAccount("g1", "alice", "Alice", "");
		addAccount("g2", "bob", "Bob", SECRET);
		// The activity is built without setup so the counting handler can replace
		// m_progressHandler before the ticker first posts m_progressRunnable.
		ActivityController<AccountListActivity> c = Robolectric.buildActivity(AccountListActivity.class);
		final AccountListActivity a = c.get();
		final int[] ticks = { 0 };
		a.m_progressHandler = new Handler() {
			@Override
			public void dispatchMessage(Message m) {
				// Counts only the ticker's runnable, passing every message on unchanged.
				ticks[0] += m.getCallback() == a.m_progressRunnable ? 1 : 0;
				super.dispatchMessage(m);
			}
		};
		c.setup();
		final ListView lv = (ListView) a.findViewById(android.R.id.list);

		// The menu item supplies a context menu info for position 0 with alice's row id, which is
		// what the delete uses.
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

		// the refresh posted the code ticker again; it ticks on as one chain, every 100 ms
		ticks[0] = 0;
		// One second at 100 ms per tick gives 10; a second chain running beside the first would
		// give 20.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(10, ticks[0]);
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
			// Each extra set to "true" launches a new activity, and the assertion message names
			// the extra when its dialog text differs.
			Intent i = new Intent(app(), AccountListActivity.class).putExtra(c[0], "true");
			assertEquals(c[0], c[1], message(dialog(launch(i), "error")));
		}
	}

	private static String a(int id) {
		return app().getString(id);
	}
}
