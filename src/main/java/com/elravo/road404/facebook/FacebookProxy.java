/*
 * Wraps the Facebook Android SDK for the Unity game. A lazily created shared instance holds the
 * activity, a CallbackManager and one login callback, all set up in OnCreate, which must run
 * before any other call. Each request method takes a callbackId and hands it to a callback object,
 * which later reports the outcome as JSON through the shared m_UnityCallbackSender. Login, share
 * and game-request results arrive only if the host activity forwards its activity results to
 * OnActivityResult.
 */
package com.elravo.road404.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.util.List;

public class FacebookProxy
{
    public static final String TAG = "FacebookProxy";

    /**
     * Fixed negative ids, kept apart from 0, which the login callback treats as meaning no
     * listener.
     */
    public static final int ProfileChangeCallbackId = -2;
    public static final int AccessTokenChangeCallbackId = -1;

    public static final int FacebookProxyShareResultCompleted = 0;
    public static final int FacebookProxyShareResultFailed = 1;
    public static final int FacebookProxyShareResultCancelled = 2;

    /**
     * The same numbers as the share codes above; FacebookProxyGameRequestDialogCallback sends them
     * as result_code.
     */
    public static final int FacebookProxyRequestDialogResultCompleted = 0;
    public static final int FacebookProxyRequestDialogResultFailed = 1;
    public static final int FacebookProxyRequestDialogResultCancelled = 2;

    private static FacebookProxy s_SharedInstance = null;

    /**
     * One sender shared by every callback this class creates, so all results leave through the
     * same object.
     */
    final FacebookProxyUnityCallbackSender m_UnityCallbackSender = new FacebookProxyUnityCallbackSender();
    private Activity m_Activity;
    private CallbackManager m_CallbackManager;
    private FacebookProxyLoginCallback m_LoginCallback;
    private FacebookProxyAccessTokenTracker m_AccessTokenTracker;
    private FacebookProxyProfileTracker m_ProfileTracker;
    private AppEventsLogger m_AppEventsLogger;

    /**
     * Created on the first call; every later call returns that same object.
     */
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
        m_Activity = activity;
        // The SDK is initialized first, and the logger, callback manager and trackers are created
        // after it.
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        m_AppEventsLogger = AppEventsLogger.newLogger(activity);
        m_CallbackManager = CallbackManager.Factory.create();
        m_LoginCallback = new FacebookProxyLoginCallback(m_UnityCallbackSender);
        // Only this one login callback is registered. Each login call re-targets it through
        // SetCallbackId and SetCustomCallback.
        LoginManager.getInstance().registerCallback(m_CallbackManager, m_LoginCallback);
        m_AccessTokenTracker = new FacebookProxyAccessTokenTracker(m_UnityCallbackSender);
        m_ProfileTracker = new FacebookProxyProfileTracker(m_UnityCallbackSender);
    }

    public void OnDestroy()
    {
        // Depends on OnCreate having run; before that, both trackers are null.
        m_AccessTokenTracker.stopTracking();
        m_ProfileTracker.stopTracking();
    }

    public void OnPause()
    {

    }

    public void OnResume()
    {

    }

    public void OnActivityResult(int requestCode, int resultCode, Intent resultIntent)
    {
        // The CallbackManager passes the result to whichever login, share or game-request callback
        // is registered for requestCode. Without this forwarding, none of those callbacks fire.
        m_CallbackManager.onActivityResult(requestCode, resultCode, resultIntent);
    }

    public void LogInWithReadPermissions(List<String> permissions, int callbackId, FacebookCallback<LoginResult> completionHandler)
    {
        // The id and handler are stored before the SDK login starts. A second login started before
        // the first finishes overwrites them, so only the later caller gets an answer.
        m_LoginCallback.SetCallbackId(callbackId);
        m_LoginCallback.SetCustomCallback(completionHandler);
        LoginManager.getInstance().logInWithReadPermissions(m_Activity, permissions);
    }

    public void LogInWithPublishPermissions(List<String> permissions, int callbackId, FacebookCallback<LoginResult> completionHandler)
    {
        m_LoginCallback.SetCallbackId(callbackId);
        m_LoginCallback.SetCustomCallback(completionHandler);
        LoginManager.getInstance().logInWithPublishPermissions(m_Activity, permissions);
    }

    /**
     * Goes straight to the SDK login manager; the token tracker reports the change.
     */
    public void LogOut()
    {
        LoginManager.getInstance().logOut();
    }

    public void RefreshAccessToken(int callbackId)
    {
        // Answered asynchronously through a new callback object bound to callbackId.
        AccessToken.refreshCurrentAccessTokenAsync(new FacebookProxyAccessTokenRefreshCallback(m_UnityCallbackSender, callbackId));
    }

    public void SharePhoto(String caption, String filePath, int callbackId)
    {
        // filePath becomes a file Uri for the photo; the dialog's callback reports the outcome
        // under callbackId.
        SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.fromFile(new File(filePath))).setCaption(caption).build();
        CreateShareDialog(callbackId).show(new SharePhotoContent.Builder().addPhoto(photo).build());
    }

    public void ShareGraphStory(String actionType, String actonPropertyKey, String actonPropertyObject, int callbackId)
    {
        ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType(actionType)
                .putString(actonPropertyKey, actonPropertyObject)
                .build();
        // The property key also serves as the preview property name, so the object stored under
        // that key is what the dialog previews.
        CreateShareDialog(callbackId).show(new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName(actonPropertyKey)
                .setAction(action)
                .build());
    }

    public void OpenGameRequestDialog(String title, String message, String recipient, List<String> recipients, int callbackId)
    {
        GameRequestDialog dialog = new GameRequestDialog(m_Activity);
        // Each call creates a new dialog and callback, registered on the shared CallbackManager so
        // that OnActivityResult can deliver the result.
        dialog.registerCallback(m_CallbackManager, new FacebookProxyGameRequestDialogCallback(m_UnityCallbackSender, callbackId));
        dialog.show(new GameRequestContent.Builder()
                .setTitle(title)
                .setMessage(message)
                .setTo(recipient)
                .setRecipients(recipients)
                .build());
    }

    public void StartGraphRequest(String path, Bundle params, HttpMethod httpMethod, int callbackId)
    {
        // Uses whatever token is current at call time. executeAsync returns at once, and the
        // response reaches callbackId later.
        new GraphRequest(AccessToken.getCurrentAccessToken(), path, params, httpMethod,
                new FacebookProxyGraphRequestCallback(m_UnityCallbackSender, callbackId)).executeAsync();
    }

    public void LogEvent(String eventName, double valueToSum, Bundle params)
    {
        m_AppEventsLogger.logEvent(eventName, valueToSum, params);
    }

    private ShareDialog CreateShareDialog(int callbackId)
    {
        // A fresh dialog for each share, so each one carries its own callbackId.
        ShareDialog dialog = new ShareDialog(m_Activity);
        dialog.registerCallback(m_CallbackManager, new FacebookProxyShareCallback(m_UnityCallbackSender, callbackId));
        return dialog;
    }
}
