/*
 * Stand-in for Facebook's Session SDK (old Session API): com.facebook.model.GraphUser, a Graph API
 * user (the logged-in user or a friend), read from the JSON of the login result (see Session).
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

    public GraphUser(JSONObject json) {
        super(json);
    }

    public String getId() {
        return getInnerJSONObject().optString("id", null);
    }

    public String getName() {
        return getInnerJSONObject().optString("name", null);
    }

    public String getBirthday() {
        return getInnerJSONObject().optString("birthday", null);
    }

    public GraphObject getLocation() {
        JSONObject location = getInnerJSONObject().optJSONObject("location");
        return location == null ? null : new GraphObject(location);
    }
}
