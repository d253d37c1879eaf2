/*
 * Static entry points that drive Amazon in-app purchasing for the Unity side. onCreate must run
 * first because it creates and registers the shared listener, which sendItemsRequest and
 * getTransactions both use. Product queries, purchases and fulfillment go straight to
 * PurchasingService, and their results arrive later at the listener.
 */
package com.elravo.road404.amazon.billing;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class AmazonBilling {
	private static final String BILLING_ERROR_TAG = "BILLING_ERROR";
	private static AmazonPurchasingListener mAmazonPurchasingListener = null;
	
	public static void onCreate(Activity activity, Bundle savedInstanceState) {			
		mAmazonPurchasingListener = new AmazonPurchasingListener();
		
		/**
		 * Register the listener with the Amazon In App Purchasing service.
		 */
		PurchasingService.registerListener(activity.getApplicationContext(), mAmazonPurchasingListener);
        Log.i("AmazonActivity", "IAP Amazon: sandbox mode is:" + PurchasingService.IS_SANDBOX_MODE);
	}
	
	public static void onResume() {
		// Both answers arrive later in the listener's onUserDataResponse and
		// onPurchaseUpdatesResponse, which store the user id and the receipts.
		PurchasingService.getUserData();		 
		PurchasingService.getPurchaseUpdates(false);		 
	}
	
	/**
	 * skuList must be a JSON array of SKU strings, e.g. ["a","b"]; duplicates collapse in the set.
	 * On a parse failure the error is logged and no request is sent. userData is stored against
	 * the returned request id so the product callback can hand it back.
	 */
	public static void sendItemsRequest(String skuList, int userData) {
		Set<String> productSkus = new HashSet<String>();
		try {
			JSONArray json = new JSONArray(skuList);
			for(int i=0; i<json.length(); ++i) {
				productSkus.add(json.getString(i));
			}				
		} catch (JSONException e) {
			String logMsg = e.getLocalizedMessage();
			if (logMsg == null) {
				logMsg = e.toString();
			}	    	
			Log.e(BILLING_ERROR_TAG, logMsg);
			return;
		}		
		mAmazonPurchasingListener.addRequestID(PurchasingService.getProductData(productSkus), userData);
	}
	
	public static  boolean isBillingSupported() {
		return true;
	}
	
	public static String getTransactions() {
		return mAmazonPurchasingListener.getTransactions();
	}
	
	public static void buy(String sku) {		 
		PurchasingService.purchase(sku);
	}
	
	/**
	 * Only notifies Amazon; the listener's receipt store is not touched here.
	 */
	public static void ConsumePurchase(String receiptId) {		
		PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
	}
}
