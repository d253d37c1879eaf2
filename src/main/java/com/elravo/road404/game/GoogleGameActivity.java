/*
 * Base activity that ties billing, Play Games, analytics and the Fyber proxy to the Android
 * lifecycle. onCreate registers a receiver for the Play Store purchases-updated broadcast, which
 * forwards to Billing, and then starts Billing. onDestroy unregisters that receiver and disposes
 * Billing. m_Paused marks a real pause, so onResume calls Billing.onResume only when coming back
 * from one, not on the first resume after creation. Activity results reach Play Games and then
 * Fyber, after the superclass has handled them.
 */
package com.elravo.road404.game;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.elravo.road404.billing.Billing;
import com.elravo.road404.fyber.FyberProxy;
import com.elravo.road404.googleServices.GoogleAnalyticsHelper;
import com.elravo.road404.googleServices.GooglePlayGamesManager;

public abstract class GoogleGameActivity extends BaseGameActivity 
{	
	private boolean m_Paused = false;
	private IabBroadcastReceiver mBroadcastReceiver;
	private FyberProxy mFyberProxy = new FyberProxy();

	public FyberProxy getFyberProxy()
	{
		return mFyberProxy;
	}

	@Override
	protected void onActivityResult(int request, int response, Intent data) 
	{
		super.onActivityResult(request, response, data);

        GooglePlayGamesManager.onActivityResult(request, response, data);
        mFyberProxy.onActivityResult(request, response, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    Log.i("GoogleGameActivity", "GoogleGameActivity::onCreate");

		super.onCreate(savedInstanceState);
		mBroadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener() {
			@Override
			public void receivedBroadcast() {
				Billing.onBroadcastPurchaseUpdated();
			}
		});
		IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		// Paired with unregisterReceiver in onDestroy; unregistering a receiver that was never
		// registered throws IllegalArgumentException, so both calls must stay matched.
		this.registerReceiver(mBroadcastReceiver, filter);
		Billing.Start(this);

        GooglePlayGamesManager.OnCreate(this);
        GoogleAnalyticsHelper.Instance().onCreate(this);            
	}
		
	@Override
	protected void onDestroy() 
	{
		unregisterReceiver(mBroadcastReceiver);
		Billing.Dispose();
		super.onDestroy();        	
	}
	
	@Override
	protected void onPause() 
	{
		m_Paused = true; 
        super.onPause();        
    }  

    @Override
    protected void onResume() 
    {
    	super.onResume();
    	// False on the resume that follows onCreate, so Billing.onResume runs only after an
    	// onPause.
    	if (m_Paused)
    	{
    		Billing.onResume();
    	}
    	m_Paused = false;
    	mFyberProxy.onResume();
    }

	@Override
	protected void onStart()
	{
		super.onStart();

		GooglePlayGamesManager.OnStart(this);
        GoogleAnalyticsHelper.Instance().onStart(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        GooglePlayGamesManager.OnStop();
        GoogleAnalyticsHelper.Instance().onStop(this);
    }
}
