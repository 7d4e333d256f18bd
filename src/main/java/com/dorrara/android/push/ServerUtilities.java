package com.dorrara.android.push;

import android.content.Context;
import android.os.Bundle;

import com.dorrara.android.DorraraBase;
import com.dorrara.android.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls to the SDK server's push endpoints. Each call blocks on the network, so it runs on a
 * worker thread.
 */
public final class ServerUtilities {

    private static final String TAG = "ServerUtilities";

    private static final String REGISTER_URL = "push/register";

    private static final String BIND_USER_URL = "push/bindUser";

    private static final String FEEDBACK_URL = "push/feedback";

    private ServerUtilities() {
    }

    /**
     * Send the registration id to the server. On success the on-server flag and the push user id
     * are saved.
     * 
     * @return true once the server stored the id
     */
    static boolean register(Context context, String regId) {
        DorraraPush.log(TAG, "register device " + regId);
        Bundle data = new Bundle();
        data.putString("reg_id", regId);
        JSONObject result = post(REGISTER_URL, data);
        if (result == null) {
            return false;
        }
        DorraraPush.setRegisteredOnServer(context, true);
        DorraraPush.setPushUserId(context, result.optString("push_user_id", null));
        return true;
    }

    /**
     * Bind the logged-in user, by the session token, to the push user id.
     */
    static boolean bindUser(Context context, String token) {
        DorraraPush.log(TAG, "bind user");
        Bundle data = new Bundle();
        data.putString("push_user_id", DorraraPush.getPushUserId(context));
        data.putString("token", token);
        if (post(BIND_USER_URL, data) == null) {
            return false;
        }
        DorraraPush.setBindUser(context, true);
        return true;
    }

    /**
     * Tell the server that the push message was received.
     */
    static boolean feedback(Context context, String userId, String pushId) {
        DorraraPush.log(TAG, "feedback " + pushId);
        Bundle data = new Bundle();
        data.putString("push_user_id", userId);
        data.putString("push_id", pushId);
        return post(FEEDBACK_URL, data) != null;
    }

    /**
     * Post the data, signed with the app key, and answer the server's JSON when it has no error,
     * otherwise null.
     */
    private static JSONObject post(String action, Bundle data) {
        Bundle params = new Bundle();
        params.putString("app_id", DorraraPush.getAppId());
        params.putString("signed_request", Util.generateSignedRequest(data, DorraraPush.getAppKey()));
        String response = Util.openUrl(DorraraBase.getBaseUrl() + action, Util.Method.post, params);
        DorraraPush.log(TAG, action + " : " + response);
        if (response == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(response);
            if (json.optBoolean("error", true)) {
                return null;
            }
            return json;
        } catch (JSONException e) {
            DorraraPush.log(TAG, action + " : " + e.getMessage());
            return null;
        }
    }
}
