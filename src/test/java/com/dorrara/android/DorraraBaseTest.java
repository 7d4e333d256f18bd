/*
 * Robolectric tests of DorraraBase, driven through Dorrara against StubServer, whose
 * received(path) lists the parameter maps of requests to that path. The listener rec appends each
 * callback to got in order (a Bundle, "null" for a null Bundle, a DorraraError or "cancel"), and
 * tests wait on got's size. Helpers start the SDK in sandbox mode, log in as a guest, collect a
 * dialog's buttons by text and describe a dialog as its buttons' texts and background resources.
 */
package com.dorrara.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorrara.SdkTestBase;
import com.dorrara.android.ad.DorraraAd;
import com.dorrara.android.login.FacebookConnect;
import com.dorrara.sdk.Dorrara;
import com.facebook.widget.WebDialog;

import java.util.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class DorraraBaseTest extends SdkTestBase {
    final List<Object> got = new ArrayList<>();
    final DorraraBase.DialogListener rec = new DorraraBase.DialogListener() {
        // A null Bundle is stored as the string "null", so a logout result prints as "[null]".
        public void onComplete(Bundle v) { got.add(v == null ? "null" : v); }
        public void onError(DorraraError e) { got.add(e); }
        public void onCancel() { got.add("cancel"); }
    };

    /**
     * setSandBox comes before the constructor, as Dorrara's constructor requires.
     */
    Dorrara start() {
        Dorrara.setSandBox(true);
        return new Dorrara(activity);
    }

    SharedPreferences prefs() {
        return activity.getSharedPreferences(DorraraBase.SHAREDPREF_KEY, 0);
    }

    /**
     * Returns after the first callback; got.get(0) then holds the guest login result.
     */
    Dorrara guest() {
        Dorrara d = start();
        d.login(DorraraBase.GUEST_LOGIN, rec);
        waitFor(() -> !got.isEmpty());
        return d;
    }

    /**
     * The latest AlertDialog shown in the test, which may be an older one; the logout test relies
     * on that with assertSame.
     */
    static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void confirm(AlertDialog a) {
        a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so the work posted by the click handler runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fake Facebook login result: the token is "tok" plus the id, e.g. id "fb-late" gives token
     * "tokfb-late".
     */
    static Intent fbUser(String id) {
        return new Intent().putExtra("access_token", "tok" + id).putExtra("id", id).putExtra("name", "Ann");
    }

    /**
     * Depth-first walk of the view tree keyed by button text; a later button with the same text
     * replaces the earlier one, and a LinkedHashMap keeps view order.
     */
    static Map<String, Button> buttons(View v, Map<String, Button> m) {
        if (v instanceof Button) m.put(((Button) v).getText().toString(), (Button) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) buttons(((ViewGroup) v).getChildAt(i), m);
        return m;
    }

    /**
     * For example, "Guest Login/" followed by the background resource id and a space, once per
     * button, in view order.
     */
    static String state(Dialog d) {
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, Button> e : buttons(d.getWindow().getDecorView(), new LinkedHashMap<>()).entrySet())
            s.append(e.getKey()).append('/').append(shadowOf(e.getValue().getBackground()).getCreatedFromResId()).append(' ');
        return s.toString();
    }

    @Test
    public void initSdkPromptsUpdateShowsPopUpAdStoresAdCodesAndUploadsDeviceData() {
        // The wait below ends once Dorrara.googleVideoAd holds this value, which the test takes as
        // the SDK start having stored the ad codes.
        String video = "ca-app-pub-2000000000000000/2000000002";
        start();
        waitFor(() -> video.equals(Dorrara.googleVideoAd));
        // With the real version code, starting shows no alert.
        assertNull(alert());
        // With versionCode set to 0 the second start shows the update alert, whose confirm opens
        // the store page checked below.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 0;
        start();
        waitFor(() -> video.equals(Dorrara.googleVideoAd));
        assertEquals("ca-app-pub-2000000000000000/2000000001", Dorrara.googleImageAd);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DorraraAd && d.isShowing()));
        confirm(alert());
        assertEquals("https://play.google.com/store/apps/details?id=com.dorrara.andr.tenjoke",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The uuid saved in the default preferences must come back in the device upload, whose
        // app_version_code "0" reflects the patched versionCode.
        String uuid = PreferenceManager.getDefaultSharedPreferences(activity).getString("key_uuid", null);
        waitFor(() -> StubServer.received("devices/upload").stream().anyMatch(q -> uuid.equals(q.get("uuid"))
                && "tenjoke".equals(q.get("game_id")) && "0".equals(q.get("app_version_code")) && "android".equals(q.get("device_platform"))));
    }

    @Test
    public void guestSessionResumesAndTamperedSignatureLogsOut() {
        Dorrara d = guest();
        Bundle v = (Bundle) got.get(0);
        // Guest logins carry user_type "0", and the player id is also saved in the SDK
        // preferences.
        assertEquals("0", v.getString("user_type"));
        assertEquals(v.getString("player_id"), prefs().getString("player_id", null));
        assertTrue(new Dorrara(activity).resumeSessionIfPossible());
        byte[] sig = Base64.decode(prefs().getString("signature", null), 0);
        // Flips one bit of the decoded signature, so the saved session no longer matches it.
        sig[9] ^= 1;
        prefs().edit().putString("signature", Base64.encodeToString(sig, 0)).commit();
        assertFalse(d.resumeSessionIfPossible());
        assertEquals("Error in data, login again", shadowOf(alert()).getMessage());
        confirm(alert());
        // Confirming the error alert clears every SDK preference.
        assertTrue(prefs().getAll().isEmpty());
        assertNull(d.getPlayerId());
    }

    @Test
    public void facebookBindCancelledFailedOrRefusedReachesListenerAndKeepsGuest() {
        Dorrara d = guest();
        String player = prefs().getString("player_id", null);
        got.clear();
        d.login(DorraraBase.FB_BIND, rec);
        // Three failures in a row: a cancelled result gives "cancel", RESULT_FIRST_USER gives a
        // DorraraError, and facebookdata with an empty Bundle fails with "bad login_sig"; the
        // guest's player id survives all three.
        d.handleActivityResult(64206, Activity.RESULT_CANCELED, null);
        d.login(DorraraBase.FB_BIND, rec);
        d.handleActivityResult(64206, Activity.RESULT_FIRST_USER, null);
        d.facebookdata(DorraraBase.FB_BIND, new Bundle(), rec);
        waitFor(() -> got.size() == 3);
        assertEquals("cancel", got.get(0));
        assertTrue(got.get(1) instanceof DorraraError);
        assertEquals("Facebook login failed: bad login_sig", ((DorraraError) got.get(2)).getErrorType());
        assertEquals(player, prefs().getString("player_id", null));
        FacebookConnect fc = new FacebookConnect(activity, d, rec);
        FacebookConnect.fbLogout();
        // After fbLogout, a late successful result from the earlier FacebookConnect adds no
        // callback.
        fc.handleActivityResult(64206, Activity.RESULT_OK, fbUser("fb-late"));
        assertEquals(3, got.size());
    }

    @Test
    public void logoutConfirmedClearsSessionAndDoesNothingWhenLoggedOut() {
        Dorrara d = guest();
        got.clear();
        d.logout(rec);
        AlertDialog a = alert();
        assertEquals("Are you sure to logout?\nAll the data may be earse after logout!", shadowOf(a).getMessage());
        confirm(a);
        // Confirming logout calls onComplete with a null Bundle and clears the preferences;
        // afterwards isGuest is true.
        assertEquals("[null]", got.toString());
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(d.isGuest());
        // With no session, logout shows no new alert and calls no listener method.
        d.logout(rec);
        assertSame(a, alert());
        assertEquals(1, got.size());
    }

    @Test
    public void loginDialogShowsItsThreeStates() {
        Dorrara d = start();
        d.loginDialog(rec, rec);
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertEquals(R.style.LoginDialog, ((ContextThemeWrapper) dlg.getContext()).getThemeResId());
        int fb = R.drawable.com_facebook_button_blue, out = R.drawable.dorrara_logout;
        // Logged out, the dialog has two buttons: Facebook Login and Guest Login.
        assertEquals("Facebook Login/" + fb + " Guest Login/" + R.drawable.dorrara_guest_button + " ", state(dlg));
        buttons(dlg.getWindow().getDecorView(), new HashMap<>()).get("Guest Login").performClick();
        waitFor(() -> !got.isEmpty());
        assertFalse(dlg.isShowing());
        d.loginDialog(rec, rec);
        // The next loginDialog call shows the same dialog instance again, now in its guest state.
        assertTrue(dlg.isShowing());
        assertEquals("Enter Game/" + R.drawable.dorrara_guest_button + " Bind FB/" + fb + " Logout/" + out + " ", state(dlg));
        buttons(dlg.getWindow().getDecorView(), new HashMap<>()).get("Bind FB").performClick();
        assertEquals(64206, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // A unique id per run, so each run binds a new Facebook user; after binding, Bind FB is
        // gone, Enter Game takes the Facebook background and user_type becomes "2".
        d.handleActivityResult(64206, Activity.RESULT_OK, fbUser("fb" + System.nanoTime()));
        waitFor(() -> state(dlg).equals("Enter Game/" + fb + " Logout/" + out + " "));
        assertEquals("2", prefs().getString("user_type", null));
    }

    @Test
    public void recordActionReachesServer() {
        Dorrara d = start();
        // Counting first lets the check look only at the request this test sends, whatever levelUp
        // requests came earlier.
        int n = StubServer.received("playerAction/levelUp").size();
        Bundle p = new Bundle();
        p.putString("level", "3");
        d.recordAction("levelUp", p);
        waitFor(() -> StubServer.received("playerAction/levelUp").size() > n);
        Map<String, String> q = StubServer.received("playerAction/levelUp").get(n);
        assertEquals("tenjoke", q.get("game_id"));
        assertEquals("3", q.get("level"));
    }

    @Test
    public void facebookShareFetchesContentAndPosts() {
        Dorrara d = start();
        // Share type 9 ends at once with a cancel callback.
        d.facebookShare(rec, 9);
        waitFor(() -> !got.isEmpty());
        assertEquals("[cancel]", got.toString());
        got.clear();
        // Type 1 first starts the Facebook login; its result leads to a WebDialog whose Share
        // button sits beside the text at child index 0.
        d.facebookShare(rec, 1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        d.handleActivityResult(64206, Activity.RESULT_OK, fbUser("fb-share"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof WebDialog);
        View share = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("Share");
        String text = ((TextView) ((ViewGroup) share.getParent()).getChildAt(0)).getText().toString();
        assertTrue(text, text.startsWith("Tenjoke: new record\nI beat my record in Tenjoke\nCan you beat it?"));
        share.performClick();
        Bundle v = (Bundle) got.get(0);
        assertEquals("success", v.getString("status"));
        // The post id starts with the Facebook user id given in fbUser ("fb-share").
        assertTrue(v.getString("postId").startsWith("fb-share_"));
    }

    @Test
    public void parseSignedRequestRules() throws Exception {
        Bundle b = new Bundle();
        b.putString("player_id", "7");
        // Round trip with key "k": the parsed Bundle keeps the fields and adds error "false".
        String good = Util.generateSignedRequest(b, "k");
        Bundle r = DorraraBase.parseSignedRequest(good, "k");
        assertEquals("7", r.getString("player_id"));
        assertEquals("false", r.getString("error"));
        // Request built by hand: URL-safe Base64 of the JSON payload, then the HMAC-SHA256 of that
        // encoded text with key "k", joined as signature.payload. The number comes back as "1" and
        // the nested object as its JSON text.
        String payload = java.util.Base64.getUrlEncoder().encodeToString("{\"a\":1,\"o\":{\"x\":\"y\"}}".getBytes("UTF-8"));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("k".getBytes("UTF-8"), "HmacSHA256"));
        r = DorraraBase.parseSignedRequest(java.util.Base64.getUrlEncoder().encodeToString(mac.doFinal(payload.getBytes("UTF-8"))) + "." + payload, "k");
        assertEquals("1/{\"x\":\"y\"}/false", r.getString("a") + "/" + r.getString("o") + "/" + r.getString("error"));
        b.putString("player_id", "8");
        String other = Util.generateSignedRequest(b, "k");
        // Rejected inputs: one request's signature with another's payload, the wrong key, no dot,
        // parts that do not decode, and null; each gives error "true", some error_msg and none of
        // the payload fields.
        for (String bad : new String[] {good.split("\\.")[0] + "." + other.split("\\.")[1], Util.generateSignedRequest(b, "x"), "abc", "a.b", null}) {
            r = DorraraBase.parseSignedRequest(bad, "k");
            assertEquals(bad, "true", r.getString("error"));
            assertNotNull(r.getString("error_msg"));
            assertNull(r.getString("player_id"));
        }
        // Error fields inside a validly signed payload pass through unchanged, giving
        // "true/Banned".
        b.putString("error", "true");
        b.putString("error_msg", "Banned");
        r = DorraraBase.parseSignedRequest(Util.generateSignedRequest(b, "k"), "k");
        assertEquals("true/Banned", r.getString("error") + "/" + r.getString("error_msg"));
    }
}
