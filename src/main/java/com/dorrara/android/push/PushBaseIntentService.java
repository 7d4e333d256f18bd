package com.dorrara.android.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Handles the intents GCM sends to the app: registration results and messages. The app's
 * PushIntentService extends this and shows the messages.
 */
public abstract class PushBaseIntentService extends IntentService {

    private static final String TAG = "PushBaseIntentService";

    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";

    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

    static final String EXTRA_REGISTRATION_ID = "registration_id";

    static final String EXTRA_UNREGISTERED = "unregistered";

    static final String EXTRA_ERROR = "error";

    public PushBaseIntentService() {
        super(TAG);
    }

    /**
     * Called on a worker thread when a push message arrives; the intent holds the message extras.
     */
    protected abstract void onMessage(Context context, Intent intent);

    /**
     * Called on a worker thread when GCM answers a registration with an error.
     */
    protected abstract void onError(Context context, String errorId);

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = this;
        String action = intent.getAction();
        DorraraPush.log(TAG, "handle " + action);
        if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            handleRegistration(context, intent);
        } else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
            onMessage(context, intent);
        }
    }

    private void handleRegistration(Context context, Intent intent) {
        String regId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
        String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
        String error = intent.getStringExtra(EXTRA_ERROR);
        if (regId != null) {
            DorraraPush.setRegisterId(context, regId);
            // Already on a worker thread: register on our server, then bind the logged-in user
            if (ServerUtilities.register(context, regId)) {
                if (DorraraPush.isLogin(context)) {
                    ServerUtilities.bindUser(context, DorraraPush.getAccessToken(context));
                }
            }
        } else if (unregistered != null) {
            DorraraPush.log(TAG, "unregistered " + unregistered);
            DorraraPush.setRegisterId(context, null);
            DorraraPush.setRegisteredOnServer(context, false);
        } else if (error != null) {
            DorraraPush.log(TAG, "registration error " + error);
            onError(context, error);
        }
    }
}
