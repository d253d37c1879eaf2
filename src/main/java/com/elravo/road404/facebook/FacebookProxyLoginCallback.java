package com.elravo.road404.facebook;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

/**
 * Receives every login result from the SDK and relays it twice: as JSON to Unity under the current
 * callbackId, and to the caller's own FacebookCallback if one was set. FacebookProxy sets both
 * just before each login, and each outcome clears them again, so every login gets one answer. A
 * callbackId of 0 means there is no Unity listener. The two deliveries sit in separate try blocks,
 * so a failure in one does not stop the other.
 */
public class FacebookProxyLoginCallback implements FacebookCallback<LoginResult>
{
    private FacebookCallback<LoginResult> m_CustomCallback;
    private FacebookProxyUnityCallbackSender m_UnityCallbackSender;
    private int m_CallbackId;

    public FacebookProxyLoginCallback(FacebookProxyUnityCallbackSender unityCallbackSender)
    {
        m_UnityCallbackSender = unityCallbackSender;
        // 0 is the no-listener value that the handlers check before sending.
        m_CallbackId = 0;
        m_CustomCallback = null;
    }

    public void SetCallbackId(int callbackId)
    {
        m_CallbackId = callbackId;
    }

    public void SetCustomCallback(FacebookCallback<LoginResult> customCallback)
    {
        m_CustomCallback = customCallback;
    }

    @Override
    public void onSuccess(LoginResult result)
    {
        try
        {
            if(m_CallbackId != 0)
            {
                JSONObject jsonObject = new JSONObject();
                // is_cancelled is 0 on success and on error, and 1 on cancel. The null error put
                // removes that key, so a success message carries only is_cancelled and result.
                jsonObject.put("is_cancelled", 0);
                jsonObject.put("result", FacebookProxyJson.BuildJsonObject(result));
                jsonObject.put("error", null);

                m_UnityCallbackSender.Send(m_CallbackId, jsonObject);
            }
        }
        catch(Exception e)
        {
            Log.e(FacebookProxy.TAG, e.toString());
        }

        try
        {
            if(m_CustomCallback != null)
            {
                m_CustomCallback.onSuccess(result);
            }
        }
        catch(Exception e)
        {
            Log.e(FacebookProxy.TAG, e.toString());
        }

        // Reset after both deliveries, so a later SDK callback with no new login reaches no one
        // until SetCallbackId and SetCustomCallback are called again.
        m_CallbackId = 0;
        m_CustomCallback = null;
    }

    @Override
    public void onCancel()
    {
        try
        {
            if(m_CallbackId != 0)
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("is_cancelled", 1);
                jsonObject.put("result", null);
                jsonObject.put("error", null);

                m_UnityCallbackSender.Send(m_CallbackId, jsonObject);
            }
        }
        catch(Exception e)
        {
            Log.e(FacebookProxy.TAG, e.toString());
        }

        try
        {
            if(m_CustomCallback != null)
            {
                m_CustomCallback.onCancel();
            }
        }
        catch(Exception e)
        {
            Log.e(FacebookProxy.TAG, e.toString());
        }

        m_CallbackId = 0;
        m_CustomCallback = null;
    }

    @Override
    public void onError(FacebookException exception)
    {
        try
        {
            if(m_CallbackId != 0)
            {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("is_cancelled", 0);
                jsonObject.put("result", null);
                // The error code is taken from the graph response when the exception carries one,
                // and is otherwise 0.
                jsonObject.put("error", FacebookProxyJson.BuildJsonObject(exception));

                m_UnityCallbackSender.Send(m_CallbackId, jsonObject);
            }
        }
        catch(Exception e)
        {
            Log.e(FacebookProxy.TAG, e.toString());
        }

        try
        {
            if(m_CustomCallback != null)
            {
                m_CustomCallback.onError(exception);
            }
        }
        catch(Exception e)
        {
            Log.e(FacebookProxy.TAG, e.toString());
        }

        m_CallbackId = 0;
        m_CustomCallback = null;
    }
}
