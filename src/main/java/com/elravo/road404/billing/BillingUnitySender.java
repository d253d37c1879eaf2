package com.elravo.road404.billing;

import com.elravo.road404.tools.Tools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends store answers to the Unity object "Billing": the products asked for, with the caller's
 * userdata, the transactions to deliver and the purchases that failed.
 */
public class BillingUnitySender {

	private static final String UNITY_CALLBACK_OBJECT = "Billing";
	private static final String UNITY_CALLBACK_METHOD_PRODUCTS = "RequestProductsCallback";
	private static final String UNITY_CALLBACK_METHOD_DELIVERY = "ItemDeliveryNotify";
	private static final String UNITY_CALLBACK_METHOD_FAILED = "PurchaseFailed";

	/**
	 * Each entry is one product's JSON object text; Unity gets {"userdata":n,"products":[...]}.
	 */
	public static void requestProductsCallback(ArrayList<String> products, int userData)
	{
		try
		{
			JSONArray productsArray = new JSONArray();
			for (String product : products)
				productsArray.put(new JSONObject(product));

			JSONObject message = new JSONObject();
			message.put("userdata", userData);
			message.put("products", productsArray);
			Tools.UnitySendMessageSafe(UNITY_CALLBACK_OBJECT, UNITY_CALLBACK_METHOD_PRODUCTS, message.toString());
		}
		catch (Exception e)
		{
			Tools.showExceptionLog(e);
		}
	}

	/**
	 * transactions is {"transactions":[...]}, passed on as it is.
	 */
	public static void ItemDeliveryNotify(String transactions)
	{
		Tools.UnitySendMessageSafe(UNITY_CALLBACK_OBJECT, UNITY_CALLBACK_METHOD_DELIVERY, transactions);
	}

	/**
	 * Unity gets {"productId","requestId","reason"}.
	 */
	public static void PurchaseFailed(String sku, String requestId, String reason)
	{
		try
		{
			JSONObject message = new JSONObject();
			message.put("productId", sku);
			message.put("requestId", requestId);
			message.put("reason", reason);
			Tools.UnitySendMessageSafe(UNITY_CALLBACK_OBJECT, UNITY_CALLBACK_METHOD_FAILED, message.toString());
		}
		catch (Exception e)
		{
			Tools.showExceptionLog(e);
		}
	}
}
