/*
 * Sends Google Analytics hits through one lazily created shared instance. onCreate must run first:
 * it builds the tracker from a tracking id read from GameDataProvider, turns on automatic activity
 * tracking and advertising-id collection, and reports a first screen. onStart and onStop pass
 * activity lifecycle changes to GoogleAnalytics. The log methods build event, transaction, item
 * and screen hits and send them through the tracker, which only onCreate sets, so each checks it
 * for null first.
 */
package com.elravo.road404.googleServices;

import android.app.Activity;
import android.util.Log;

import com.elravo.road404.game.GameDataProvider;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsHelper {
	
	private static GoogleAnalyticsHelper _instance = null;

	private Tracker m_Tracker = null;
	private GoogleAnalytics mAnalytics = null;
	
	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static GoogleAnalyticsHelper Instance()
	{
	   if (_instance == null)
	   {
		   _instance = new GoogleAnalyticsHelper();
	   }

	   return _instance;
	}
	
	public void onCreate(Activity UnityActivity) {
		mAnalytics = GoogleAnalytics.getInstance(UnityActivity);
		// When the key is absent the empty default is what newTracker receives.
		String TrackingId = GameDataProvider.Instance().GetValue("GoogleAnalyticsTrackingId", "");
		m_Tracker = mAnalytics.newTracker(TrackingId);
		m_Tracker.enableAutoActivityTracking(true);
		m_Tracker.enableAdvertisingIdCollection(true);
		// Report the app's first screen.
		logScreen("Transport Empire");
	}
	
	public void onStart(Activity UnityActivity) {
		mAnalytics.reportActivityStart(UnityActivity);
	}
	
	public void onStop(Activity UnityActivity) {
		mAnalytics.reportActivityStop(UnityActivity);
	}
	
    /**
     * Sends three hits tied together by the transaction id: an event whose label is the price
     * text, a transaction and an item. With price 1.99f the label is "1.99".
     */
    public void logPurchase(String transaction,String sku,int quantity,float price,String currency)
    {
		if (m_Tracker != null){	
			// Send purchase event.
			HitBuilders.EventBuilder pb = new HitBuilders.EventBuilder();
			pb.setCategory("Purchase");
			pb.setAction("Done");
			pb.setLabel(Float.toString(price));
			m_Tracker.send(pb.build());

			// Send transaction information.
			HitBuilders.TransactionBuilder tb = new HitBuilders.TransactionBuilder();
			tb.setTransactionId(transaction);
			tb.setAffiliation("In-app Store");
			// Revenue is the price as passed, not price times quantity, so quantity 3 at 1.99
			// still reports 1.99, while the item hit carries the quantity separately.
			tb.setRevenue(price);
			tb.setTax(0.0);
			tb.setShipping(0.0);
			tb.setCurrencyCode(currency);
			m_Tracker.send(tb.build());

			// Send item information.
			HitBuilders.ItemBuilder ib = new HitBuilders.ItemBuilder();
			ib.setTransactionId(transaction);
			ib.setName(sku);
			ib.setSku(sku);
			ib.setCategory("In-app");
			ib.setPrice(price);
			ib.setQuantity(quantity);
			ib.setCurrencyCode(currency);
			m_Tracker.send(ib.build());
		}
		else
		{
			Log.e("GoogleAnalyticsHelper", "Tracker is NULL");
		}
		
	}
    
    public void logEvent(String category, String action, String label)
    {
		// A null tracker makes this a silent no-op; unlike logPurchase, nothing is logged.
		if (m_Tracker != null){	
			// Send event.
			HitBuilders.EventBuilder pb = new HitBuilders.EventBuilder();
			pb.setCategory(category);
			pb.setAction(action);
			pb.setLabel(label);
			m_Tracker.send(pb.build());
		}		
	}     
    
    public void logScreen(String screen)
    {
		if (m_Tracker != null){	
			// Report the screen.
			m_Tracker.setScreenName(screen);
			m_Tracker.send(new HitBuilders.AppViewBuilder().build());
		}		
    	
    }
}
