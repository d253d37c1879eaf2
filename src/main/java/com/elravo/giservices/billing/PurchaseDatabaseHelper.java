/*
 * Creates and migrates the SQLite file receipts.db at schema version 2. It holds the purchases
 * table, keyed by receipt id, and the payloads table, keyed by request id.
 */
package com.elravo.giservices.billing;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elravo.giservices.utils.GILogger;

class PurchaseDatabaseHelper extends SQLiteOpenHelper {

	private final String purchasesTableSql =
			"create table purchases" +
			"(" +
			"receipt_id text primary key not null, " +
			"user_id text not null, " +
			"status text not null, " +
		    "request_id text not null " +
			");";
	
	private final String payloadsTableSql =
			"create table payloads" +
			"(" +
		    "request_id text primary key not null, " +
		    "sku text not null, " +
		    "payload text not null " +
		    ");";
	
	/**
	 * Used only when upgrading from version 1. Unlike the create statement, the added column has
	 * no not-null constraint, so upgraded rows may hold a null request id.
	 */
	private final String addRequestIdColumnSql =
			"alter table purchases add column request_id text;";
	
	PurchaseDatabaseHelper(Context context) {
		super(context, "receipts.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(purchasesTableSql);
		db.execSQL(payloadsTableSql);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		GILogger.d("GIPay [db helper]: onUpgrade: from version " + oldVersion + " to " + newVersion);
		if (oldVersion == 1)
			db.execSQL(addRequestIdColumnSql);
	}

}
