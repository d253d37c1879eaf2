/*
 * Amazon-store version of the game activity. After the base class work, it hooks Amazon billing,
 * device identifiers for the MAT helper, and the GameCircle lifecycle into the activity callbacks.
 */
package com.elravo.road404.game;

import android.os.Bundle;
import android.text.TextUtils;

import com.elravo.road404.amazon.billing.AmazonBilling;
import com.elravo.road404.amazon.gamecircle.GameCircleHelper;
import com.elravo.road404.deviceinfo.DeviceInfo;
import com.elravo.road404.mat.MATHelper;

public class AmazonActivity extends GameActivity 
{
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        AmazonBilling.onCreate(this, savedInstanceState);
        MATHelper.setAndroidID(DeviceInfo.getAndroidID());
        MATHelper.setDeviceId(DeviceInfo.getIMEI());
        // The IMEI is preferred as the device id. When it is empty, the MAC address is set
        // instead, overwriting the value set on the line above.
        if (TextUtils.isEmpty(DeviceInfo.getIMEI()))
            MATHelper.setDeviceId(DeviceInfo.GetMAC());
    }

    protected void onResume(){
        super.onResume();
        AmazonBilling.onResume();
        GameCircleHelper.Instance().onResume();
    }

    protected void onPause(){
        super.onPause();
        // Pausing releases the GameCircle clients, and the next onResume initializes them again.
        GameCircleHelper.Instance().onPause();
    }

    protected void onDestroy(){
        super.onDestroy();
        GameCircleHelper.Instance().onDestroy();
    }
}
