/*
 * Stand-in for Facebook's Session SDK (old Session API): com.facebook.Request, a Graph request. The
 * "me" and "my friends" requests answer, on the main looper, from the user and friends that the
 * session's login result handed in (see Session); the "limit" parameter caps the friends.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers locally from the open session's user JSON instead of calling the Graph API as the
 * Facebook SDK does: a me request gets that user without friends, and a friends request gets at
 * most "limit" friends.
 */
public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    private final Session session;
    private final GraphUserCallback userCallback;
    private final GraphUserListCallback listCallback;
    private Bundle parameters = new Bundle();

    private Request(Session session, GraphUserCallback userCallback, GraphUserListCallback listCallback) {
        this.session = session;
        this.userCallback = userCallback;
        this.listCallback = listCallback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback, null);
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        return new Request(session, null, callback);
    }

    public final void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing here, whereas the SDK returns a RequestAsyncTask.
     */
    public final void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answer();
            }
        });
    }

    private void answer() {
        JSONObject user = session == null ? null : session.getUser();
        Response response = new Response(user == null ? new FacebookException("The session is not open.") : null);
        if (userCallback != null) {
            GraphUser me = null;
            if (user != null) {
                try {
                    JSONObject fields = new JSONObject(user.toString());
                    fields.remove("friends");
                    me = new GraphUser(fields);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            userCallback.onCompleted(me, response);
        } else if (listCallback != null) {
            List<GraphUser> friends = null;
            if (user != null) {
                friends = new ArrayList<GraphUser>();
                JSONArray list = user.optJSONArray("friends");
                int limit = Integer.MAX_VALUE;
                if (parameters != null && parameters.getString("limit") != null) {
                    limit = Integer.parseInt(parameters.getString("limit"));
                }
                for (int i = 0; list != null && i < list.length() && i < limit; i++) {
                    friends.add(new GraphUser(list.optJSONObject(i)));
                }
            }
            listCallback.onCompleted(friends, response);
        }
    }
}
