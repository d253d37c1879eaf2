// Stand-in for the Facebook SDK 3.x GraphMultiResult: a Graph API answer whose "data" is a list.
package com.facebook.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphMultiResult extends GraphObject {
    public GraphMultiResult(JSONObject json) {
        super(json);
    }

    public GraphObjectList<GraphObject> getData() {
        JSONArray data = json.optJSONArray("data");
        if (data == null)
            return null;
        GraphObjectList<GraphObject> list = new GraphObjectList<GraphObject>();
        for (int i = 0; i < data.length(); i++)
            list.add(new GraphObject(data.optJSONObject(i)));
        return list;
    }
}
