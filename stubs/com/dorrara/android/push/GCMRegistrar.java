/*
 * Stand-in for Google Cloud Messaging's client helper GCMRegistrar (gcm.jar), which asks the GCM
 * service for a registration id. There is no GCM service here, so this class plays its part: it
 * makes the registration id itself and hands the answer to the app the way the service does, as
 * an Intent started with context.startService to the app's push intent service, the class named
 * by DorraraPush.getPushIntentServiceName(context) (Intent.setClassName(context, name)).
 *
 * The Intent keys (PushBaseIntentService reads them):
 *   action "com.google.android.c2dm.intent.REGISTRATION"
 *     extra "registration_id" (String)  register: the new registration id
 *     extra "unregistered"    (String)  unregister: the app's package name
 *     extra "error"           (String)  an error id (this stand-in sends none)
 *
 * The registration id is kept in the app's SharedPreferences ("com.google.android.gcm", key
 * "regId"): register reuses a kept id, getRegistrationId answers it ("" when none), unregister
 * clears it.
 */
package com.dorrara.android.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";

    private static final String EXTRA_REGISTRATION_ID = "registration_id";

    private static final String EXTRA_UNREGISTERED = "unregistered";

    private static final String PREFERENCES = "com.google.android.gcm";

    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * Throws UnsupportedOperationException when the device is too old for GCM (before Android 2.2).
     */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
                    + Build.VERSION.SDK_INT + ")");
        }
    }

    /**
     * Throws IllegalStateException when the app's manifest does not declare the permission
     * <package>.permission.C2D_MESSAGE, which GCM messages for the app require.
     */
    public static void checkManifest(Context context) {
        String permissionName = context.getPackageName() + ".permission.C2D_MESSAGE";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.permissions != null) {
                for (PermissionInfo permission : info.permissions) {
                    if (permissionName.equals(permission.name))
                        return;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not get package info of " + context.getPackageName());
        }
        throw new IllegalStateException("Application does not define permission " + permissionName);
    }

    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    /**
     * Registers the app for the given sender ids and starts the push intent service with the
     * registration id. Throws IllegalArgumentException when no sender id is given.
     */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No senderIds");
        }
        String regId = getRegistrationId(context);
        if (regId.length() == 0) {
            regId = "APA91b" + UUID.randomUUID().toString().replace("-", "");
            getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
        }
        Intent intent = newRegistrationIntent(context);
        intent.putExtra(EXTRA_REGISTRATION_ID, regId);
        context.startService(intent);
    }

    /**
     * Forgets the registration id and starts the push intent service with the "unregistered" answer.
     */
    public static void unregister(Context context) {
        getPreferences(context).edit().remove(PROPERTY_REG_ID).commit();
        Intent intent = newRegistrationIntent(context);
        intent.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
        context.startService(intent);
    }

    private static Intent newRegistrationIntent(Context context) {
        Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setClassName(context, DorraraPush.getPushIntentServiceName(context));
        return intent;
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
