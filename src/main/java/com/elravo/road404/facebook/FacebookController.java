/*
 * Connects a Unity game to the Facebook Android SDK session and Graph API. Main-activity lifecycle
 * hooks create, restore and save the active Session, and public methods open or close it, show
 * feed and request dialogs, post actions and photos, fetch the user and friend lists, and check
 * permissions. Each request method first tests that the session is opened, runs its work on the UI
 * thread, and reports through handleDialogResult or handleRequestResult, which pack userdata,
 * error and Base64 result into JSON for the Unity object "Facebook". Session state changes pass
 * through one shared SessionStatusCallback. Other methods dereference the active session and
 * appEventsLogger without null checks, so onMainActivityCreate needs to run first.
 */
package com.elravo.road404.facebook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.elravo.road404.tools.Tools;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FacebookController {
    
	/**
	 * Unity receiver name; the three method names below choose which handler on it gets each JSON
	 * message: session state changes, dialog results, and Graph request results.
	 */
	private static final String UNITY_CALLBACK_OBJECT = "Facebook";
    private static final String UNITY_CALLBACK_METHOD_STATE = "StateCallback";
    private static final String UNITY_CALLBACK_METHOD_DIALOG = "DialogCallback";
    private static final String UNITY_CALLBACK_METHOD_REQUEST = "RequestCallback";
    
    /**
     * Read permissions that openSession asks for on every login attempt.
     */
    private static final String USER_FRIENDS_PERMISSIONS = "user_friends";
    private static final String PUBLIC_PROFILE_PERMISSIONS = "public_profile";
    
    private static final int WEB_DIALOG_RESULT_COMPLETED = 0;
    private static final int WEB_DIALOG_RESULT_NOT_COMPLETED = 1;
    
    /**
     * One shared status callback, passed to restore, open and start/stop registration, so every
     * state change reaches Unity through it; it also holds the token-updated queue that
     * checkPermission fills.
     */
    private SessionStatusCallback statusHandler = new SessionStatusCallback();
    
    /**
     * Assigned only in onMainActivityCreate; logEvent uses it unchecked.
     */
    private AppEventsLogger appEventsLogger;
    
    /**
     * Session observers are told after each state change; permission observers receive one
     * notification per permission checked by checkPermission, and only checkPermissions adds to
     * this list.
     */
    private ArrayList<SessionStatusObserver> sessionStatusObservers = new ArrayList<SessionStatusObserver>();
    private ArrayList<PermissionStatusObserver> permissionStatusObservers = new ArrayList<PermissionStatusObserver>();
    
    /**
     * No duplicate check: an observer added twice is notified twice, and one
     * RemoveSessionStatusObserver call removes only its first occurrence.
     */
    public void AddSessionStatusObserver(SessionStatusObserver o)
    {    	
    	sessionStatusObservers.add(o);
    }
    
    public void RemoveSessionStatusObserver(SessionStatusObserver o)
    {
    	sessionStatusObservers.remove(o);
    }
    
    /**
     * Keeps an existing active session untouched; otherwise it tries to restore one from saved
     * state, falls back to a new session, and makes it active before checking for a cached token.
     */
    public void onMainActivityCreate(Bundle savedInstanceState) {
        Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(
                    UnityPlayer.currentActivity, null, statusHandler, savedInstanceState
                );
            }
            if (session == null) {
                session = new Session(UnityPlayer.currentActivity);            
            }
            
            Session.setActiveSession(session);            
            // CREATED_TOKEN_LOADED means a stored token was found; opening for read here, with
            // statusHandler as callback, reports the resulting state to Unity like any other
            // login.
            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
                // open session asap
                session.openForRead(
                    new Session.OpenRequest(UnityPlayer.currentActivity).setCallback(statusHandler)
                );
            }
        }
        
        // Created on every activity creation, including when an active session already existed.
        appEventsLogger = AppEventsLogger.newLogger(UnityPlayer.currentActivity);
    }
    
    /**
     * Paired with onMainActivityStop so statusHandler is attached only while the activity is
     * started; both assume an active session exists.
     */
    public void onMainActivityStart() {
        Session session = Session.getActiveSession();
        session.addCallback(statusHandler);
    }
    
    public void onMainActivityStop() {
        Session session = Session.getActiveSession();
        session.removeCallback(statusHandler);
    }
    
    /**
     * activateApp runs on a new background thread, so the resume callback returns without waiting
     * for it.
     */
    public void onMainActivityResume(final Context context) {
        new Thread() {
            @Override
            public void run()
            {
                AppEventsLogger.activateApp(context);
            }
        }.start();
    }
    
    /**
     * Login and new-permission requests started by the session finish through activity results, so
     * the session must receive them here.
     */
    public void onMainActivityActivityResult(int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        session.onActivityResult(UnityPlayer.currentActivity, requestCode, resultCode, data);
    }

    /**
     * The saved bundle is what onMainActivityCreate later hands to Session.restoreSession.
     */
    public void onMainActivitySaveInstanceState(Bundle outState) {
        Session session = Session.getActiveSession();
        Session.saveSession(session, outState);
    }
    
    public String getAccessToken() {
        return Session.getActiveSession().getAccessToken();
    }
    
    /**
     * Uses the same integer encoding that StateCallback messages carry, e.g. OPENED gives 3.
     */
    public int getSessionState() {        
        return this.ConvertSessionStateToInt(Session.getActiveSession().getState());
    }
    
    public void openSession() {
        List<String> permissions = new ArrayList<String>();
        permissions.add(PUBLIC_PROFILE_PERMISSIONS);
        permissions.add(USER_FRIENDS_PERMISSIONS);
        
    	Session session = Session.getActiveSession();
        // A session that is neither opened nor closed is still fresh and can be opened in place
        // with the permissions; the else branch covers opened and closed sessions and delegates to
        // Session.openActiveSession with login UI allowed (the true argument).
        if (!session.isOpened() && !session.isClosed()) {
            session.openForRead(
                new Session.OpenRequest(UnityPlayer.currentActivity).setPermissions(permissions).setCallback(statusHandler)
            );
        } else {
            Session.openActiveSession(
                UnityPlayer.currentActivity, true, permissions, statusHandler
            );
        }
    }
    
    public void closeSession() {
        Session session = Session.getActiveSession();
        // closeAndClearTokenInformation also drops the cached token, so a later
        // onMainActivityCreate will not see CREATED_TOKEN_LOADED.
        if (!session.isClosed()) {
            session.closeAndClearTokenInformation();
        }
    }
    
    /**
     * Shows a feed dialog on the UI thread. Completion sends values and error, cancel sends nulls,
     * and a session that is not opened gets an immediate not-completed reply without any dialog;
     * in every case userdata is echoed back so Unity can match the reply to its call.
     */
    public void feedDialog(  
        final String name, 
        final String caption, 
        final String description, 
        final String link, 
        final String picture,
        final String to,
        final int userdata
    ) {
        // Captured once here and used both for the opened check and for building the dialog later
        // on the UI thread.
        final Session session = Session.getActiveSession();
        
        Runnable runnable = new Runnable() {
            @Override
            public void run()
            {
                WebDialog.FeedDialogBuilder builder = new WebDialog.FeedDialogBuilder(UnityPlayer.currentActivity, session);                
                builder.setName(name)
                    .setCaption(caption)
                    .setDescription(description)
                    .setLink(link)
                    .setPicture(picture)
                    .setTo(to);
                WebDialog dialog = builder.build();
                
                // Called both on success and on failure; a failure arrives as a non-null error
                // with values possibly null.
                dialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {                    
                    @Override
                    public void onComplete(Bundle values, FacebookException error)
                    {
                        logMessage(String.format("feedDialog::onComplete values=%s error=%s", values, error));
                        handleDialogResult(WEB_DIALOG_RESULT_COMPLETED, values, error, userdata);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        logMessage("feedDialog::onCancel");
                        handleDialogResult(WEB_DIALOG_RESULT_NOT_COMPLETED, null, null, userdata);
                    }
                });
                dialog.show();
            } 
               
        };        
        
        // The closed-session reply is sent from the calling thread, not the UI thread.
        if (session.isOpened()) {
            UnityPlayer.currentActivity.runOnUiThread(runnable);
        } else {
            this.handleDialogResult(WEB_DIALOG_RESULT_NOT_COMPLETED, null, null, userdata);
        }
    }
    
    /**
     * Same flow as feedDialog but for an app request dialog; data is an opaque string attached to
     * the request and to selects recipients.
     */
    public void requestDialog(
        final String title, 
        final String message, 
        final String data, 
        final String to,
        final int userdata
    ) {
        final Session session = Session.getActiveSession();
        
        Runnable runnable = new Runnable() {           
            @Override
            public void run()
            {
                WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(UnityPlayer.currentActivity, session);
                builder.setTitle(title)                    
                    .setMessage(message)
                    .setData(data)
                    .setTo(to);
                WebDialog dialog = builder.build();
                
                dialog.setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error)
                    {
                        logMessage(String.format("requestDialog::onComplete values=%s error=%s", values, error));
                        handleDialogResult(WEB_DIALOG_RESULT_COMPLETED, values, error, userdata);
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        logMessage("requestDialog::onCancel");
                        handleDialogResult(WEB_DIALOG_RESULT_NOT_COMPLETED, null, null, userdata);
                    }
                });
                dialog.show();
            }
        };
        
        // Same gating as feedDialog: the dialog is only built when the captured session is opened.
        if (session.isOpened()) {
            UnityPlayer.currentActivity.runOnUiThread(runnable);
        } else {
            this.handleDialogResult(WEB_DIALOG_RESULT_NOT_COMPLETED, null, null, userdata);
        }
    }
    
    /**
     * Posts an Open Graph action: actionName "og.likes" gives the path "/me/og.likes", with
     * objectName as parameter key and objectUrl as its value.
     */
    public void publishAction(
        final String actionName, 
        final String objectName, 
        final String objectUrl, 
        final int userdata
    ) {
        final Session session = Session.getActiveSession();
        
        Runnable runnable = new Runnable() {            
            @Override
            public void run()
            {
                // Building and firing the request happens inside the UI-thread runnable;
                // executeAsync returns at once and the callback fires when the response arrives.
                final String graphPath = String.format("/me/%s", actionName);
                Bundle parameters = new Bundle();
                parameters.putString(objectName, objectUrl);
                parameters.putString("fb:explicitly_shared", "true");

                // Uses the session active at run time rather than the one captured for the opened
                // check.
                Request request = new Request(
                    Session.getActiveSession(), graphPath, parameters, HttpMethod.POST, new Request.Callback() {
                        @Override
                        public void onCompleted(Response response)
                        {
                            logMessage(String.format("publishAction::onCompleted response=%s", response));
                            handleRequestResult(response, userdata);
                        }
                    }
                );
                request.executeAsync();
            }
            
        };
        
        if (session.isOpened()) {
            UnityPlayer.currentActivity.runOnUiThread(runnable); 
        } else {
            // A null response makes handleRequestResult(Response) hit an exception on
            // response.getError(), so error and result both end up empty strings before encoding.
            this.handleRequestResult(null, userdata);
        }        
    }
    
    /**
     * url is a local file path; decoding happens on the UI thread, and a file that cannot be
     * decoded yields an immediate empty reply.
     */
    public void publishPicture(final String url, final String message, final int userdata) 
    {
        final Session session = Session.getActiveSession();
        
        Runnable runnable = new Runnable() {            
            @Override
            public void run()
            {
                Bitmap bi = BitmapFactory.decodeFile(url);
                if (bi == null) {
                    handleRequestResult(null, userdata);
                    return;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();            
                bi.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                final byte[] data = baos.toByteArray();
                
                Bundle params =  new Bundle();
                params.putString("method", "photos.upload");
                params.putByteArray("picture", data);
                
                // newUploadPhotoRequest uploads the decoded Bitmap itself.
                Request request = Request.newUploadPhotoRequest(Session.getActiveSession(),
                    bi, new Request.Callback() {
                        @Override
                        public void onCompleted(Response response)
                        {
                            logMessage(String.format("publishPicture::onCompleted response=%s", response));
                            handleRequestResult(response, userdata);
                        }
                    }
                );
                request.executeAsync();
            }
        };
        
        if (session.isOpened()) {
            UnityPlayer.currentActivity.runOnUiThread(runnable);
        } else {
            this.handleRequestResult(null, userdata);
        }
    }
    
    /**
     * The callback's parsed GraphUser is ignored; Unity receives the raw JSON body instead.
     */
    public void requestMe(final int userdata) 
    {
        final Session session = Session.getActiveSession();
        
        Runnable runnable = new Runnable() {            
            @Override
            public void run()
            {
                Request request = Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
                    @Override
                    public void onCompleted(GraphUser user, Response response)
                    {
                        logMessage(String.format("requestMe::onCompleted response=%s", response));
                        handleRequestResult(response, userdata);
                    }
                });
                // Setting parameters after construction makes the request ask for exactly these
                // fields of the user.
                Bundle params = new Bundle();
                params.putString("fields", "id,name,installed,devices,picture");
                request.setParameters(params);
                request.executeAsync();
            }
        };
        
        if (session.isOpened()) {
            UnityPlayer.currentActivity.runOnUiThread(runnable);
        } else {
        	this.handleRequestResult(null, userdata);
        }
    }
    
    /**
     * Unlike requestMe, the request is built with the session captured before the opened check.
     */
    public void requestFriends(final int userdata)
    {
        final Session session = Session.getActiveSession();
        
        Runnable runnable = new Runnable()
        {            
            @Override
            public void run()
            {
            	Request request = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
                    @Override
                    public void onCompleted(List<GraphUser> users, Response response)
                    {
                        logMessage(String.format("requestFriends::onCompleted response=%s", response));
                        handleRequestResult(response, userdata);
                    }
                });
            	
                Bundle params = new Bundle();
                params.putString("fields", "id,name,installed,devices,picture");
                request.setParameters(params);
                request.executeAsync();
            }
        };
        
        if (session.isOpened()) {
            UnityPlayer.currentActivity.runOnUiThread(runnable);
        } else {
        	this.handleRequestResult(null, userdata);
        }
    }
    
    public void requestInvitableFriends(final int userdata)
    {
    	final Session session = Session.getActiveSession();
    	
    	Runnable runnable = new Runnable()
        {            
            @Override
            public void run()
            {
            	// GET with no parameters at construction; the fields bundle is attached below
            	// before sending.
            	Request request = new Request(session, "/me/invitable_friends", null, HttpMethod.GET, new Request.Callback()
            	{
                        
                    @Override
                    public void onCompleted(Response response)
                    {
                        logMessage(String.format("requestInvitableFriends::onCompleted response=%s", response));
                        handleRequestResult(response, userdata);                            
                    }
                }); 
            	
                Bundle params = new Bundle();
                params.putString("fields", "id,name,installed,devices,picture");
                request.setParameters(params);
                request.executeAsync();
            }
        };
        
        if (session.isOpened()) {
            UnityPlayer.currentActivity.runOnUiThread(runnable);
        } else {
        	this.handleRequestResult(null, userdata);
        }
    }   
    
    /**
     * valueToSum is unboxed, so a null value throws NullPointerException here.
     */
    public void logEvent(String eventName, Double valueToSum, Bundle parameters)
    {
        appEventsLogger.logEvent(eventName, valueToSum.doubleValue(), parameters);
    }
    
    /**
     * Builds {"userdata":n,"error":e,"result":r}. The error is the exception message (toString if
     * the message is null) Base64-encoded, or an empty string when there is no error. The result
     * is Base64 of a JSON object copied from values, e.g. values {post_id="1_2"} become
     * {"post_id":"1_2"} before encoding.
     */
    private void handleDialogResult(final int dialogResult, Bundle values, FacebookException error, int userdata)
    {       
        String message;
        try {
            JSONObject messageObject = new JSONObject();
            messageObject.put("userdata", userdata);
            
            String errorMessage;
            if (error != null) {
                errorMessage = error.getMessage();
                if (errorMessage == null) {
                    errorMessage = error.toString();
                }
                errorMessage = this.encodeBase64String(errorMessage);
            } else {
                errorMessage = "";
            }
            messageObject.put("error", errorMessage);
            
            JSONObject resultObject = new JSONObject();
            if (values != null) {
                for (String key : values.keySet()) {
                    resultObject.put(key, values.get(key));
                }
            }
            // Always encoded, so null or empty values still give Base64 of "{}".
            messageObject.put("result", this.encodeBase64String(resultObject.toString()));
            
            message = messageObject.toString();
        } catch (Exception e) {
            this.logMessage(e.toString());
            // Fallback message built by hand; here the exception text goes into "error" without
            // Base64 encoding.
            message = String.format("{\"userdata\":%s, \"error\":\"%s\", \"result\":\"\"}", userdata, e);
        }
        
        Tools.UnitySendMessageSafe(UNITY_CALLBACK_OBJECT, UNITY_CALLBACK_METHOD_DIALOG, message);
    }
    
    /**
     * Pulls the Graph error message and the raw response body. Any exception, including a null
     * response, resets both to null, even if the error message had already been read.
     */
    private void handleRequestResult(Response response, int userdata) 
    {   
        String error = null;        
        String result = null;
        try {
            FacebookRequestError requestError = response.getError();
            if (requestError != null)
            {
                error = requestError.getErrorMessage();
            }
            result = response.getRawResponse();
        } catch (Exception e) {
            this.logMessage(e.toString());
            error = null;
            result = null;
        }           
        
        this.handleRequestResult(error, result, userdata);
    }
    
    /**
     * Nulls become empty strings, then both fields are Base64-encoded; checkPermission uses this
     * overload directly with result "true" or "false".
     */
    private void handleRequestResult(String error, String result, int userdata) 
    {
        String message;
        try {
            if (error == null) {
                error = "";
            }
            
            if (result == null) {
                result = "";
            }
            
            JSONObject messageObject = new JSONObject();            
            messageObject.put("userdata", userdata);
            messageObject.put("error", this.encodeBase64String(error));
            messageObject.put("result", this.encodeBase64String(result));
            
            message = messageObject.toString();
        } catch (Exception e) {
            this.logMessage(e.toString());
            message = String.format("{\"userdata\":%s, \"error\":\"%s\", \"result\":\"\"}", userdata, e);
        }
        
        Tools.UnitySendMessageSafe(UNITY_CALLBACK_OBJECT, UNITY_CALLBACK_METHOD_REQUEST, message);
    }
    
    /**
     * Maps the states in declaration order to 0 through 6, e.g. CLOSED_LOGIN_FAILED gives 5; any
     * other state gives -1, and a null state throws when the switch reads it.
     */
    private int ConvertSessionStateToInt(SessionState state)
    {
    	int res = -1;
        switch (state) {
            case CREATED:
                res = 0;
                break;
            case CREATED_TOKEN_LOADED:
                res = 1;
                break;
            case OPENING:
                res = 2;                
                break;
            case OPENED:
                res = 3;
                break;
            case OPENED_TOKEN_UPDATED:
                res = 4;
                break;
            case CLOSED_LOGIN_FAILED:
                res = 5;
                break;
            case CLOSED:
                res = 6;
                break;
        }
        return res;
    }
    
    /**
     * Encodes the platform-default bytes of the string with Base64.DEFAULT, which wraps lines at
     * 76 characters and ends with a newline. A null input throws inside the try and comes back as
     * an empty string.
     */
    private String encodeBase64String(String string)
    {
        String encodedString;
        try {
            byte[] encodedStringBytes = Base64.encode(string.getBytes(), Base64.DEFAULT);
            encodedString = new String(encodedStringBytes);
        } catch (Exception e) {
            this.logMessage(e.getMessage());
            encodedString = "";
        }
        return encodedString;
    }
    
    /**
     * tokenUpdatedRoutines is public so checkPermission can queue work to run when the session
     * reports a token update after a new-permissions request.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
    	public ArrayList<Runnable> tokenUpdatedRoutines = new ArrayList<Runnable>();
    	
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            logMessage(String.format(
                    "FacebookController::SessionStatusCallback: session=%s state=%s exception=%s",
                    session, state, exception   
                )
            );
            
            // Order of delivery: Unity hears the state first, then queued token routines run, then
            // session observers are told.
            sendUnitySessionCallback(state);
            // An exception on an opened session is treated as a token update: state OPENED with a
            // non-null exception runs the queued routines, whereas OPENED without an exception
            // leaves them waiting, so a failed permission request still gets its reply.
            processTokenUpdatedRoutine(exception != null && state.isOpened() ? SessionState.OPENED_TOKEN_UPDATED : state);
            
            // Iterates the live list, so an observer must not add or remove observers from inside
            // onStatusChanged.
            Iterator<SessionStatusObserver> i = sessionStatusObservers.iterator();
            while (i.hasNext())
            {
            	SessionStatusObserver o = i.next();
            	o.onStatusChanged();
            }
        }
        
        private void sendUnitySessionCallback(SessionState state)
        {
            String message;
            try {
                JSONObject messageObject = new JSONObject();
                messageObject.put("state", ConvertSessionStateToInt(state));
                message = messageObject.toString();
            } catch (Exception e) {
                logMessage(e.toString());
                message = "{}";
            } 
            Tools.UnitySendMessageSafe(UNITY_CALLBACK_OBJECT, UNITY_CALLBACK_METHOD_STATE, message);
        }
        
        private void processTokenUpdatedRoutine(SessionState state)
        {
        	if (state == SessionState.OPENED_TOKEN_UPDATED)
        	{        		
        		// Copying and clearing before running means each routine runs once, and routines
        		// queued while these run wait for the next token update; null entries are skipped.
        		ArrayList<Runnable> routines = new ArrayList<Runnable>(tokenUpdatedRoutines);
        		tokenUpdatedRoutines.clear();
        		for (Runnable routine : routines)
        			if (routine != null)
        				routine.run();
        	}
        }
    };
    
    /**
     * Logs at error level tagged with the app's package name; null messages, e.g. from exceptions
     * without one, are dropped.
     */
    private void logMessage(String message)
    {
        if (message != null) {
            Log.e(UnityPlayer.currentActivity.getPackageName(), message);
        }
    }
    
    /**
     * Reads me/permissions and reports through RequestCallback with result "true" or "false", then
     * notifies permission observers. If the permission is missing and recover is set, it queues a
     * routine on statusHandler and requests the permission; that routine sends the answer on the
     * next token update. Each path sends one message and one notification, the recover path doing
     * so later.
     */
    public void checkPermission(final String permission, final boolean recover, final int userdata)
    {
        final Session session = Session.getActiveSession();
        
        Runnable runnable = new Runnable() {
            public void run()
            {
            	Request request = Request.newGraphPathRequest(Session.getActiveSession(), "me/permissions", new Request.Callback() {
					@Override
					public void onCompleted(Response response)
					{
						logMessage(String.format("requestMePermissions::onCompleted response=%s", response));
						if (response.getError() == null)
		                {
							boolean permissionGranted;
                    		try {
                    			// handlePermissionResponse returns null for an empty list, so
                    			// getGrantedPermissions throws and the catch turns that into not
                    			// granted.
                    			PermissionsPair permissionsPair = handlePermissionResponse(response);
                    			permissionGranted = permissionsPair.getGrantedPermissions().contains(permission);
                    		} catch (Exception e) {
                    			logMessage(e.getMessage());
                    			permissionGranted = false;
                    		}
                    		
                    		if (permissionGranted)
                    		{
                    			handleRequestResult(null, "true", userdata);
                    			NotifyPermissionStatusObservers(permission, true);
                    		}
                    		else if (recover)
		                	{
		                		// Queued before the permission request starts, so it is in place
		                		// when the resulting status change arrives; it rechecks the grant
		                		// on the local session instead of calling the Graph API again.
		                		statusHandler.tokenUpdatedRoutines.add(new Runnable()
		                		{
									@Override
									public void run()
									{
										if (Session.getActiveSession().isPermissionGranted(permission))
										{
											handleRequestResult(null, "true", userdata);
											NotifyPermissionStatusObservers(permission, true);
										}
										else
										{
											handleRequestResult(null, "false", userdata);
											NotifyPermissionStatusObservers(permission, false);
										}
										
									}			                			
		                		});		         
		                		
		                		Session.NewPermissionsRequest permissionsRequest = new Session.NewPermissionsRequest(UnityPlayer.currentActivity, permission);
		                		permissionsRequest.setDefaultAudience(SessionDefaultAudience.EVERYONE);
		                		// Publish and read permissions must be requested through separate
		                		// session calls.
		                		if (Session.isPublishPermission(permission))
		                			Session.getActiveSession().requestNewPublishPermissions(permissionsRequest);
		                		else
		                			Session.getActiveSession().requestNewReadPermissions(permissionsRequest);
		                	}
		                	else
		                	{
		                		handleRequestResult(null, "false", userdata);
		                		NotifyPermissionStatusObservers(permission, false);
		                	}
			                    
		                }
		                else
		                {
		                    // A Graph error sends its message along with "false" and is reported
		                    // to observers as not granted.
		                    handleRequestResult(response.getError().getErrorMessage(), "false", userdata);
		                    NotifyPermissionStatusObservers(permission, false);
		                }
					}
				});
            	request.executeAsync();
            }
        };
        
        if (session.isOpened()) {
            UnityPlayer.currentActivity.runOnUiThread(runnable);
        } else {
            this.handleRequestResult("Session is not opened", "false", userdata);
            NotifyPermissionStatusObservers(permission, false);
        }
    }        
    
    private void NotifyPermissionStatusObservers(String permission, boolean granted)
	{
		// Iterates a copy so an observer can remove itself while being notified, as the
		// checkPermissions observer does.
		for (PermissionStatusObserver o : new ArrayList<PermissionStatusObserver>(permissionStatusObservers))
		{
			o.permissionStatusObtained(permission, granted);
		}
	}
    
    private interface PermissionStatusObserver
    {
    	public void permissionStatusObtained(String permission, boolean granted);
    }
    
    /**
     * Gets no arguments; implementers read the session state themselves after each change.
     */
    public interface SessionStatusObserver
    {
    	public void onStatusChanged();
    }
    
    /**
     * Registers one observer that collects each permission's result and, once the map holds as
     * many entries as the list, unregisters itself and calls callback. Each underlying
     * checkPermission also sends its own RequestCallback message with the same userdata. An empty
     * list or a list with repeated names never reaches the count, so callback never fires, and
     * notifications from other checks in flight are counted too.
     */
    public void checkPermissions(final List<String> permissions, boolean recover, int userdata, final PermissionsCheckCallback callback)
    {
    	final FacebookController controller = this;
    	PermissionStatusObserver observer = new PermissionStatusObserver()
		{
    		private Map<String, Boolean> result = new HashMap<String, Boolean>();
			@Override
			public void permissionStatusObtained(String permission, boolean granted)
			{
				result.put(permission, granted);
				if (result.size() == permissions.size())
				{
					// Removal during notification works because NotifyPermissionStatusObservers
					// iterates over a copy.
					permissionStatusObservers.remove(this);
					callback.call(result);
				}
			}    		
		};
		
		permissionStatusObservers.add(observer);
		
    	for (String permission : permissions)
    	{    		
    		controller.checkPermission(permission, recover, userdata);
    	}
    }
    
    /**
     * Receives permission name mapped to granted, one entry per distinct permission checked.
     */
    public static interface PermissionsCheckCallback
    {
    	public void call(Map<String, Boolean> result);
    }       
    
    /**
     * Returns null on a Graph error, a missing result or an empty data list. The first data item
     * decides the shape: without a "permission" property it is read as one object of names,
     * otherwise every item is read as a permission and status pair.
     */
    static PermissionsPair handlePermissionResponse(Response response) {
        if (response.getError() != null) {
            return null;
        }
        GraphMultiResult multiResult = response.getGraphObjectAs(GraphMultiResult.class);
        if (multiResult == null) {
            return null;
        }
        GraphObjectList<GraphObject> data = multiResult.getData();
        if (data == null || data.size() == 0) {
            return null;
        }

        // Both lists are sized from data.size(); "installed" is never counted in either.
        List<String> granted = new ArrayList<String>(data.size());
        List<String> declined = new ArrayList<String>(data.size());

        GraphObject permissions = data.get(0);
        Object permissionsObject = permissions.getProperty("permission");
        if (permissionsObject == null) {
            // a single object mapping each granted permission name to 1
            Map<String, Object> keys = permissions.asMap();
            for (Map.Entry<String, Object> entry : keys.entrySet()) {
                // Example: {"installed":1,"public_profile":1,"user_friends":1} yields granted
                // [public_profile, user_friends]; a value that is not an Integer throws
                // ClassCastException, which checkPermission catches.
                if (!entry.getKey().equals("installed") && ((Integer) entry.getValue()).intValue() == 1) {
                    granted.add(entry.getKey());
                }
            }
        } else {
            // an array of objects, each with a permission name and its granted/declined status
            for (GraphObject graphObject : data) {

                // Example: {"permission":"user_friends","status":"declined"} goes to declined;
                // statuses other than granted or declined are left out of both lists.
                String permission = (String) graphObject.getProperty("permission");
                if (permission.equals("installed"))
                    continue;
                String status = (String) graphObject.getProperty("status");

                if (status.equals("granted")) {
                    granted.add(permission);
                } else if (status.equals("declined")) {
                    declined.add(permission);
                }
            }
        }

        return new PermissionsPair(granted, declined);
    }
    
    /**
     * Holds the given lists without copying them; the getters return those same list objects.
     */
    static class PermissionsPair {
        List<String> grantedPermissions;
        List<String> declinedPermissions;

        public PermissionsPair(List<String> granted, List<String> declined) {
            this.grantedPermissions = granted;
            this.declinedPermissions = declined;
        }

        public List<String> getGrantedPermissions() {
            return grantedPermissions;
        }

        public List<String> getDeclinedPermissions() {
            return declinedPermissions;
        }

    }
}
