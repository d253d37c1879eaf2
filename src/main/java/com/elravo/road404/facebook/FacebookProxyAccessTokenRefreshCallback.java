package com.elravo.road404.facebook;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookException;

import org.json.JSONObject;

/**
 * Reports the outcome of one access-token refresh to Unity under the callbackId fixed at
 * construction. Success sends a JSON object with no error entry; failure sends the exception,
 * converted by FacebookProxyJson, under "error". Exceptions raised while building or sending are
 * logged, not rethrown.
 */
public class FacebookProxyAccessTokenRefreshCallback implements AccessToken.AccessTokenRefreshCallback
{
    private FacebookProxyUnityCallbackSender m_UnityCallbackSender;
    private int m_CallbackId;

    public FacebookProxyAccessTokenRefreshCallback(FacebookProxyUnityCallbackSender unityCallbackSender, int callbackId)
    {
        m_UnityCallbackSender = unityCallbackSender;
        m_CallbackId = callbackId;
    }

    @Override
    public void OnTokenRefreshed(AccessToken accessToken)
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            // JSONObject.put with a null value removes the key, so the message sent on success has
            // no "error" field and is just {}.
            jsonObject.put("error", null);

            m_UnityCallbackSender.Send(m_CallbackId, jsonObject);
        }
        catch(Exception e)
        {
            Log.e(FacebookProxy.TAG, e.toString());
        }
    }

    @Override
    public void OnTokenRefreshFailed(FacebookException exception)
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("error", FacebookProxyJson.BuildJsonObject(exception));

            m_UnityCallbackSender.Send(m_CallbackId, jsonObject);
        }
        catch(Exception e)
        {
            Log.e(FacebookProxy.TAG, e.toString());
        }
    }
}
