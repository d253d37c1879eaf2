/*
 * Gates analytics calls behind two static flags: the game turns reporting on with setEnabled, and
 * init then marks the helper initialized on the UI thread of the activity saved by onCreate. Every
 * reporting method, along with the session start and stop driven by onStart and onStop, returns at
 * once unless both s_Enabled and s_Initialized are true. The call order that works is onCreate
 * first, then setEnabled with a nonzero value. Custom events go to ElteNix and level-ups go to the
 * GIServices stats object.
 */
package com.elravo.road404.d2d;

import android.app.Activity;
import android.util.Log;

import com.eltenix.core.ElteNix;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.elravo.giservices.GIServices;

import org.json.JSONObject;

public class Dev2DevHelper
{
	private static final String TAG = "Dev2DevHelper";
	
	/**
	 * Set only inside the runnable that init posts to the UI thread and never cleared, so
	 * disabling and then re-enabling does not run that body again.
	 */
	private static Boolean s_Initialized = false;
	private static Boolean s_Enabled = false;
	/**
	 * Activity captured in onCreate; init needs it to post to the UI thread and does nothing while
	 * it is null.
	 */
	private static Activity s_InitializeActivity = null;
	
	public static void onCreate(Activity _Activity)
	{
		s_InitializeActivity = _Activity;
	}
	
	public static void onStart(Activity _Activity)
	{
		startSession();
	}
	
	public static void onStop()
	{
		stopSession();
	}
	
	public static void init()
	{
		Log.i(TAG, "Dev2DevHelper::init call");
		// These checks run on the caller's thread before anything is posted. If setEnabled(1)
		// arrives before onCreate, init returns here, and a repeated setEnabled(1) does not call
		// init again, because setEnabled calls init only when the flag changes.
		if(s_Enabled == false) return;
		if(s_Initialized == true) return;
		if(s_InitializeActivity == null) return;
		
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Log.i(TAG, "Dev2DevHelper::init start");
					
					s_Initialized = true;
					
					Log.i(TAG, "Dev2DevHelper::init finish");
				}
				catch(Exception e)
				{
					Log.e(TAG, e.getMessage(), e);
				}
			}
		};
		s_InitializeActivity.runOnUiThread(r);
	}
	
	public static void setEnabled(int _Enabled)
	{
		// Any nonzero int counts as enabled, for example 1 or -1. init runs only on a change from
		// false to true, and switching off leaves s_Initialized as it was.
		Boolean Enabled = (_Enabled != 0);
		Log.i(TAG, "Dev2DevHelper::setEnabled call value=" + String.valueOf(_Enabled) + " s_Enabled=" + s_Enabled);
		if(s_Enabled != Enabled)
		{
			s_Enabled = Enabled;
			if(Enabled == true) 
			{
				init();
			}
		}
	}
	
	public static void startSession()
	{
		Log.i(TAG, "Dev2DevHelper::startSession call");
		if(s_Enabled == false) return;
		if(s_Initialized == false) return;
		
		try
		{
			Log.i(TAG, "Dev2DevHelper::startSession start");
			
			Log.i(TAG, "Dev2DevHelper::startSession finish");
		}
		catch(Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	public static void stopSession()
	{
		Log.i(TAG, "Dev2DevHelper::stopSession call");
		if(s_Enabled == false) return;
		if(s_Initialized == false) return;
		
		try
		{
			Log.i(TAG, "Dev2DevHelper::stopSession start");
			
			Log.i(TAG, "Dev2DevHelper::stopSession finish");
		}
		catch(Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	public static void onCustomEvent(String customEvent, String params)
	{
		Log.i(TAG, "Dev2DevHelper::onCustomEvent call");
		if(s_Enabled == false) return;
		if(s_Initialized == false) return;
		
		try
		{
			Log.i(TAG, "Dev2DevHelper::onCustomEvent start");
			
			CustomEventParams customEventParams = new CustomEventParams();
			
			// params must be JSON object text such as {"level":"3"}; malformed text throws here,
			// the catch below logs it, and no event is sent.
			JSONObject obj = new JSONObject(params);
			// names() is null for {}, so the loop runs zero times and the event goes out with no
			// parameters. getString coerces values, so a number 3 is stored as the string "3".
			for(int i = 0; obj.names() != null && i < obj.names().length(); i++)
			{
				String Key = obj.names().getString(i);
				customEventParams.putString(Key, obj.getString(Key));
			}
			ElteNix.customEvent(customEvent, customEventParams);
			
			Log.i(TAG, "Dev2DevHelper::onCustomEvent finish");
		}
		catch(Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	public static void onIngamePurchase(String itemID, String type, int amount, float price, String purchaseID)
	{
		Log.i(TAG, "Dev2DevHelper::onIngamePurchase call");
		if(s_Enabled == false) return;
		if(s_Initialized == false) return;
		
		try
		{
			Log.i(TAG, "Dev2DevHelper::onIngamePurchase start");
			
			Log.i(TAG, "Dev2DevHelper::onIngamePurchase finish");
		}
		catch(Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	public static void onLevelUp(int level)
	{
		Log.i(TAG, "Dev2DevHelper::onLevelUp call");
		if(s_Enabled == false) return;
		if(s_Initialized == false) return;
		
		try
		{
			Log.i(TAG, "Dev2DevHelper::onLevelUp start");
			
			// The level is passed straight to the GIServices stats object; ElteNix is not called
			// here.
			GIServices.GetInstance().GetStats().EventLevelUp(level);
			
			Log.i(TAG, "Dev2DevHelper::onLevelUp finish");
		}
		catch(Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	public static void onRealPayment(String orderID, float amount, String currencyCode, String paymentProvider)
	{
		Log.i(TAG, "Dev2DevHelper::onRealPayment call");
		if(s_Enabled == false) return;
		if(s_Initialized == false) return;
		
		try
		{
			Log.i(TAG, "Dev2DevHelper::onRealPayment start");
			
			Log.i(TAG, "Dev2DevHelper::onRealPayment finish");
		}
		catch(Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	public static void onSocialNetworkPost(String socialNetworkName, String actionName)
	{
		Log.i(TAG, "Dev2DevHelper::onSocialNetworkPost call");
		if(s_Enabled == false) return;
		if(s_Initialized == false) return;
		
		try
		{
			Log.i(TAG, "Dev2DevHelper::onSocialNetworkPost start");
			
			Log.i(TAG, "Dev2DevHelper::onSocialNetworkPost finish");
		}
		catch(Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}
	
	public static void onTutorialCompleted(int step)
	{
		Log.i(TAG, "Dev2DevHelper::onTutorialCompleted call");
		if(s_Enabled == false) return;
		if(s_Initialized == false) return;
		
		try
		{
			Log.i(TAG, "Dev2DevHelper::onTutorialCompleted start");
			
			Log.i(TAG, "Dev2DevHelper::onTutorialCompleted finish");
		}
		catch(Exception e)
		{
			Log.e(TAG, e.getMessage(), e);
		}
	}
}
