/*
 * Handles push messages from the Dorrara push base service and shows each one as a system
 * notification. onMessage reads the message, id and name extras, logs the id and name, and passes
 * the message and id to generateNotification. That method builds a notification which opens the
 * app's launch activity carrying the same id and message. Errors are only logged.
 */
package com.lk.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dorrara.android.push.PushBaseIntentService;

public class PushIntentService extends PushBaseIntentService {
    private static final String TAG = "PushIntentService";

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.v(TAG, "on message");
        Bundle extras = intent.getExtras();
        String message = extras.getString("message");
        String id = extras.getString("id");
        String name = extras.getString("name");
        Log.v(TAG, "id = " + id);
        Log.v(TAG, "name = " + name);

        // Concatenating with an empty string turns a null message into the text "null" instead of
        // passing null along.
        generateNotification(this, message + "", id);
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.v(TAG, "on error");
    }

    private static void generateNotification(Context context, String message,
            String id) {
        // The icon and title come from the application's own info, so no resources need to be
        // named here.
        int icon = context.getApplicationInfo().icon;
        CharSequence tickerText = message;
        String title = context.getApplicationInfo().loadLabel(
                context.getPackageManager()).toString();
        long when = System.currentTimeMillis();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon, tickerText, when);
        // DEFAULT_ALL asks for the default sound, vibration and lights.
        notification.defaults = Notification.DEFAULT_ALL;

        // Open the launch activity when the notification is clicked
        Intent notificationIntent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        notificationIntent.putExtra("id", id);
        notificationIntent.putExtra("message", message);
        // CLEAR_TOP with SINGLE_TOP reuses a launch activity already on top, which then gets the
        // extras through onNewIntent instead of a new instance.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 and FLAG_UPDATE_CURRENT, one PendingIntent is reused and its extras
        // are replaced by the newest message.
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(context, title, message, intent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Fixed id 0 means each new push replaces the previous notification rather than adding
        // another.
        notificationManager.notify(0, notification);
    }
}
