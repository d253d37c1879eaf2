package com.elravo.road404.facebook;

import android.util.Log;

/**
 * Static entry points called from Unity. Every method here only logs its own name and returns. No
 * reply is sent for any _callbackId, and the receiver names passed in are not stored.
 */
public final class FacebookProxyUnityInterface
{
    private static final String TAG = "FB_ProxyUnityInterface";

	public static final void RegisterCallbackReceiver(final String _callbackObjectName, final String _callbackMethodName)
    {
    	Log.i(TAG, "RegisterCallbackReceiver");
    }
    
    public static final String GetAccessToken()
    {
    	Log.i(TAG, "GetAccessToken");
    	// Callers always receive null.
    	return null; 
    }
    
    public static final void RefreshAccessToken(final int _callbackId)
    {
    	Log.i(TAG, "RefreshAccessToken");
    }
    
    public static final void LogInWithReadPermissions(final String _permissions, final int _callbackId)
    {
    	Log.i(TAG, "LogInWithReadPermissions");    }
    
    public static final void LogInWithPublishPermissions(final String _permissions, final int _callbackId)
    {
    	Log.i(TAG, "LogInWithPublishPermissions");    }
    
    public static final void LogOut()
    {
    	Log.i(TAG, "LogOut");    }
    
    public static final void StartGraphRequest(final String _requestName, final String _requestParams, final String _httpMethod, final int _callbackId)
    {
    	Log.i(TAG, "StartGraphRequest");    }

    public static final void OpenGameRequestDialog(final String _title, final String _message, final String _filters, final String _suggestions, final int _callbackId)
    {
    	Log.i(TAG, "OpenGameRequestDialog");    }

    public static final void ShareGraphStory(final String _dialogName, final String _objectType, final String _queryParams, final int _callbackId)
    {
    	Log.i(TAG, "ShareGraphStory");    }

    public static final void SharePhoto(final String _message, final String _photoUrl, final int _callbackId)
    {
    	Log.i(TAG, "SharePhoto");    }
    
    public static final void LogEvent(final String _eventName, final float _valueToSum, final String _barameters)
    {
    	Log.i(TAG, "LogEvent");    }
    
    public static final void EventLogIn()
    {
    	Log.i(TAG, "EventLogIn");    }

}
