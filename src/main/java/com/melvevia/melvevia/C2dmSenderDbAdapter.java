/*
 * Reads the stored sender IDs for C2DM and GCM registration, each from its own table, through a
 * writable database opened by MelveViaDbHelper. Callers must call open before either getter and
 * close afterwards.
 */
package com.melvevia.melvevia;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class C2dmSenderDbAdapter{

    public static final String ROW_SENDER = "sender";

    private Context m_context;
    private SQLiteDatabase m_db;
    private MelveViaDbHelper m_helper;

    public C2dmSenderDbAdapter(Context context) {
        this.m_context = context;
    }

    public void open() {
        m_helper = new MelveViaDbHelper(m_context);
        m_db = m_helper.getWritableDatabase();
    }

    public void close() {
        m_db.close();
    }

    /**
     * Returns the sender in the first row, or an empty string when the table has no rows.
     */
    public String getC2dmSender() {
        Cursor c = m_db.query("c2dm_sender", new String[]{ROW_SENDER}, null, null, null, null, null);
        String retVal = "";
        if (c.moveToFirst()) {
            int senderColumn = c.getColumnIndexOrThrow(ROW_SENDER);
            retVal = c.getString(senderColumn);
        }
        c.close();
        return retVal;
    }
    
    /**
     * Same rule as getC2dmSender, applied to the gcm_sender table.
     */
    public String getGcmSender() {
        Cursor c = m_db.query("gcm_sender", new String[]{ROW_SENDER}, null, null, null, null, null);
        String retVal = "";
        if (c.moveToFirst()) {
            int senderColumn = c.getColumnIndexOrThrow(ROW_SENDER);
            retVal = c.getString(senderColumn);
        }
        c.close();
        return retVal;
    }
}
