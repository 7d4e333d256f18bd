/*
 * Stand-in for Facebook's Session SDK (old Session API): com.facebook.AppEventsLogger, which reports
 * app activation to Facebook's analytics. Here it only logs the event.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "activateApp " + applicationId);
    }

    public static void deactivateApp(Context context, String applicationId) {
        Log.i("AppEventsLogger", "deactivateApp " + applicationId);
    }
}
