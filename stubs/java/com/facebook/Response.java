// Stand-in for the Facebook SDK 3.x Graph request response: the raw answer or the error.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {
    private final String rawResponse;
    private final FacebookRequestError error;

    Response(String rawResponse, FacebookRequestError error) {
        this.rawResponse = rawResponse;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    /**
     * Builds a new object from the raw text on each call through the class's JSONObject
     * constructor, where the SDK casts its one parsed graph object.
     */
    public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass) {
        if (rawResponse == null)
            return null;
        try {
            return graphObjectClass.getConstructor(JSONObject.class).newInstance(new JSONObject(rawResponse));
        } catch (Exception e) {
            throw new FacebookException(e.toString());
        }
    }

    @Override
    public String toString() {
        return "{Response: " + (error != null ? error : rawResponse) + "}";
    }
}
