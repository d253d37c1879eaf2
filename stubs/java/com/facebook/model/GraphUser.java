// Stand-in for the Facebook SDK 3.x GraphUser: the Graph API object of a user.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {
    public GraphUser(JSONObject json) {
        super(json);
    }
}
