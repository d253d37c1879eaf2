/*
 * Google Play version of the game activity. onCreate starts billing, Play Games, Analytics and
 * AppsFlyer. Start, stop and activity results are forwarded to Play Games, and start and stop also
 * go to Analytics. Billing is disposed on destroy and is told about resumes that follow a pause.
 */
package com.elravo.road404.game;

import android.content.Intent;
import android.os.Bundle;

import com.elravo.road404.appsflyer.AppsFlyerHelper;
import com.elravo.road404.billing.Billing;
import com.elravo.road404.googleServices.GoogleAnalyticsHelper;
import com.elravo.road404.googleServices.GooglePlayGamesManager;

public class GooglePlayActivity extends GameActivity
{
	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
        Billing.Start(this);
        GooglePlayGamesManager.OnCreate(this);
        GoogleAnalyticsHelper.Instance().onCreate(this);
        AppsFlyerHelper.OnCreate(this);
    }

    protected void onDestroy()
    {
        // Billing is disposed before super.onDestroy, the reverse of the other callbacks, which
        // call the base class first.
        Billing.Dispose();
        super.onDestroy();
    }

    protected void onStart()
    {
        super.onStart();
        GooglePlayGamesManager.OnStart(this);
        GoogleAnalyticsHelper.Instance().onStart(this);
    }

    protected void onStop()
    {
        super.onStop();
        GooglePlayGamesManager.OnStop();
        GoogleAnalyticsHelper.Instance().onStop(this);
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result code this activity receives on to the Play Games manager.
        GooglePlayGamesManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set in onPause and checked in onResume, so Billing.onResume runs only when resuming after a
     * pause and not on the first resume after onCreate.
     */
    private boolean m_Paused = false;
    protected void onPause()
    {
        m_Paused=true;
        super.onPause();
    }
    protected void onResume()
    {
        super.onResume();
        if (m_Paused) {
            Billing.onResume();
        }
        m_Paused = false;
    }
}
