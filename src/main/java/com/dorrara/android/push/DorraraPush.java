/*
 * Sets up push notifications. register stores the app id and key, then tries GCM, and if any GCM
 * step throws it calls jpushInit instead. When GCM already holds a registration id but the server
 * flag in preferences is false, a background task registers the id with the server and, for a
 * logged-in user, binds the user with the "sig" token from the Dorrara preferences. Persisted push
 * state goes through one cached SharedPreferences, each write committed synchronously. The sender
 * id must be set before register, because GCMRegister passes that stored array to
 * GCMRegistrar.register.
 */
package com.dorrara.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dorrara.android.DorraraBase;

/**
 * Static-only entry point for push setup. All state lives in static fields and the "dorrara_push"
 * preferences file.
 */
public final class DorraraPush {
    private static String sAppId;
    private static String sAppKey;

    /**
     * Stays null until setGCMSenderId runs.
     */
    private static String[] sGCMSenderId ;

    private static final String TAG = "DorraraPush";

    private static final String LOG_PREFIX = "DorraraPush_";

    private static final String PREFERENCES = "dorrara_push";

    /**
     * Gates every log call; false unless setDebug(true) runs.
     */
    private static boolean sIsDebug = false;

    private static SharedPreferences sPreferencePush;
    private static SharedPreferences sPreferenceDorrara;

    private static final String PROPERTY_REGISTER_ID = "register_id";

    private static final String PROPERTY_SUPPORT = "support";

    private static final String PROPERTY_PUSH_USER_ID = "push_user_id";

    private static final String PROPERTY_ON_SERVER = "on_server";

    private static final String PROPERTY_BIND_USER = "bind_user";

    private static final String PUSH_TYPE_GCM = "gcm";

    private static String sPushIntentServiceName;

    private static int sSmallIcon;
    private static int sDefaultLargeIcon;

    private static Class<?> sMainActivity;
    
    public static final String EXTRA_MESSAGE = "message";

    public static final String EXTRA_TITLE = "title";

    public static final String EXTRA_URL = "m_url";

    public static final String EXTRA_ID = "id";

    public static final String EXTRA_ACTION = "m_action";

    public static final String EXTRA_ICON = "m_icon";

    public static final int NOTIFY_ID = 100;

    /**
     * Set GCM sender id
     * 
     * @param senderId
     */
    public static void setGCMSenderId(String... senderId) {
        // The varargs array is stored as given and passed on when GCM registration starts.
        sGCMSenderId = senderId;
        log(TAG, "set gcm sender id " + senderId);
    }
    
    static String[] getGCMSenderId() {
        return sGCMSenderId;
    }

    /**
     * Create GCM connection.
     * 
     * @param context
     * @param appId
     * @param appKey
     */
    public static void register(Context context, String appId, String appKey) {
        // Both values are checked before anything is stored, so a null leaves the earlier values
        // in place.
        if (appId == null || appKey == null)
            throw new IllegalArgumentException("app id or app key can not be null");
        sAppId = appId;
        sAppKey = appKey;
        // Any exception from the device check, the manifest check or registration routes to the
        // fallback; the support type is then not set to "gcm".
        try {
            GCMRegister(context);
        } catch (Exception e) {
            log(TAG, "gcm disable : " + e.getMessage());
            jpushInit(context);
        }
    }

    private static void GCMRegister(final Context context) throws Exception {
        // Check device for Push Notifications
        log(TAG, "check device");
        GCMRegistrar.checkDevice(context);
        // Check the manifest
        log(TAG, "check manifest");
        GCMRegistrar.checkManifest(context);
        log(TAG, "gcm register");
        // Get GCM registration id
        final String regId = GCMRegistrar.getRegistrationId(context);
        // An empty registration id means GCM has none yet, so registration is requested with the
        // stored sender ids.
        if (regId.equals("")) {
            // Register with GCM
            GCMRegistrar.register(context, sGCMSenderId);
        } else {
            log(TAG, "already registered \n " + regId);
            // Server registration is attempted only when the on_server flag in preferences is
            // false.
            if (!isRegisteredOnServer(context) ) {
                registerToServer(context, regId);
            } else {
                log(TAG, "already registered to server");
            }
        }
        log(TAG, "set push type to GCM");
        // Reached in both branches, so the support type becomes "gcm" even while a new
        // registration is still pending.
        setSupport(context, PUSH_TYPE_GCM);
    }

    private static void jpushInit(Context context) {
    }

    private static void registerToServer(final Context context, final String regId) {
        // Register on our server, then bind the logged-in user
        AsyncTask<Void, Void, Void> registerTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // The user is bound only after server registration reports success, and only when
                // isLogin finds a non-"0" user type.
                if (ServerUtilities.register(context, regId)) {
                    if (isLogin(context)) {
                        ServerUtilities.bindUser(context, getAccessToken(context));
                    }
                }
                return null;
            }
        };
        // THREAD_POOL_EXECUTOR lets this run in parallel instead of queueing behind other
        // AsyncTasks on the serial executor.
        registerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
    }

    /**
     * Unregister from GCM
     * 
     * @param context
     */
    public static void unRegister(Context context) {
        // Unregistering is requested only when GCMRegistrar reports an existing registration.
        if (GCMRegistrar.isRegistered(context)) {
            GCMRegistrar.unregister(context);
        }
    }

    public static void feedback(final Context context, final String pushId) {
        // The push user id is read on the calling thread before the background task runs, and may
        // be null if it was never stored.
        final String userId = getPushUserId(context);
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                ServerUtilities.feedback(context, userId, pushId);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] {});
    }

    /**
     * In debug mode, it can log all info
     * 
     * @param debug
     */
    public static void setDebug(boolean debug) {
        sIsDebug = debug;
        log(TAG, "enable dubug mode");
    }

    static void log(String tag, String msg) {
        if (sIsDebug) {
            // Tags get the "DorraraPush_" prefix, so a tag of "DorraraPush" logs as
            // "DorraraPush_DorraraPush", and a null message is printed as "(null)".
            Log.v(LOG_PREFIX + tag, msg == null ? "(null)" : msg);
        }
    }

    /**
     * set push intent service name, default is
     * "packageName.PushIntentService"
     * 
     * @param pushIntentServiceName
     */
    public static void setPushIntentServiceName(String pushIntentServiceName) {
        sPushIntentServiceName = pushIntentServiceName;
    }

    public static String getPushIntentServiceName(Context context) {
        // With no name set, the default is built from the caller's package, so "com.example.app"
        // yields "com.example.app.PushIntentService".
        return sPushIntentServiceName == null ? context.getPackageName() + ".PushIntentService"
                : sPushIntentServiceName;
    }

    public static String getAppId() {
        return sAppId;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static void setBindUser(Context context, boolean isBind) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(PROPERTY_BIND_USER, isBind);
        // commit writes synchronously on the calling thread.
        editor.commit();
    }

    public static boolean isBindUser(Context context) {
        return getPreferences(context).getBoolean(PROPERTY_BIND_USER, false);
    }

    public static void setRegisterId(Context context, String regId) {
        log(TAG, "save regid " + regId);
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Passing null deletes the key, so getRegisterId then returns its null default.
        if (regId == null) {
            editor.remove(PROPERTY_REGISTER_ID);
        } else {
            editor.putString(PROPERTY_REGISTER_ID, regId);
        }
        editor.commit();
    }

    public static String getRegisterId(Context context) {
        return getPreferences(context).getString(PROPERTY_REGISTER_ID, null);
    }

    static void setSupport(Context context, String support) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(PROPERTY_SUPPORT, support);
        editor.commit();
    }

    static String getSupport(Context context) {
        return getPreferences(context).getString(PROPERTY_SUPPORT, null);
    }

    static void setPushUserId(Context context, String pushUserId) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(PROPERTY_PUSH_USER_ID, pushUserId);
        editor.commit();
    }

    static String getPushUserId(Context context) {
        return getPreferences(context).getString(PROPERTY_PUSH_USER_ID, null);
    }

    static boolean isLogin(Context context) {
        // A missing user type defaults to "0", which counts as not logged in; any other value
        // counts as logged in.
        return !getDorraraPreferences(context).getString(DorraraBase.KEY_USER_TYPE, "0").equals("0");
    }

    static String getAccessToken(Context context) {
        // The token is read from the Dorrara preferences, not the push file, and is null when
        // absent.
        return getDorraraPreferences(context).getString("sig", null);
    }

    public static boolean isRegisteredOnServer(Context context) {
        // False until setRegisteredOnServer(context, true) has been called.
        return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean(PROPERTY_ON_SERVER, flag);
        editor.commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        // Cached on the first call from whichever context is passed, and later contexts are
        // ignored. MODE_PRIVATE keeps the file private to the app.
        if (sPreferencePush == null) {
            sPreferencePush = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        }
        return sPreferencePush;
    }

    private static SharedPreferences getDorraraPreferences(Context context) {
        // Cached the same way as the push preferences, but in its own static field and from the
        // file named by DorraraBase.SHAREDPREF_KEY.
        if (sPreferenceDorrara == null) {
            sPreferenceDorrara = context.getSharedPreferences(DorraraBase.SHAREDPREF_KEY, Context.MODE_PRIVATE);
        }
        return sPreferenceDorrara;
    }

    /**
     * set notification icon
     * @param smallIcon
     * @param largeIcon
     */
    public static void setNotificationIcon(int smallIcon, int largeIcon) {
        // Both ids stay 0 until this is called.
        sSmallIcon = smallIcon;
        sDefaultLargeIcon = largeIcon;
    }
    
    public static int getSmallIcon(){
        return sSmallIcon;
    }
    
    public static int getDefaultLargeIcon(){
        return sDefaultLargeIcon;
    }

    /**
     * set the main activity
     * 
     * @param mainActivity
     */
    public static void setMainActivity(Class<?> mainActivity){
        // The activity class stays null until this setter is called.
        sMainActivity = mainActivity;
    }
    
    public static Class<?> getMainActivity(){
        return sMainActivity;
    }
}
