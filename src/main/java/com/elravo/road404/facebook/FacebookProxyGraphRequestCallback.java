/*
 * Wraps each finished Graph API response in a JSON object with "result" and "error" entries and
 * sends it to Unity under the callback id fixed at construction. Any exception while building or
 * sending is logged, not rethrown, so Unity gets no callback for that id.
 */
package com.elravo.road404.facebook;

import android.util.Log;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookProxyGraphRequestCallback implements GraphRequest.Callback 
{
	private FacebookProxyUnityCallbackSender m_UnityCallbackSender;
	private int m_CallbackId;
	
	public FacebookProxyGraphRequestCallback(
			FacebookProxyUnityCallbackSender unitySendCallback,
			int callbackId)
	{
		m_UnityCallbackSender = unitySendCallback;
		m_CallbackId = callbackId;
	}
	
	@Override
	public void onCompleted(GraphResponse graphResponse) 
	{
		try
	    {
			JSONObject unityCallbackResultJson = new JSONObject();
			JSONObject graphResponseObject = graphResponse.getJSONObject();
			JSONArray graphResponseArray = graphResponse.getJSONArray();
			// An object body wins over an array. With neither, putting null removes the key, so
			// "result" is absent from the payload.
			if (graphResponseObject != null)
				unityCallbackResultJson.put("result", graphResponseObject);
			else if (graphResponseArray != null)
				unityCallbackResultJson.put("result", graphResponseArray);
			else
				unityCallbackResultJson.put("result", null);
			unityCallbackResultJson.put("error", 
					FacebookProxyJson.BuildJsonObject(graphResponse.getError()));
			m_UnityCallbackSender.Send(m_CallbackId, 
					unityCallbackResultJson);
		}
		catch(Exception exc)
		{
			Log.e(FacebookProxy.TAG,
					exc.toString());
		}
	}
}
