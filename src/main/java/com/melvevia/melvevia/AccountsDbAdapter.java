/*
 * Wraps the accounts table of the database that MelveViaDbHelper opens. open() must run first to
 * set m_db, every query and write then goes through that handle, and close() ends it. Accounts are
 * identified either by the pair of group key and username or by their _id row id.
 */
package com.melvevia.melvevia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

public class AccountsDbAdapter{

    /**
     * CursorAdapter needs a column named _id, which getAllAccounts returns since it selects every
     * column.
     */
    public static final String ROW_ID = "_id";
    public static final String ROW_GROUP_KEY = "group_key";
    public static final String ROW_NAME = "name";
    public static final String ROW_USERNAME = "username";
    public static final String ROW_OATH_ENABLED = "oath_enabled";

    private static final String TABLE = "accounts";
    /**
     * Arguments bind in order, group key first and then username.
     */
    private static final String WHERE_ACCOUNT = ROW_GROUP_KEY + "=? and " + ROW_USERNAME + "=?";
    private static final String WHERE_OATH = ROW_OATH_ENABLED + "<>0";

    private Context m_context;
    private SQLiteDatabase m_db;
    private MelveViaDbHelper m_helper;

    public AccountsDbAdapter(Context context) {
        this.m_context = context;
    }

    public void open() {
        // Every other method uses m_db, so they fail until this has run.
        m_helper = new MelveViaDbHelper(m_context);
        m_db = m_helper.getWritableDatabase();
    }

    public void close() {
        m_db.close();
    }

    public int getAccountCount() {
        // queryNumEntries returns a long; the cast keeps only the int range.
        return (int) DatabaseUtils.queryNumEntries(m_db, TABLE);
    }

    public Cursor getAllAccounts() {
        // Null columns selects every column, ordered by account name.
        return m_db.query(TABLE, null, null, null, null, null, ROW_NAME);
    }

    public Cursor getAccount(String groupKey, String username) {
        return m_db.query(TABLE, null, WHERE_ACCOUNT, new String[]{groupKey, username}, null, null, null);
    }

    public boolean accountExists(String groupKey, String username) {
        Cursor c = getAccount(groupKey, username);
        // Only the row count is read, and the cursor is closed before returning.
        boolean exists = c.getCount() > 0;
        c.close();
        return exists;
    }

    public boolean accountWithOathExists() {
        Cursor c = getAllOathAccounts();
        boolean exists = c.getCount() > 0;
        c.close();
        return exists;
    }

    public Cursor getAllOathAccounts() {
        return m_db.query(TABLE, null, WHERE_OATH, null, null, null, null);
    }

    /**
     * Only the name and the OATH flag change; when no row matches the pair, nothing is updated and
     * no row is added.
     */
    public void updateAccount(String groupKey, String username, String accountName, boolean oathEnabled) {
        ContentValues values = new ContentValues();
        values.put(ROW_NAME, accountName);
        values.put(ROW_OATH_ENABLED, oathEnabled ? 1 : 0);
        m_db.update(TABLE, values, WHERE_ACCOUNT, new String[]{groupKey, username});
    }

    public void removeAccount(long rowId) {
        m_db.delete(TABLE, ROW_ID + "=?", new String[]{String.valueOf(rowId)});
    }
}
