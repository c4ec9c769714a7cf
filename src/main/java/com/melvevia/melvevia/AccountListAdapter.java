/*
 * Turns a cursor over the accounts table into list rows: newView inflates an empty
 * account_list_row and bindView fills it from the cursor's current position. The cursor must
 * therefore carry the name, username, group_key, oath_enabled and oath_secret_key columns.
 */
package com.melvevia.melvevia;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvevia.crypto.Otp;

// Binds each stored account to an account_list_row: its name, username, group key and, for an
// OATH account, the current OATH code.
public class AccountListAdapter extends CursorAdapter {

	public AccountListAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false because the list adds the returned row to parent itself.
		return LayoutInflater.from(context).inflate(R.layout.account_list_row, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		setText(view, R.id.account_list_row_account_name, cursor.getString(cursor.getColumnIndex("name")));
		setText(view, R.id.account_list_row_account_username, cursor.getString(cursor.getColumnIndex("username")));
		setText(view, R.id.account_list_row_group_key, cursor.getString(cursor.getColumnIndex("group_key")));

		// Any non-zero value counts as enabled; updateAccount stores 1 or 0.
		if (cursor.getInt(cursor.getColumnIndex("oath_enabled")) != 0) {
			setText(view, R.id.account_list_row_oath_token_status, context.getString(R.string.account_list_authentication_code));
			// The code is computed once, when the row is bound, and stays as shown until the row
			// is bound again.
			setText(view, R.id.account_list_row_oath_token, Otp.totp(cursor.getString(cursor.getColumnIndex("oath_secret_key"))));
		} else {
			setText(view, R.id.account_list_row_oath_token_status, context.getString(R.string.account_list_no_oath));
			// Clearing matters because rows are reused: a view that last showed an OATH account
			// would otherwise keep its code.
			setText(view, R.id.account_list_row_oath_token, "");
		}
	}

	private void setText(View row, int id, String text) {
		((TextView) row.findViewById(id)).setText(text);
	}
}
