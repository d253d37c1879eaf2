/*
 * Each call that unpacks input does so inside try/catch, so a malformed packed string or an
 * unknown HTTP method name is logged and the call is dropped, leaving Unity with no reply for that
 * callback id. Calls without packed input pass straight through without a guard, so their
 * exceptions reach the caller. GetAccessToken is the only method that answers directly through its
 * return value.
 */
package com.elravo.road404.facebook;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.HttpMethod;

import org.json.JSONObject;

/**
 * Static entry points called from Unity. Each logs its own name and hands the call on to
 * FacebookProxy; lists and parameter objects come packed as Base64 JSON. Replies reach the
 * registered receiver through the proxy's callback sender, keyed by _callbackId.
 */
public final class FacebookProxyUnityInterface
{
    private static final String TAG = "FB_ProxyUnityInterface";

	public static final void RegisterCallbackReceiver(final String _callbackObjectName, final String _callbackMethodName)
    {
    	Log.i(TAG, "RegisterCallbackReceiver");
    	// The sender reads these names at each Send, so every reply sent after this point goes to
    	// the new object and method.
    	FacebookProxy.GetInstance().m_UnityCallbackSender.SetCallbackObjectName(_callbackObjectName);
    	FacebookProxy.GetInstance().m_UnityCallbackSender.SetCallbackObjectMethod(_callbackMethodName);
    }
    
    public static final String GetAccessToken()
    {
    	Log.i(TAG, "GetAccessToken");
    	// Null while no user is logged in; otherwise the token, packed.
    	JSONObject token = FacebookProxyJson.BuildJsonObject(AccessToken.getCurrentAccessToken());
    	return token != null ? FacebookProxyPacker.PackObject(token) : null;
    }
    
    public static final void RefreshAccessToken(final int _callbackId)
    {
    	Log.i(TAG, "RefreshAccessToken");
    	FacebookProxy.GetInstance().RefreshAccessToken(_callbackId);
    }
    
    public static final void LogInWithReadPermissions(final String _permissions, final int _callbackId)
    {
    	Log.i(TAG, "LogInWithReadPermissions");
    	try
    	{
    		// A packing error thrown here is caught below, so no login starts and no reply is sent
    		// for _callbackId.
    		FacebookProxy.GetInstance().LogInWithReadPermissions(FacebookProxyPacker.UnpackStringArray(_permissions), _callbackId, null);
    	}
    	catch(Exception e)
    	{
    		Log.e(TAG, e.toString());
    	}
    }
    
    public static final void LogInWithPublishPermissions(final String _permissions, final int _callbackId)
    {
    	Log.i(TAG, "LogInWithPublishPermissions");
    	try
    	{
    		FacebookProxy.GetInstance().LogInWithPublishPermissions(FacebookProxyPacker.UnpackStringArray(_permissions), _callbackId, null);
    	}
    	catch(Exception e)
    	{
    		Log.e(TAG, e.toString());
    	}
    }
    
    public static final void LogOut()
    {
    	Log.i(TAG, "LogOut");
    	FacebookProxy.GetInstance().LogOut();
    }
    
    public static final void StartGraphRequest(final String _requestName, final String _requestParams, final String _httpMethod, final int _callbackId)
    {
    	Log.i(TAG, "StartGraphRequest");
    	try
    	{
    		// HttpMethod.valueOf needs the exact enum constant name, such as "GET" or "POST"; any
    		// other spelling throws IllegalArgumentException and the request is dropped.
    		FacebookProxy.GetInstance().StartGraphRequest(_requestName, FacebookProxyPacker.UnpackStringBundle(_requestParams), HttpMethod.valueOf(_httpMethod), _callbackId);
    	}
    	catch(Exception e)
    	{
    		Log.e(TAG, e.toString());
    	}
    }

    /**
     * The suggested ids become the request's recipients; the filters have no counterpart in the
     * proxy and are not passed on.
     */
    public static final void OpenGameRequestDialog(final String _title, final String _message, final String _filters, final String _suggestions, final int _callbackId)
    {
    	Log.i(TAG, "OpenGameRequestDialog");
    	try
    	{
    		// The third argument is null whatever _filters holds, so _filters is never unpacked
    		// and a malformed value there causes no error.
    		FacebookProxy.GetInstance().OpenGameRequestDialog(_title, _message, null, FacebookProxyPacker.UnpackStringArray(_suggestions), _callbackId);
    	}
    	catch(Exception e)
    	{
    		Log.e(TAG, e.toString());
    	}
    }

    public static final void ShareGraphStory(final String _dialogName, final String _objectType, final String _queryParams, final int _callbackId)
    {
    	Log.i(TAG, "ShareGraphStory");
    	// The query parameters are passed on as the raw string, without unpacking.
    	FacebookProxy.GetInstance().ShareGraphStory(_dialogName, _objectType, _queryParams, _callbackId);
    }

    public static final void SharePhoto(final String _message, final String _photoUrl, final int _callbackId)
    {
    	Log.i(TAG, "SharePhoto");
    	FacebookProxy.GetInstance().SharePhoto(_message, _photoUrl, _callbackId);
    }
    
    public static final void LogEvent(final String _eventName, final float _valueToSum, final String _barameters)
    {
    	Log.i(TAG, "LogEvent");
    	try
    	{
    		// The packed parameters are unpacked into a Bundle before logging, while _valueToSum
    		// passes through unchanged as a float.
    		FacebookProxy.GetInstance().LogEvent(_eventName, _valueToSum, FacebookProxyPacker.UnpackStringBundle(_barameters));
    	}
    	catch(Exception e)
    	{
    		Log.e(TAG, e.toString());
    	}
    }
    
    public static final void EventLogIn()
    {
    	// Only logs its name; no event is recorded or forwarded.
    	Log.i(TAG, "EventLogIn");    }

}
