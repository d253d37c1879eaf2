/*
 * Connects a rewarded-video ad SDK to Unity. onResume starts the SDK with an app id and token read
 * from game data, and requestOffers asks for an ad on the UI thread. The SDK callbacks store or
 * clear the returned activity intent and tell Unity whether an offer is available. startOffers
 * launches the stored intent for a result, and onActivityResult turns the engagement status into a
 * JSON result for Unity. The stored intent and the started flag are volatile because both the UI
 * thread and Unity callers read and write them.
 */
package com.elravo.road404.fyber;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.elravo.road404.game.GameDataProvider;
import com.elravo.road404.tools.Tools;
import com.unity3d.player.UnityPlayer;

public class FyberProxy implements RequestCallback {
    private static final String TAG = "FyberProxy";
    private static final String UNITY_CALLBACK_OBJECT = "FyberProxy";
    private static final String UNITY_CALBACK_METHOD_OFFERS_AVAILABILITY_CHANGED = "Fyber_RequestOffersCallback";
    private static final String UNITY_CALLBACK_METHOD_OFFER_COMPLETED = "Fyber_StartOffersCallback";

    private static final int REQUEST_CODE = 12345678;

    /**
     * Set only by onAdAvailable, and cleared on request errors, when no ad is available, and after
     * playback returns.
     */
    private volatile Intent m_BrandEngageActivityIntent = null;
    /**
     * Set when the intent is launched, so that later startOffers calls are refused until
     * onActivityResult clears it.
     */
    private volatile boolean m_BrandEngageActivityStarted = false;

    public void onResume()
    {
        // The app id is stored as an int, so a missing key produces "0".
        String appId = Integer.toString(GameDataProvider.Instance().GetInt("FyberAppId", 0));
        String securityToken =  GameDataProvider.Instance().GetValue("FyberSecurityToken", "");

        Fyber.with(appId, UnityPlayer.currentActivity)
                .withUserId(null)
                .withSecurityToken(securityToken)
                .start();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results from any other launch are ignored, so only the intent started with REQUEST_CODE
        // is handled here.
        if(requestCode == REQUEST_CODE) {
            Log.i(TAG, "onActivityResult resultCode=" + Integer.toString(resultCode));
            // A non-OK result keeps "ERROR", which CallUnityCallbackOfferCompleted maps to code 3.
            String result = "ERROR";
            if (resultCode == Activity.RESULT_OK) {
                // Fetch response
                result = data.getStringExtra("ENGAGEMENT_STATUS");
                Log.i(TAG, "onActivityResult engagementResult=" + result);
            } else {
                //the ad was not started or an error ocurred during playback
            }

            // Both fields are reset so that canStartOffers returns false until a new request
            // delivers another intent. Availability is reported false before the completion result
            // is sent.
            m_BrandEngageActivityStarted = false;
            m_BrandEngageActivityIntent = null;
            CallUnityCallbackOfferAvailabilityChanged(false);
            CallUnityCallbackOfferCompleted(result);
        }
    }

    public void requestOffers()
    {
        final Activity activity = UnityPlayer.currentActivity;
        // This is captured here because inside the anonymous Runnable `this` would refer to the
        // Runnable.
        final RequestCallback proxy = this;
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                RewardedVideoRequester.create(proxy).request(activity);
            }
        });
    }

    public boolean canStartOffers()
    {
        // Returns true only while an intent is stored and has not yet been launched.
        return m_BrandEngageActivityIntent != null && !m_BrandEngageActivityStarted;
    }

    public boolean startOffers()
    {
        boolean ret = false;
        if(canStartOffers())
        {
            // The flag is set before launching, so a repeated call cannot start the same intent
            // twice.
            m_BrandEngageActivityStarted = true;
            UnityPlayer.currentActivity.startActivityForResult(m_BrandEngageActivityIntent, REQUEST_CODE);
            ret = true;
        }
        return ret;
    }

    @Override
    public void onRequestError(RequestError requestError) {
        Log.i(TAG, "onRequestError errorMessage=" + requestError.getDescription());
        m_BrandEngageActivityIntent = null;
        CallUnityCallbackOfferAvailabilityChanged(false);
    }

    @Override
    public void onAdAvailable(Intent intent) {
        Log.i(TAG, "onAdAvailable");
        m_BrandEngageActivityIntent = intent;
        CallUnityCallbackOfferAvailabilityChanged(m_BrandEngageActivityIntent != null);
    }

    @Override
    public void onAdNotAvailable(AdFormat adFormat) {
        Log.i(TAG, "onAdNotAvailable");
        m_BrandEngageActivityIntent = null;
        CallUnityCallbackOfferAvailabilityChanged(false);
    }

    private void CallUnityCallbackOfferAvailabilityChanged(boolean areOffersAvailable)
    {
        try {
            int ok = areOffersAvailable ? 1 : 0;
            // Unity receives {"are_offers_available":1} when an intent is present and 0 otherwise.
            String strJson = String.format("{\"are_offers_available\":%d}", ok);
            Tools.UnitySendMessageSafe(UNITY_CALLBACK_OBJECT, UNITY_CALBACK_METHOD_OFFERS_AVAILABILITY_CHANGED, strJson);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }

    private void CallUnityCallbackOfferCompleted(final String engagementResult)
    {
        try {
            final int result;

            // "CLOSE_FINISHED" maps to 1, "CLOSE_ABORTED" maps to 2, and anything else, including
            // "ERROR", maps to 3. For example, an aborted video sends {"result":2}.
            if(engagementResult.equals("CLOSE_FINISHED"))
                result = 1;
            else if(engagementResult.equals("CLOSE_ABORTED"))
                result = 2;
            else if(engagementResult.equals("ERROR"))
                result = 3;
            else
                result = 3;

            String strJson = String.format("{\"result\":%d}", result);
            Tools.UnitySendMessageSafe(UNITY_CALLBACK_OBJECT, UNITY_CALLBACK_METHOD_OFFER_COMPLETED, strJson);
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
    }
}
