package com.elravo.road404.facebook;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.widget.GameRequestDialog;

import org.json.JSONObject;

/**
 * Turns the three outcomes of a game-request dialog into JSON for the Unity callback under
 * callbackId. Each message carries result_code (0 completed, 1 failed, 2 cancelled, from
 * FacebookProxy), and result and error are filled only in the matching case. Exceptions raised
 * while building or sending are logged, not rethrown.
 */
public class FacebookProxyGameRequestDialogCallback implements FacebookCallback<GameRequestDialog.Result>
{
    private FacebookProxyUnityCallbackSender m_UnityCallbackSender;
    private int m_CallbackId;

    public FacebookProxyGameRequestDialogCallback(FacebookProxyUnityCallbackSender unityCallbackSender, int callbackId)
    {
        m_UnityCallbackSender = unityCallbackSender;
        m_CallbackId = callbackId;
    }

    @Override
    public void onSuccess(GameRequestDialog.Result result)
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result_code", FacebookProxy.FacebookProxyRequestDialogResultCompleted);
            jsonObject.put("result", FacebookProxyJson.BuildJsonObject(result));
            // Putting null removes the key, so a success message holds only result_code and
            // result, for example {"result_code":0,"result":{"request":...,"to":[...]}}.
            jsonObject.put("error", null);

            m_UnityCallbackSender.Send(m_CallbackId, jsonObject);
        }
        catch(Exception e)
        {
            Log.e(FacebookProxy.TAG, e.toString());
        }
    }

    @Override
    public void onCancel()
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            // A cancel sends just {"result_code":2}, because both null puts leave their keys out.
            jsonObject.put("result_code", FacebookProxy.FacebookProxyRequestDialogResultCancelled);
            jsonObject.put("result", null);
            jsonObject.put("error", null);

            m_UnityCallbackSender.Send(m_CallbackId, jsonObject);
        }
        catch(Exception e)
        {
            Log.e(FacebookProxy.TAG, e.toString());
        }
    }

    @Override
    public void onError(FacebookException exception)
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("result_code", FacebookProxy.FacebookProxyRequestDialogResultFailed);
            jsonObject.put("result", null);
            // The error code comes from the graph response when there is one, and is otherwise 0.
            jsonObject.put("error", FacebookProxyJson.BuildJsonObject(exception));

            m_UnityCallbackSender.Send(m_CallbackId, jsonObject);
        }
        catch(Exception e)
        {
            Log.e(FacebookProxy.TAG, e.toString());
        }
    }
}
