// Stand-in for the Facebook SDK 4.x Graph request, which can't be had here. No Graph server is
// reached: executeAsync answers on the main looper from what the request was given. Without an
// access token it fails; otherwise it answers with the path, the method and the request's text
// parameters.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (callback != null)
                    callback.onCompleted(answer());
            }
        });
    }

    private GraphResponse answer() {
        if (accessToken == null)
            return new GraphResponse(null, null, new FacebookRequestError(104, "An access token is required to request this resource."));
        try {
            JSONObject json = new JSONObject().put("path", graphPath).put("method", httpMethod.name());
            for (String key : parameters.keySet())
                if (parameters.get(key) instanceof String)
                    json.put(key, parameters.get(key));
            return new GraphResponse(json, null, null);
        } catch (Exception e) {
            return new GraphResponse(null, null, new FacebookRequestError(-1, e.toString()));
        }
    }
}
