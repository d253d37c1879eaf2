package com.elravo.road404.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookCallback;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.List;

/**
 * Lazily created singleton. GetInstance has no locking, so the first call must not race with
 * another thread.
 */
public class FacebookProxy
{
    public static final String TAG = "FacebookProxy";

    /**
     * Negative ids are reserved for change notifications. FacebookProxyLoginCallback treats 0 as
     * "send nothing", so per-request ids must be nonzero.
     */
    public static final int ProfileChangeCallbackId = -2;
    public static final int AccessTokenChangeCallbackId = -1;

    /**
     * Sent as "result_code". The request-dialog set below is what
     * FacebookProxyGameRequestDialogCallback sends.
     */
    public static final int FacebookProxyShareResultCompleted = 0;
    public static final int FacebookProxyShareResultFailed = 1;
    public static final int FacebookProxyShareResultCancelled = 2;

    public static final int FacebookProxyRequestDialogResultCompleted = 0;
    public static final int FacebookProxyRequestDialogResultFailed = 1;
    public static final int FacebookProxyRequestDialogResultCancelled = 2;

    private static FacebookProxy s_SharedInstance = null;

    public static FacebookProxy GetInstance()
    {
        if(s_SharedInstance == null)
        {
            s_SharedInstance = new FacebookProxy();
        }
        return s_SharedInstance;
    }

    public FacebookProxy()
    {
    }

    public void OnCreate(Activity activity)
    {

    }

    public void OnDestroy()
    {

    }

    public void OnPause()
    {

    }

    public void OnResume()
    {

    }

    public void OnActivityResult(int requestCode, int resultCode, Intent resultIntent)
    {

    }

    public void LogInWithReadPermissions(List<String> permissions, int callbackId, FacebookCallback<LoginResult> completionHandler)
    {

    }

    public void LogInWithPublishPermissions(List<String> permissions, int callbackId, FacebookCallback<LoginResult> completionHandler)
    {

    }

    /**
     * The only method here that acts; it goes straight to the SDK login manager.
     */
    public void LogOut()
    {
        LoginManager.getInstance().logOut();
    }

    public void RefreshAccessToken(int callbackId)
    {

    }

    public void SharePhoto(String caption, String filePath, int callbackId)
    {

    }

    public void ShareGraphStory(String actionType, String actonPropertyKey, String actonPropertyObject, int callbackId)
    {

    }

    public void OpenGameRequestDialog(String title, String message, String recipient, List<String> recipients, int callbackId)
    {

    }

    public void StartGraphRequest(String path, Bundle params, HttpMethod httpMethod, int callbackId)
    {

    }

    public void LogEvent(String eventName, double valueToSum, Bundle params)
    {

    }
}
