// Stand-in for the Facebook SDK 3.x Graph request, which can't be had here. No Graph server is
// reached: executeAsync answers on the main looper from what the request was given. Without an
// open session it fails; "me/permissions" lists the session's permissions as granted; any other
// path answers with the path, the method and the request's text parameters.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A null callback throws here when the posted runnable runs, unlike the SDK, which skips a null
 * callback; executeAsync also returns nothing, where the SDK returns a RequestAsyncTask.
 */
public class Request {
    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session session;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                callback.onCompleted(response.getGraphObjectAs(GraphUser.class), response);
            }
        });
    }

    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, HttpMethod.GET, new Callback() {
            public void onCompleted(Response response) {
                List<GraphUser> users = new ArrayList<GraphUser>();
                GraphMultiResult result = response.getGraphObjectAs(GraphMultiResult.class);
                if (result != null && result.getData() != null)
                    for (GraphObject user : result.getData())
                        users.add(new GraphUser(new JSONObject(user.asMap())));
                callback.onCompleted(users, response);
            }
        });
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null, HttpMethod.GET, callback);
    }

    /**
     * The picture is a Bitmap, not text, so answer leaves it out of the echoed JSON, while the SDK
     * uploads it.
     */
    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putParcelable("picture", image);
        return new Request(session, "me/photos", parameters, HttpMethod.POST, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onCompleted(answer());
            }
        });
    }

    private Response answer() {
        if (session == null || !session.isOpened())
            return new Response(null, new FacebookRequestError(190, "Session is not open"));
        try {
            JSONObject json = new JSONObject();
            if (graphPath.replaceFirst("^/", "").equals("me/permissions")) {
                JSONArray data = new JSONArray();
                for (String permission : session.permissions)
                    data.put(new JSONObject().put("permission", permission).put("status", "granted"));
                json.put("data", data);
            } else {
                json.put("path", graphPath).put("method", httpMethod.name());
                for (String key : parameters.keySet())
                    if (parameters.get(key) instanceof String)
                        json.put(key, parameters.get(key));
            }
            return new Response(json.toString(), null);
        } catch (Exception e) {
            return new Response(null, new FacebookRequestError(-1, e.toString()));
        }
    }
}
