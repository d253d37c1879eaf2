package com.elravo.road404.billing;

import android.app.Activity;
import android.util.Log;

import com.elravo.giservices.GIServices;
import com.elravo.giservices.billing.GIPay;
import com.elravo.giservices.billing.GIPayFailReason;
import com.elravo.giservices.billing.GIPayListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Store billing of the game activity. Start has GIServices create the store's GIPay and starts it
 * with a listener that reports every purchase result to Unity; the activity's lifecycle calls are
 * handed on to it. Unity registers products and buys through GIServices.GetPay().
 */
public class Billing {

	private static final String TAG = "Billing";

	private static GIPay s_Pay = null;

	public static void Start(Activity activity)
	{
		GIServices services = GIServices.GetInstance();
		if (services == null)
		{
			Log.e(TAG, "Start: GIServices isn't initialized");
			return;
		}
		// CreatePay logs itself when no store implementation is present.
		s_Pay = services.CreatePay();
		if (s_Pay != null)
			s_Pay.Init(activity, new UnityPayListener());
	}

	public static void onResume()
	{
		if (s_Pay != null)
			s_Pay.OnResume();
	}

	/**
	 * The store's purchases changed outside the game: they are taken up as on a resume.
	 */
	public static void onBroadcastPurchaseUpdated()
	{
		if (s_Pay != null)
			s_Pay.OnResume();
	}

	public static void Dispose()
	{
		if (s_Pay != null)
			s_Pay.OnDestroy();
		s_Pay = null;
	}

	private static class UnityPayListener implements GIPayListener
	{
		@Override
		public void OnUserSet(String userID, String store)
		{
			Log.i(TAG, "store user " + userID + " (" + store + ")");
		}

		/**
		 * Unity gets the item to deliver as {"transactions":[{...}]}, as from the other stores.
		 */
		@Override
		public void OnPurchaseSucceeded(String sku, String receiptID, String payload, String requestID, String fullResponse)
		{
			try
			{
				JSONObject transaction = new JSONObject();
				transaction.put("productId", sku);
				transaction.put("receiptId", receiptID);
				transaction.put("requestId", requestID);
				transaction.put("payload", payload);
				transaction.put("receipt", fullResponse);
				transaction.put("status", false);
				BillingUnitySender.ItemDeliveryNotify(new JSONObject().put("transactions", new JSONArray().put(transaction)).toString());
			}
			catch (Exception e)
			{
				Log.e(TAG, e.toString());
			}
		}

		@Override
		public void OnPurchaseFailed(GIPayFailReason reason, String sku, String receiptID, String requestID, String payload)
		{
			BillingUnitySender.PurchaseFailed(sku, requestID, reason.toString());
		}
	}
}
