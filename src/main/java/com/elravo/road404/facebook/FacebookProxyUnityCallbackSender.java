/*
 * Wraps a callback id and optional JSON data into one envelope, packs it to a string and delivers
 * it with UnitySendMessage to a named Unity object and method. The target names start as
 * FacebookCallbackReceiver and FacebookCallback until the setters change them.
 */
package com.elravo.road404.facebook;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class FacebookProxyUnityCallbackSender
{
	//-------------------------------------------------------------------------
	// Data Members
	//-------------------------------------------------------------------------
	private String m_CallbackObjectName = "FacebookCallbackReceiver";
	private String m_CallbackObjectMethod = "FacebookCallback";

	//-------------------------------------------------------------------------
	// Properties , Getters and Setters
	//-------------------------------------------------------------------------
	public void SetCallbackObjectName(String _value)
	{
		m_CallbackObjectName = _value;
	}

	public void SetCallbackObjectMethod(String _value)
	{
		m_CallbackObjectMethod = _value;
	}

	//-------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------
	public void Send(final int _callbackId, final JSONObject _data)
	{
		try
		{
			JSONObject sendObject = new JSONObject();
			sendObject.put("callback_id", _callbackId);
			// Null data becomes JSON null so the data key is always present; putting a plain null
			// would remove the key instead.
			if(_data != null)
				sendObject.put("data", _data);
			else
				sendObject.put("data", JSONObject.NULL);

			String sendValue = FacebookProxyPacker.PackObject(sendObject);

			// The object and method names are read at each call, so a change through the setters
			// applies to the next message sent.
			UnityPlayer.UnitySendMessage(m_CallbackObjectName, m_CallbackObjectMethod, sendValue);
		}
		catch(Exception e)
		{
			// Failures are only logged; the message is then not delivered.
			Log.e("FacebookProxy", e.toString());
		}
	}
}
