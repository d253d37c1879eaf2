/*
 * Turns the outcome of a Facebook share into one JSON reply, sent to Unity under the callback id
 * given at construction. Each outcome sets result_code (0 success, 1 error, 2 cancel) along with
 * result and error, and only the entry matching that outcome carries a value.
 */
package com.elravo.road404.facebook;

import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

import org.json.JSONObject;

public class FacebookProxyShareCallback implements FacebookCallback<Sharer.Result>
{
	private FacebookProxyUnityCallbackSender m_UnityCallbackSender;
	private int m_CallbackId;

	public FacebookProxyShareCallback(FacebookProxyUnityCallbackSender _unitySender, int _callbackId)
	{
		m_UnityCallbackSender = _unitySender;
		m_CallbackId = _callbackId;
	}

	@Override
	public void onSuccess(Sharer.Result result)
	{
		try
		{
			JSONObject callbackResult = new JSONObject();
			callbackResult.put("result_code", 0);
			callbackResult.put("result", FacebookProxyJson.BuildJsonObject(result));
			// In org.json, putting null removes the key, so the null entries here and in the other
			// handlers are left out of the sent object rather than sent as JSON null.
			callbackResult.put("error", null);

			m_UnityCallbackSender.Send(m_CallbackId, callbackResult);
		}
		catch(Exception e)
		{
			// A failure while building or sending is only logged, so Unity then gets no reply for
			// this id.
			Log.e("FacebookProxy", e.toString());
		}
	}

	@Override
	public void onCancel()
	{
		try
		{
			JSONObject callbackResult = new JSONObject();
			callbackResult.put("result_code", 2);
			callbackResult.put("result", null);
			callbackResult.put("error", null);

			m_UnityCallbackSender.Send(m_CallbackId, callbackResult);
		}
		catch(Exception e)
		{
			Log.e("FacebookProxy", e.toString());
		}
	}

	@Override
	public void onError(FacebookException exception)
	{
		try
		{
			JSONObject callbackResult = new JSONObject();
			callbackResult.put("result_code", 1);
			callbackResult.put("result", null);
			callbackResult.put("error", FacebookProxyJson.BuildJsonObject(exception));

			m_UnityCallbackSender.Send(m_CallbackId, callbackResult);
		}
		catch(Exception e)
		{
			Log.e("FacebookProxy", e.toString());
		}
	}
}
