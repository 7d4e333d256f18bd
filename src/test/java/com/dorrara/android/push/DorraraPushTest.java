/*
 * Tests push registration through DorraraPush. register() enables sandbox, sets the intent service
 * name and sender id, calls DorraraPush.register, and returns the service start it caused, or
 * null. handle() runs that intent through PushIntentService.onHandleIntent on the test thread.
 * last() decodes the newest signed_request the stub server received on a path, using the first app
 * key. The tests cover registering after a login, skipping steps already done, the notification
 * built for a message, feedback, and unregistering.
 */
package com.dorrara.android.push;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dorrara.SdkTestBase;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.R;
import com.dorrara.android.Util;
import com.dorrara.sdk.Dorrara;
import com.lk.sdk.PushIntentService;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubserver.StubServer;

public class DorraraPushTest extends SdkTestBase {
    private String key() {
        // The first comma-separated entry of the dorrara_keys string is passed to register and
        // also used to decode the server's signed requests.
        return activity.getString(R.string.dorrara_keys).split(",")[0];
    }

    /** DorraraPush.register as a game calls it: answers the service start it made, or null. */
    private Intent register() {
        Dorrara.setSandBox(true);
        Dorrara.setAllData(activity);
        DorraraPush.setPushIntentServiceName("com.lk.sdk.PushIntentService");
        DorraraPush.setGCMSenderId("123");
        DorraraPush.register(activity, Dorrara.APP_ID, key());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private static void handle(Intent i) {
        PushIntentService s = Robolectric.buildService(PushIntentService.class, i).create().get();
        // onHandleIntent is protected, so it is invoked by reflection; it then runs synchronously
        // instead of on a worker thread.
        ReflectionHelpers.callInstanceMethod(s, "onHandleIntent", ClassParameter.from(Intent.class, i));
    }

    private Bundle last(String path) {
        List<Map<String, String>> r = StubServer.received(path);
        // Reads the newest request on the path; this throws if none has arrived yet, so callers
        // wait or handle first.
        return Util.decodeSignedRequest(r.get(r.size() - 1).get("signed_request"), key());
    }

    @Test
    public void registerOnNewInstallSavesServerIdAndBindsLoggedInUser() {
        Dorrara.setSandBox(true);
        Dorrara d = new Dorrara(activity);
        Bundle[] user = new Bundle[1];
        d.login(1, new DorraraBase.DialogListener() {
            public void onComplete(Bundle v) { user[0] = v; }
            public void onError(DorraraError e) {}
            public void onCancel() {}
        });
        // The nanoTime suffix gives each run a new login id, so registration starts from a player
        // not yet seen.
        d.handleActivityResult(64206, Activity.RESULT_OK, new Intent().putExtra("id", "fb-push-" + System.nanoTime())
                .putExtra("access_token", "tok"));
        waitFor(() -> user[0] != null);
        Intent i = register();
        // register must start PushIntentService with a REGISTRATION intent; its registration_id
        // extra is what the later checks expect to be saved and sent.
        assertEquals("com.google.android.c2dm.intent.REGISTRATION", i.getAction());
        assertEquals(PushIntentService.class.getName(), i.getComponent().getClassName());
        handle(i);
        assertEquals(i.getStringExtra("registration_id"), DorraraPush.getRegisterId(activity));
        assertEquals(i.getStringExtra("registration_id"), last("push/register").getString("reg_id"));
        assertTrue(DorraraPush.isRegisteredOnServer(activity));
        // Binding must save the push_user_id the server was sent and send the login's sig as the
        // token.
        assertEquals(last("push/bindUser").getString("push_user_id"), DorraraPush.getPushUserId(activity));
        assertEquals(user[0].getString("sig"), last("push/bindUser").getString("token"));
        assertTrue(DorraraPush.isBindUser(activity));
    }

    @Test
    public void registerAgainSkipsWhatIsDone() throws Exception {
        handle(register());
        int n = StubServer.received("push/register").size();
        // Clearing only the server flag leaves the registration id in place, so the next register
        // starts no service but posts push/register again in the background.
        DorraraPush.setRegisteredOnServer(activity, false);
        assertNull(register());
        waitFor(() -> DorraraPush.isRegisteredOnServer(activity));
        assertEquals(n + 1, StubServer.received("push/register").size());
        // With both steps done, register neither starts a service nor sends anything.
        assertNull(register());
        // Waiting for the shared pool to terminate makes any queued upload finish before the count
        // is checked, so a late extra push/register would be caught.
        pool.shutdown();
        assertTrue(pool.awaitTermination(20, TimeUnit.SECONDS));
        assertEquals(n + 1, StubServer.received("push/register").size());
    }

    @Test
    public void messageShowsNotificationOpeningTheGame() {
        // A RECEIVE intent is handled directly; no registration is needed to show a message.
        handle(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Gift ready").putExtra("id", "p7")
                .putExtra("name", "gift"));
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted with id 0; its title is the app label and its text is the
        // message.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals(activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString(),
                shadowOf(n).getContentTitle().toString());
        assertEquals("Gift ready", shadowOf(n).getContentText().toString());
        // The tap intent targets the package's launch activity and carries the message's id and
        // text.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName()).getComponent(),
                open.getComponent());
        assertEquals("p7", open.getStringExtra("id"));
        assertEquals("Gift ready", open.getStringExtra("message"));
    }

    @Test
    public void feedbackSendsPushUserId() {
        handle(register());
        int n = StubServer.received("push/feedback").size();
        DorraraPush.feedback(activity, "p8");
        // feedback posts in the background, so the test waits for the count to grow.
        waitFor(() -> StubServer.received("push/feedback").size() > n);
        assertEquals(DorraraPush.getPushUserId(activity), last("push/feedback").getString("push_user_id"));
        assertEquals("p8", last("push/feedback").getString("push_id"));
    }

    @Test
    public void unRegisterClearsIdAndServerFlag() {
        handle(register());
        DorraraPush.unRegister(activity);
        // unRegister starts another service; only handling that intent clears the id and the
        // server flag.
        handle(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertNull(DorraraPush.getRegisterId(activity));
        assertFalse(DorraraPush.isRegisteredOnServer(activity));
    }
}
