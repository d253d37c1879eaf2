package com.elravo.road404.facebook;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookGraphResponseException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.GameRequestDialog;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts Facebook SDK results, tokens and errors into org.json objects for the messages sent to
 * Unity. Every builder returns null for a null input and when building throws, logging the
 * exception, so callers must accept null. Putting that null into a parent JSONObject drops the
 * key. Permission sets become JSONArrays of their strings.
 */
public final class FacebookProxyJson
{
    public static JSONArray BuildJsonArray(Set<String> set)
    {
        if(set != null)
        {
            try
            {
                new JSONArray();
            }
            catch(Exception e)
            {
                Log.e(FacebookProxy.TAG, e.toString());
            }
        }
        return null;
    }

    /**
     * Packs the token string, app id, user id, and the granted and declined permission sets, each
     * set as a JSON array such as ["public_profile","email"].
     */
    public static JSONObject BuildJsonObject(AccessToken token)
    {
        if(token != null)
        {
            try
            {
                JSONObject object = new JSONObject();

                object.put("token", token.getToken());
                object.put("app_id", token.getApplicationId());
                object.put("user_id", token.getUserId());

                object.put("permissions", new JSONArray(token.getPermissions()));
                object.put("declined_permissions", new JSONArray(token.getDeclinedPermissions()));

                return object;
            }
            catch(Exception e)
            {
                Log.e(FacebookProxy.TAG, e.toString());
            }
        }
        return null;
    }

    public static JSONObject BuildJsonObject(FacebookRequestError error)
    {
        if(error != null)
        {
            try
            {
                JSONObject object = new JSONObject();

                object.put("code", error.getErrorCode());
                object.put("message", error.getErrorMessage());

                return object;
            }
            catch(Exception e)
            {
                Log.e(FacebookProxy.TAG, e.toString());
            }
        }
        return null;
    }


    public static JSONObject BuildJsonObject(LoginResult result)
    {
        if(result != null)
        {
            try
            {
                JSONObject object = new JSONObject();

                // The nested token goes through the AccessToken builder above, so a missing token
                // drops the "token" key. The two lists hold only the permissions the SDK reports
                // as recently granted or denied.
                object.put("token", BuildJsonObject(result.getAccessToken()));
                object.put("granted_permissions", new JSONArray(result.getRecentlyGrantedPermissions()));
                object.put("declined_permissions", new JSONArray(result.getRecentlyDeniedPermissions()));

                return object;
            }
            catch(Exception e)
            {
                Log.e(FacebookProxy.TAG, e.toString());
            }
        }
        return null;
    }

    public static JSONObject BuildJsonObject(Sharer.Result result)
    {
        // There is no null check here: a null result throws inside the try, the exception is
        // logged, and null is returned, as with the other builders.
        try
        {
            JSONObject object = new JSONObject();

            object.put("postId", result.getPostId());

            return object;
        }
        catch(Exception e)
        {
            Log.e(FacebookProxy.TAG, e.toString());
        }
        return null;
    }

    public static JSONObject BuildJsonObject(GameRequestDialog.Result result)
    {
        if(result != null)
        {
            try
            {
                JSONObject object = new JSONObject();

                object.put("request", result.getRequestId());
                // "request" holds the request id and "to" holds the recipient ids as a JSON array.
                object.put("to", new JSONArray(result.getRequestRecipients()));

                return object;
            }
            catch(Exception e)
            {
                Log.e(FacebookProxy.TAG, e.toString());
            }
        }
        return null;
    }

    public static JSONObject BuildJsonObject(Exception exception)
    {
        if(exception != null)
        {
            try
            {
                // Defaults to 0. Only a FacebookGraphResponseException whose response carries an
                // error supplies a real code; any other exception, or a graph exception without an
                // error, sends code 0.
                int errorCode = 0;

                if(exception instanceof FacebookGraphResponseException)
                {
                    GraphResponse response = ((FacebookGraphResponseException)exception).getGraphResponse();
                    if(response != null)
                    {
                        FacebookRequestError requestError = response.getError();
                        if(requestError != null)
                        {
                            errorCode = requestError.getErrorCode();
                        }
                    }
                }

                JSONObject object = new JSONObject();

                object.put("code", errorCode);
                // getLocalizedMessage may return null, and putting null drops the "message" key.
                object.put("message", exception.getLocalizedMessage());

                return object;
            }
            catch(Exception e)
            {
                Log.e(FacebookProxy.TAG, e.toString());
            }
        }
        return null;
    }

}
