/*
 * Tests PluginInterface through the BasePlatformState listener, whose every event is appended to
 * got. Each test starts from init(). login() opens the login dialog and clicks a button found by
 * tag. fb() checks the login activity was started for result, then feeds back a fake result.
 * logout() confirms the alert and waits for the next event. The tests cover guest and fb login,
 * resuming a session, logout, binding fb to a guest, sharing, and invites.
 */
package com.lk.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrara.SdkTestBase;
import com.dorrara.android.DorraraBase;
import com.dorrara.sdk.Dorrara;
import com.facebook.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

public class PluginInterfaceTest extends SdkTestBase {
    /**
     * Every listener event is appended in order as a string: "<player> <token>" for a login, or a
     * fixed word for the others.
     */
    final List<String> got = new ArrayList<String>();
    final PluginInterface pi = PluginInterface.getInstance();

    @Before
    public void init() {
        BasePlatformState.setListener(new BasePlatformState.Listener() {
            public void onLoginFinish(String p, String s) { got.add(p + " " + s); }
            public void onLoginFailed() { got.add("failed"); }
            public void onLogoutFinish() { got.add("logout"); }
            public void onPayFinish(BasePlatformState.PAY_STATUS st) { got.add("pay"); }
            public void onUserCenter() { got.add("center"); }
            public void onLeavePlatform() { got.add("leave"); }
        });
        // The listener is set before init, so events raised during init are recorded too.
        Dorrara.setSandBox(false);
        pi.init(activity);
    }

    /**
     * Searches only dialogs still showing; returns the first view with that tag, or null.
     */
    static View tagged(String tag) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.isShowing() ? d.getWindow().getDecorView().findViewWithTag(tag) : null;
            if (v != null) return v;
        }
        return null;
    }

    void logout() {
        int n = got.size();
        pi.logout("");
        // Logout asks for confirmation; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> got.size() > n);
    }

    void login(String button) {
        pi.login(activity, "");
        tagged(button).performClick();
    }

    void fb(String id, String friends) {
        // Requires that the last action started the login activity with request code 64206, then
        // answers with token "t"+id, name "N"+id, and the given friends JSON.
        ShadowActivity.IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(64206, r.requestCode);
        assertEquals(LoginActivity.class.getName(), r.intent.getComponent().getClassName());
        pi.onActivityResult(64206, Activity.RESULT_OK, new Intent().putExtra("access_token", "t" + id)
                .putExtra("id", id).putExtra("name", "N" + id).putExtra("friends", friends));
    }

    long logs(String regex) {
        // Counts LK_Platform log lines that match the whole regex.
        return ShadowLog.getLogsForTag("LK_Platform").stream().filter(l -> l.msg.matches(regex)).count();
    }

    @Test
    public void initGuestLoginResumeUserCenterDeinit() {
        assertEquals("https://sdk-sandbox.example/", Dorrara.getBaseUrl());
        login("ib_auth_onekey");
        waitFor(() -> got.size() == 1);
        String p = got.get(0);
        // A guest login reports "<digits> <token>".
        assertTrue(p, p.matches("\\d+ \\S+"));
        pi.init(activity);
        // After init again, login reports the saved player at once, and the login dialog with its
        // fb button is not shown.
        pi.login(activity, "");
        assertNull(tagged("ib_auth_fb"));
        pi.userCenter("");
        pi.deinit();
        // userCenter and deinit report center and leave, after the two identical logins.
        assertEquals(Arrays.asList(p, p, "center", "leave"), got);
    }

    @Test
    public void facebookLoginCancelledFailsThenLoginLogoutAndAgainKeepsPlayer() {
        login("ib_auth_fb");
        // A cancelled fb login reports failure.
        pi.onActivityResult(64206, Activity.RESULT_CANCELED, null);
        waitFor(() -> got.size() == 1);
        assertEquals("failed", got.remove(0));
        login("ib_auth_fb");
        fb("pit-fb-1", null);
        waitFor(() -> got.size() == 1);
        assertTrue(got.get(0).matches("\\d+ \\S+"));
        pi.init(activity);
        pi.login(activity, "");
        assertEquals(got.get(0), got.get(1));
        logout();
        assertEquals("logout", got.get(2));
        login("ib_auth_fb");
        fb("pit-fb-1", null);
        waitFor(() -> got.size() == 4);
        // Logging in again with the same fb id yields the same player number.
        assertEquals(got.get(0).split(" ")[0], got.get(3).split(" ")[0]);
    }

    @Test
    public void bindFacebookToGuest() {
        waitFor(() -> ReflectionHelpers.getStaticField(DorraraBase.class, "mgameball") != null);
        login("ib_auth_onekey");
        waitFor(() -> got.size() == 1);
        // The guest's id as the game ball uses it, built from the player number in the login
        // event.
        String gb = "gb" + got.get(0).split(" ")[0], id = "pit-bind-" + System.nanoTime();
        pi.bindFB(null);
        fb(id, null);
        // Binding the new fb id to the guest keeps the guest's id on both sides, and the saved
        // user_type becomes "2".
        waitFor(() -> StubServer.received("user/bindGuest").stream()
                .anyMatch(m -> gb.equals(m.get("guestUserId")) && gb.equals(m.get("bindUserId"))));
        SharedPreferences prefs = activity.getSharedPreferences(DorraraBase.SHAREDPREF_KEY, 0);
        assertEquals("2", prefs.getString("user_type", null));
        assertEquals(gb, "gb" + prefs.getString("player_id", null));
        logout();
        login("ib_auth_onekey");
        waitFor(() -> got.size() == 3);
        // A new guest trying the already bound fb id gets an alert, and user_type is saved as "0".
        pi.bindFB(null);
        fb(id, null);
        waitFor(() -> "Facebook bind other user".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals("0", prefs.getString("user_type", null));
    }

    @Test
    public void shareAndInvite() {
        pi.share("http://x.example/s", "http://x.example/i.png", "Title1", "Sub1", null);
        // Share first requires a login; the friends JSON here also supplies the ids for the invite
        // below.
        fb("pit-share-1", "[{\"id\":\"11\",\"name\":\"Bob\"},{\"id\":\"12\",\"name\":\"Cy\"}]");
        View share = tagged("Share");
        TextView text = (TextView) ((ViewGroup) share.getParent()).getChildAt(0);
        // The share dialog's text is title, subtitle, a blank line, and the link.
        assertEquals("Title1\nSub1\n\nhttp://x.example/s", text.getText().toString());
        share.performClick();
        // Exactly one post is logged, and its id starts with the user id.
        assertEquals(1, logs("postId : pit-share-1_\\d+  ,status : success"));
        pi.share("http://x.example/s", "", "T2", "S2", null);
        tagged("Cancel").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel closes the share dialog once the looper runs, and no second post is logged.
        assertNull(tagged("Cancel"));
        assertEquals(1, logs("postId : .*"));

        pi.inviteFriend("hi");
        tagged("Send").performClick();
        // Send requests the friends from the login, ids 11 and 12.
        assertTrue(ShadowLog.getLogsForTag("requestReturn").stream().anyMatch(l -> l.msg.equals("[11, 12]")));
        pi.inviteFriend("hi");
        tagged("Cancel").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled invite shows the "Request cancelled" toast.
        assertEquals("Request cancelled", ShadowToast.getTextOfLatestToast());
    }
}
