/*
 * Stand-in for Facebook's Session SDK (old Session API): com.facebook.Session, the login session of
 * one Facebook user, with only the members this SDK calls.
 *
 * Opening for read starts the login screen (LoginActivity) for result with request code 64206 from
 * the Activity given to OpenRequest (its Intent carries the asked permissions as the String list extra
 * "permissions"). The run hands the result back through onActivityResult (the game's Activity
 * forwards it to DorraraBase.handleActivityResult). The result is the user:
 *
 *   resultCode Activity.RESULT_OK, String extras:
 *     access_token  the user's token (required)
 *     id            the user's Facebook id (required)
 *     name, email, gender, birthday   (optional)
 *     location, hometown              place names (optional), kept as {"name": ...}
 *     friends       JSON array text (optional), e.g. [{"id":"11","name":"Ann","picture":{"data":{"url":"http://..."}}}]
 *
 * RESULT_OK opens the session; RESULT_CANCELED closes it with FacebookOperationCanceledException; any
 * other result (or a missing token or id, or friends that are not a JSON array) closes it with
 * FacebookException. Every change of state calls the status callbacks. The token and the user are kept
 * in the app's SharedPreferences ("com.facebook.Session"), so a new Session finds them
 * (CREATED_TOKEN_LOADED) and openActiveSessionFromCache reopens them; closeAndClearTokenInformation
 * forgets them.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;

    private static final String PREFS = "com.facebook.Session";
    private static final String KEY_TOKEN = "access_token";
    private static final String KEY_USER = "user";

    private static Session activeSession;

    private final Context context;
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state;
    private String accessToken;
    private JSONObject user;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public Session(Context context) {
        this.context = context.getApplicationContext();
        SharedPreferences prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        state = SessionState.CREATED;
        try {
            String token = prefs.getString(KEY_TOKEN, null);
            String cachedUser = prefs.getString(KEY_USER, null);
            if (token != null && cachedUser != null) {
                user = new JSONObject(cachedUser);
                accessToken = token;
                state = SessionState.CREATED_TOKEN_LOADED;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * A new session becomes the active one and opens when a token is cached, or when login UI is
     * allowed (then the login screen starts). Otherwise null, and the active session stays.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        Session session = new Session(activity);
        if (session.state == SessionState.CREATED_TOKEN_LOADED || allowLoginUI) {
            setActiveSession(session);
            session.openForRead(new OpenRequest(activity).setCallback(callback));
            return session;
        }
        return null;
    }

    /**
     * Opens the cached token and user as the active session, or returns null when none is cached.
     */
    public static Session openActiveSessionFromCache(Context context) {
        Session session = new Session(context);
        if (session.state != SessionState.CREATED_TOKEN_LOADED) {
            return null;
        }
        setActiveSession(session);
        session.openForRead(null);
        return session;
    }

    public final void openForRead(OpenRequest openRequest) {
        if (openRequest != null && openRequest.callback != null) {
            addCallback(openRequest.callback);
        }
        if (state == SessionState.CREATED_TOKEN_LOADED) {
            setState(SessionState.OPENED, null);
            return;
        }
        setState(SessionState.OPENING, null);
        Intent intent = new Intent(openRequest.activity, LoginActivity.class);
        intent.putStringArrayListExtra("permissions", openRequest.permissions);
        openRequest.activity.startActivityForResult(intent, DEFAULT_AUTHORIZE_ACTIVITY_CODE);
    }

    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || state != SessionState.OPENING) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Log in attempt was cancelled."));
            return true;
        }
        try {
            if (resultCode != Activity.RESULT_OK || data == null
                    || data.getStringExtra("access_token") == null || data.getStringExtra("id") == null) {
                throw new FacebookException("Log in attempt failed.");
            }
            JSONObject loggedIn = new JSONObject();
            for (String key : new String[] {"id", "name", "email", "gender", "birthday"}) {
                loggedIn.putOpt(key, data.getStringExtra(key));
            }
            for (String key : new String[] {"location", "hometown"}) {
                if (data.getStringExtra(key) != null) {
                    loggedIn.put(key, new JSONObject().put("name", data.getStringExtra(key)));
                }
            }
            if (data.getStringExtra("friends") != null) {
                loggedIn.put("friends", new JSONArray(data.getStringExtra("friends")));
            }
            user = loggedIn;
            accessToken = data.getStringExtra("access_token");
        } catch (JSONException e) {
            setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookException(e.getMessage()));
            return true;
        } catch (FacebookException e) {
            setState(SessionState.CLOSED_LOGIN_FAILED, e);
            return true;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_TOKEN, accessToken)
                .putString(KEY_USER, user.toString())
                .commit();
        setState(SessionState.OPENED, null);
        return true;
    }

    public final void closeAndClearTokenInformation() {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
        accessToken = null;
        user = null;
        setState(SessionState.CLOSED, null);
    }

    public final boolean isOpened() {
        return state.isOpened();
    }

    public final boolean isClosed() {
        return state.isClosed();
    }

    public final SessionState getState() {
        return state;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    /**
     * Stand-in only: the user the login result handed in (with its friends), null unless opened.
     * Request and WebDialog answer from it.
     */
    public final JSONObject getUser() {
        return state.isOpened() ? user : null;
    }

    public final void addCallback(StatusCallback callback) {
        synchronized (callbacks) {
            if (callback != null && !callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public final void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    private void setState(SessionState newState, Exception exception) {
        state = newState;
        List<StatusCallback> toCall;
        synchronized (callbacks) {
            toCall = new ArrayList<StatusCallback>(callbacks);
        }
        for (StatusCallback callback : toCall) {
            callback.call(this, newState, exception);
        }
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Session build() {
            return new Session(context);
        }
    }

    public static final class OpenRequest {
        private final Activity activity;
        private ArrayList<String> permissions = new ArrayList<String>();
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public final OpenRequest setPermissions(List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
            return this;
        }

        public final OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }
}
