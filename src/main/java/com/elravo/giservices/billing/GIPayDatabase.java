/*
 * Keeps purchase state in a local SQLite database through PurchaseDatabaseHelper, and every
 * operation opens the writable connection lazily before it runs. It uses two tables. The purchases
 * table is keyed by receipt id and holds the user id, status and request id. The payloads table is
 * keyed by request id and holds the SKU and payload, so a request id links a purchase to what was
 * bought. Inserts that break a key or constraint are logged and dropped, so the first row written
 * is kept. Lookups return null when no row matches, and an empty or null result when the query
 * throws, instead of passing the exception on.
 */
package com.elravo.giservices.billing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elravo.giservices.utils.GILogger;

public class GIPayDatabase {

	/**
	 * Null until the first openIfNeeded call, and replaced with a fresh handle whenever the
	 * previous one has been closed.
	 */
	private SQLiteDatabase database;
	private final PurchaseDatabaseHelper dbHelper;
	
	/**
	 * Projections for the two tables. The cursor helpers look columns up by name, so a column
	 * missing here makes getColumnIndex return -1 and the read fail.
	 */
	private final String[] purchasesColumns = {"receipt_id", "user_id", "status", "request_id", };
    private final String[] payloadsColumns = {"request_id", "sku", "payload", };
	
	GIPayDatabase(Context context){
		GILogger.d("GIPay [db]: GIPurchaseDatabase: created");
		dbHelper = new PurchaseDatabaseHelper(context);
	}
	
	/**
	 * Every public read and write calls this first, so callers never open the database themselves.
	 * The first getWritableDatabase call runs the helper's onCreate or onUpgrade.
	 */
	void openIfNeeded(){
		boolean opened = this.database != null && this.database.isOpen();
		GILogger.d("GIPay [db]: Open database if needed (already opened: " + opened + ")");
		if (!opened)
			this.database = dbHelper.getWritableDatabase();
	}
	
	/**
	 * Closes the helper's connection. The cached handle then reports not open, so the next
	 * operation reopens it through openIfNeeded.
	 */
	void close(){
		GILogger.d("GIPay [db]: Close database");
		dbHelper.close();
	}
	
	public void CreatePurchase(String receiptId, String userId, GIPayPurchaseRecordStatus status, String requestId){
		GILogger.d("GIPay [db]: CreatePurchase:" +
				"\nreceiptID: " + receiptId +
				"\nuserID: " + userId +
				"\nstatus: " + status + 
				"\nrequestID: " + requestId);
		
		this.openIfNeeded();
		ContentValues values = new ContentValues();
		values.put("receipt_id", receiptId);
		values.put("user_id", userId);
		// Stored as the enum's text. purchaseRecordFromCursor parses it back with valueOf, and
		// text that isn't a constant name is read back as UNKNOWN.
		values.put("status", status.toString());
		values.put("request_id", requestId);
		
		try{
			// insertOrThrow throws on a duplicate receipt_id primary key or on a null in a
			// not-null column. The catch below drops the new row, so an existing record and its
			// status are kept.
			this.database.insertOrThrow("purchases", null, values);
		}catch (Exception ex){
			GILogger.d("GIPay [db]: CreatePurchase: A purchase with given receipt id already exists, simply discard the new purchase record: " + ex.getMessage());
		}
	}
	
	/**
	 * Payload rows are keyed by request id. A second call with the same request id is dropped by
	 * the catch, leaving the first SKU and payload in place.
	 */
	void createPayload(String requestId, String sku, String payload){
		GILogger.d("GIPay [db]: CreatePayload:" +
				"\nrequestID: " + requestId + 
				"\nSKU: " + sku + 
				"\npayload: " + payload);

		this.openIfNeeded();
		
		ContentValues values = new ContentValues();
		values.put("request_id", requestId);
		values.put("sku", sku);
		values.put("payload", payload);
		
		try{
			this.database.insertOrThrow("payloads", null, values);
		}catch (Exception ex){
			GILogger.d("GIPay [db]: CreatePurchaseInfo: A purchase with given request id already exists, simply discard the new purchase record: " + ex.getMessage());
		}
	}
	
	/**
	 * Returns null when no payload row has this request id, and the empty initial value if the
	 * query or read throws. Callers can therefore tell "not found" apart from a failure.
	 */
	public final String GetSKU(String requestID){
		GILogger.d("GIPay [db]: GetSKU: requestID: " + requestID);

		this.openIfNeeded();
		String res = "";
		try{
			Cursor cursor = this.database.query("payloads", payloadsColumns, "request_id = ?", new String[]{requestID}, null, null, null);
			cursor.moveToFirst();
			// For an empty result, moveToFirst fails and isAfterLast reports true; every lookup
			// here uses this to detect "no row".
			if (cursor.isAfterLast()){
				GILogger.d("GIPay [db]: GetSKU: no record found...");
				cursor.close();
				return null;
			}
			res = skuFromCursor(cursor);
			cursor.close();
		}catch (Exception ex){
			GILogger.d("GIPay [db]: GetSKU: exception, will return empty SKU: " + ex.getMessage());
		}
		GILogger.d("GIPay [db]: GetSKU: record found, SKU: " + res);
		return res;
	}
	
	/**
	 * The query has no ORDER BY, so the "last" row is whichever one SQLite returns last. On an
	 * empty table, moveToLast fails and isAfterLast is true, giving null.
	 */
	public final String GetLastSavedSKU() {
		GILogger.d("GIPay [db]: GetLastSavedSKU");
		
		this.openIfNeeded();
		String res = "";
		try{
			Cursor cursor = this.database.query("payloads", payloadsColumns, null, null, null, null, null);
			cursor.moveToLast();
			if (cursor.isAfterLast()){
				GILogger.w("GIPay [db]: GetLastSavedSKU: no record found (no records at all)...");
				cursor.close();
				return null;
			}
			res = skuFromCursor(cursor);
			cursor.close();
		}catch (Exception ex) {
			GILogger.e("GIPay [db]: GetLastSavedSKU: exception, will return empty SKU: " + ex.getMessage());
		}
		GILogger.d("GIPay [db]: GetLastSavedSKU: record found, SKU: " + res);
		return res;
	}
	
	/**
	 * Any read error, such as the column missing from the cursor, is logged and turned into the
	 * empty initial value instead of reaching the caller.
	 */
	private String skuFromCursor(Cursor cursor){
		String res = "";
		try{
			res = cursor.getString(cursor.getColumnIndex("sku"));
		}catch (Exception ex){
			GILogger.e("GIPay [db]: CursorToSKU: something went wrong: " + ex.getMessage());
		}
		return res;
	}
	
	private String requestIdFromCursor(Cursor cursor){
		String res = "";
		try{
			res = cursor.getString(cursor.getColumnIndex("request_id"));
		}catch (Exception ex){
			GILogger.e("GIPay [db]: CursorToRequestID: something went wrong: " + ex.getMessage());
		}
		return res;
	}
	
	/**
	 * Uses the same unordered query and last-row choice as GetLastSavedSKU, so both read the same
	 * row when the table is unchanged between calls.
	 */
	public final String GetLastSavedRequestID(){
		GILogger.d("GIPay [db]: GetLastSavedRequestID");

		this.openIfNeeded();
		String res = "";
		try{
			Cursor cursor = this.database.query("payloads", payloadsColumns, null, null, null, null, null);
			cursor.moveToLast();
			if (cursor.isAfterLast()){
				GILogger.d("GIPay [db]: GetLastSavedRequestID: no record found (no records at all)...");
				cursor.close();
				return null;
			}
			
			res = requestIdFromCursor(cursor);
			cursor.close();
		}catch (Exception ex){
			GILogger.e("GIPay [db]: GetLastSavedRequestID: exception, will return empty requestID: " + ex.getMessage());
		}
		
		GILogger.d("GIPay [db]: GetLastSavedRequestID: record found, requestID: " + res);
		return res;
	}
	
	/**
	 * True as soon as one purchase row has status VALIDATION_RETRY. Only the first match is read,
	 * and its receipt id is used just for the log; query errors yield false.
	 */
	public final boolean HasPurchasesToRetryValidation(){
		GILogger.d("GIPay [db]: HasPurchasesToRetryValidation: started");
		this.openIfNeeded();

		String res = "";
		boolean found = false;
		try{
			Cursor cursor = this.database.query("purchases", purchasesColumns, "status = ?", new String[]{GIPayPurchaseRecordStatus.VALIDATION_RETRY.toString()}, null, null, null);
			cursor.moveToFirst();
			if (!cursor.isAfterLast()){
				GIPayPurchaseRecord record = purchaseRecordFromCursor(cursor);
				res = record.GetReceiptID();
				found = true;
			}
			cursor.close();
		}catch (Exception ex){
			GILogger.e("GIPay [db]: HasPurchasesToRetryValidation: exception, will return false: " + ex.getMessage());
		}
		
		GILogger.d("GIPay [db]: HasPurchasesToRetryValidation: record found, receiptID: " + res);
		return found;
	}

    public final GIPayPurchaseRecord GetPurchaseRecord(String receiptID, String userID) {
	    GILogger.d("GIPay [db]: GetPurchaseRecord:" + 
	    		"\nreceiptID: " + receiptID + 
	    		"\nuserID: " + userID);

	    this.openIfNeeded();
	    GIPayPurchaseRecord res = null;
	    try{
	    	// Looks up by receipt id only. The user id is checked afterwards in Java rather than
	    	// in the where clause.
	    	Cursor cursor = this.database.query("purchases", purchasesColumns, "receipt_id = ?", new String[]{receiptID}, null, null, null);
	    	cursor.moveToFirst();
	    	if (cursor.isAfterLast()){
	    		GILogger.d("GIPay [db]: GetPurchaseRecord: no record found...");
	    		cursor.close();
	    		return null;
	    	} else{
	    		res = purchaseRecordFromCursor(cursor);
	    	}
	    	cursor.close();
	    	
	    	// Case-insensitive match: a row stored with user "Abc" is returned for "abc". A row
	    	// with a null user id or a different user gives null.
	    	if (res.GetUserID() == null || !res.GetUserID().equalsIgnoreCase(userID)){
	    		GILogger.d("GIPay [db]: GetPurchaseRecord: userID doesn't match...");
	    		return null;
	    	} else
	    		GILogger.d("GIPay [db]: GetPurchaseRecord: record found (status: " + res.GetStatus() + ")");
	    }catch (Exception ex){
	    	GILogger.e("GIPay [db]: GetPurchaseRecord: exception, return null record: " + ex.getMessage());
	    }

	    return res;
    }
    
    /**
     * Matches on request_id, which is not a key of purchases, so if several rows share it only the
     * first returned row is used. No user check is made here.
     */
    public final GIPayPurchaseRecord GetPurchaseRecordWithRequest(String requestID) {
	    GILogger.d("GIPay [db]: GetPurchaseRecordWithRequest: requestID: " + requestID);
	    this.openIfNeeded();
	    GIPayPurchaseRecord res = null;
	    try{
	    	Cursor cursor = this.database.query("purchases", purchasesColumns, "request_id = ?", new String[]{requestID}, null, null, null);
	    	cursor.moveToFirst();
	    	
	    	if (cursor.isAfterLast()){
	    		GILogger.d("GIPay [db]: GetPurchaseRecordWithRequest: no record found...");
	    		cursor.close();
	    		return null;
	    	}else
	    		res = purchaseRecordFromCursor(cursor);
	    	cursor.close();
	    	GILogger.d("GIPay [db]: GetPurchaseRecordWithRequest: record found (status: " + res.GetStatus() + ", receipt: " + res.GetReceiptID() + ")");
	    }catch (Exception ex){
	    	GILogger.e("GIPay [db]: GetPurchaseRecordWithRequest: exception, return null record: " + ex.getMessage());
	    }
	    return res;
    }

	/**
	 * Only the status parse is guarded, so text that is not a constant name becomes UNKNOWN.
	 * Failures reading the other columns propagate to the calling method's catch.
	 */
	private GIPayPurchaseRecord purchaseRecordFromCursor(Cursor cursor) {
		GIPayPurchaseRecord res = new GIPayPurchaseRecord();
		res.SetReceiptID(cursor.getString(cursor.getColumnIndex("receipt_id")));
		res.SetUserID(cursor.getString(cursor.getColumnIndex("user_id")));
		res.SetRequestID(cursor.getString(cursor.getColumnIndex("request_id")));
		try{
			res.SetStatus(GIPayPurchaseRecordStatus.valueOf(cursor.getString(cursor.getColumnIndex("status"))));
		}catch (Exception ex){
			GILogger.e("GIPay [db]: CursorToPurchaseRecord: exception: " + ex.getMessage());
			res.SetStatus(GIPayPurchaseRecordStatus.UNKNOWN);
		}
		return res;
	}
	
	// When fromStatus is given, the record is only updated if it currently has that status
	public boolean UpdatePurchaseStatus(String receiptID, GIPayPurchaseRecordStatus fromStatus, GIPayPurchaseRecordStatus status) {
	    GILogger.d("GIPay [db]: UpdatePurchaseStatus: try to: " + fromStatus + " -> " + status + " (receiptID: " + receiptID + ")");
	    
	    this.openIfNeeded();

	    // Acts as a conditional update. With fromStatus RECEIVED, the clause becomes "receipt_id =
	    // ? and status = ?" with args {receiptID, fromStatus.toString()}, so a row already in
	    // another status is left alone and the method returns false.
	    String whereStatement = "receipt_id = ?";
	    String[] whereArgs = {receiptID};
	    
	    if (fromStatus != null){
	    	whereStatement += " and " + "status" + " = ?"; 
	    	whereArgs = new String[]{receiptID, fromStatus.toString()};
	    }
	    
	    ContentValues values = new ContentValues();
	    values.put("status", status.toString());
	    
	    int updated = 0;
	    try{
	    	// update returns the number of changed rows. An exception leaves it at 0, so both a
	    	// database error and an unmatched where clause return false.
	    	updated = this.database.update("purchases", values, whereStatement, whereArgs);
	    }catch (Exception ex){
	    	GILogger.e("GIPay [db]: UpdatePurchaseStatus: exception during update: " + ex.getMessage());
	    }
	    GILogger.d("GIPay [db]: UpdatePurchaseStatus: updated: " + (updated > 0 ? "true" : "no"));
	    return updated > 0;
	}
	
	
	/**
	 * Same contract as GetSKU: null for an unknown request id, and the empty initial value when
	 * the query throws.
	 */
	final String getPayload(String requestID) {
		GILogger.d("GIPay [db]: GetPayload: requestID: " + requestID);
		
		this.openIfNeeded();
		String res = "";
		try{
			Cursor cursor = this.database.query("payloads", payloadsColumns, "request_id = ?", new String[]{requestID}, null, null, null);
			cursor.moveToFirst();
			if (cursor.isAfterLast()){
				GILogger.d("GIPay [db]: GetPayload: no record found...");
				cursor.close();
				return null;
			}
			res = payloadFromCursor(cursor);
			cursor.close();
		}catch (Exception ex){
			GILogger.e("GIPay [db]: GetPayload: exception, will return empty payload: " + ex.getMessage());
		}
		GILogger.d("GIPay [db]: GetPayload: record found, payload: '" + res + "'");
		return res;
	}
	
	private String payloadFromCursor(Cursor cursor) {
		String res = "";
		try{
			res = cursor.getString(cursor.getColumnIndex("payload"));
		}catch (Exception ex){
			GILogger.e("GIPay [db]: CursorToPayload: something went wrong: " + ex.getMessage());
		}
		return res;
	}

}
