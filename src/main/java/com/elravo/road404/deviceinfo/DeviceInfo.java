/*
 * Reads device identifiers through the Unity player's current activity: the advertising ID, the
 * Wi-Fi MAC address, the IMEI and the Android ID. The advertising ID is fetched on a background
 * thread when the main activity is created or started, and also when GetAdId finds none cached. A
 * volatile flag keeps at most one fetch running. Callers get an empty string until a fetch has
 * stored an ID.
 */
package com.elravo.road404.deviceinfo;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elravo.road404.tools.Tools;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

public class DeviceInfo 
{
	/**
	 * Set before a fetch thread starts, and cleared by that thread when it ends, whether the fetch
	 * succeeded or failed.
	 */
	private static volatile Boolean adIdRefreshLockFlag = false;
	private static String adId = null;
	
	public static void onMainActivityCreate(Bundle savedInstanceState)
	{
		refreshAdId();
	}
	
	public static void onMainActivityStart()
	{
		refreshAdId();
	}
	
	private static synchronized void refreshAdId()
	{
		if(adIdRefreshLockFlag == true) return;
		adIdRefreshLockFlag = true;
		Thread t = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(UnityPlayer.currentActivity);
					// When the user has limited ad tracking, no ID is kept, so GetAdId keeps
					// returning "" and keeps starting new fetches.
					if(advertisingIdInfo.isLimitAdTrackingEnabled() == true)
					{
						adId = null;
					}
					else
					{
						adId = advertisingIdInfo.getId();
					}
				}
				catch(Exception e)
				{
					Tools.showExceptionLog(e);
					adId = null;
				}
				adIdRefreshLockFlag = false;
			}
		});
		t.start();
	}
	
	public static String GetAdId()
	{
		String id = adId;
		if(id != null && id != "") return id;
		refreshAdId();
		// Returns at once instead of waiting for the fetch just started; a later call may find the
		// ID.
		return "";
	}
	
    public static String GetMAC()
    {
		String MAC = "";
		try
		{
			WifiManager manager = (WifiManager)UnityPlayer.currentActivity.getSystemService(Context.WIFI_SERVICE);
		    WifiInfo info = manager.getConnectionInfo();
		    MAC = info.getMacAddress();
		}
		catch(Exception e)
		{
			Tools.showExceptionLog(e);
		}
	    return MAC;
    }

    public static String getIMEI() 
    {
        TelephonyManager mngr = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE); 
        if(mngr != null)
        {
            try
            {
                // A SecurityException, for example when phone-state permission is missing, is
                // logged and "" is returned. Other exceptions propagate to the caller.
                return mngr.getDeviceId();
            }
            catch(SecurityException e)
            {
                Tools.showExceptionLog(e);
            }
        }
        return "";
    }

    public static String getAndroidID() 
    {
    	return Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID); 
    }
}
