// Stand-in for the Facebook SDK 4.x Graph response: the answer object or array, or the error.
package com.facebook;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;
    private final JSONArray jsonArray;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, JSONArray jsonArray, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.jsonArray = jsonArray;
        this.error = error;
    }

    public final FacebookRequestError getError() { return error; }

    public final JSONObject getJSONObject() { return jsonObject; }

    public final JSONArray getJSONArray() { return jsonArray; }
}
