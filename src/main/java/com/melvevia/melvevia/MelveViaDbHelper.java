package com.melvevia.melvevia;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MelveViaDbHelper extends SQLiteOpenHelper
{
	private static final String DB_NAME = "MelveVia";
	/**
	 * Raising this number runs onUpgrade on existing installs. onUpgrade does not branch on the
	 * old version: it skips each step whose column or table the database already has.
	 */
	private static final int DB_VERSION = 6;
	
	public MelveViaDbHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The c2dm_sender and gcm_sender tables are each expected to hold exactly one row, seeded
		// here.
		db.execSQL("create table accounts("
				+ "\t_id integer primary key autoincrement,"
				+ "\tgroup_key text not null,"
				+ "\tname text not null,"
				+ "\tusername text not null,"
				+ "\tpaws_url text not null,"
				+ "\toath_enabled integer not null,"
				+ "\toath_secret_key text not null"
				+ ")");
		
		db.execSQL("create table c2dm_sender("
				+ "\tsender text not null"
				+ ")");
		
		db.execSQL("insert into c2dm_sender("
				+ "\tsender"
				+ ")values("
				+ "\t'push.sender@vendor.example'"
				+ ")");
		
		createGcmSender(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int prevVersion, int newVersion)
	{
		// Adds the oath columns and the gcm sender table where the database lacks them, whatever
		// the previous version
		Cursor accounts = db.rawQuery("select * from accounts limit 0", null);
		Cursor gcmSender = db.rawQuery("select name from sqlite_master where type = ? and name = ?", new String[] { "table", "gcm_sender" });
		boolean hasOathSecretKey = accounts.getColumnIndex("oath_secret_key") >= 0;
		boolean hasOathEnabled = accounts.getColumnIndex("oath_enabled") >= 0;
		boolean hasGcmSender = gcmSender.getCount() > 0;
		accounts.close();
		gcmSender.close();
		
		if (!hasOathSecretKey) {
			db.execSQL("alter table accounts add column oath_secret_key text not null default ''");
		}
		
		if (!hasOathEnabled) {
			db.execSQL("alter table accounts add column oath_enabled integer not null default 0");
		}
		
		if (!hasGcmSender) {
			createGcmSender(db);
		}
	}
	
	// Creates the gcm_sender table and seeds its one row, for onCreate and onUpgrade alike.
	private void createGcmSender(SQLiteDatabase db)
	{
		db.execSQL("create table gcm_sender("
				+ "\tsender text not null"
				+ ")");
				
		db.execSQL("insert into gcm_sender("
				+ "\tsender"
				+ ")values("
				+ "\t'GCM_SENDER_ID_PLACEHOLDER'"
				+ ")");
	}
}
