/*
 * Stand-in for Facebook's Session SDK (old Session API): com.facebook.model.GraphObject, a Graph API
 * object read through its JSON (here: a user's place, such as a location).
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {

    private final JSONObject json;

    public GraphObject(JSONObject json) {
        this.json = json;
    }

    public Object getProperty(String propertyName) {
        return json.opt(propertyName);
    }

    public JSONObject getInnerJSONObject() {
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
