/*
 * Tests the payment chooser: which channels payStart lists and what each row opens. Helpers find a
 * view of a given class under a view, wait for a showing dialog that holds a list, and read the
 * text view with id 2 of a row. The tests cover the fourth row opening the web payment page with
 * snid, serv and customId, and ChannelListButton opening the help site. They cover the
 * PluginInterface pay flow, whose platform listener gets FAILED or SUCCESS depending on whether
 * the purchase was paid. They also check that an SMS item starts the messaging app, while a failed
 * order reports an error and shows a toast.
 */
package com.dorrara.android.payment.chooser;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrara.SdkTestBase;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.language.MText;
import com.dorrara.android.payment.SMSInAppBillingHelper;
import com.dorrara.android.payment.WebViewDialogTest;
import com.dorrara.android.payment.util.IabHelper;
import com.dorrara.sdk.Dorrara;
import com.lk.sdk.BasePlatformState;
import com.lk.sdk.PlatformState;
import com.lk.sdk.PluginInterface;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

public class PaymentOptionTest extends SdkTestBase {
    final List<String> got = new ArrayList<>();
    final DorraraBase.DialogListener rec = new DorraraBase.DialogListener() {
        public void onComplete(Bundle v) { got.add("complete"); }
        public void onError(DorraraError e) { got.add("error"); }
        public void onCancel() { got.add("cancel"); }
    };

    /**
     * Depth-first search that checks v itself first; returns the first match in child order, or
     * null.
     */
    public static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) return c.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) return t;
        }
        return null;
    }

    /** The list of the chooser that is showing. */
    static ListView chooser() {
        // A one-element array lets the lambda hand the found list out.
        ListView[] l = {null};
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && (l[0] = find(d.getWindow().getDecorView(), ListView.class)) != null) return true;
            return false;
        });
        return l[0];
    }

    static String row(ListView l, int i) {
        // Builds the row view from the adapter and reads its view with id 2; the view with id 1
        // holds the icon.
        return ((TextView) l.getAdapter().getView(i, null, l).findViewById(2)).getText().toString();
    }

    @Test
    public void payStartListsChannelsAndWebOrServiceRowOpensItsPage() {
        Dorrara.setSandBox(true);
        Dorrara d = new Dorrara(activity);
        // Logging in first gives the player id that the chooser and the payment page use.
        d.login(2, rec);
        waitFor(() -> !got.isEmpty());
        d.payStart(rec, "s1", "c1");
        ListView l = chooser();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            names.add(row(l, i));
            assertNotNull(((ImageView) l.getAdapter().getView(i, null, l).findViewById(1)).getDrawable());
        }
        // Row names are compared through MText, so the check holds in any locale.
        assertEquals(Arrays.asList(MText.getText("Google Wallet"), MText.getText("sms"), MText.getText("MyCard PrePaid Card"),
                MText.getText("Paypal"), MText.getText("Check unfinish transaction")), names);
        // Row 3 is the web channel; its page must receive the player id as snid, along with the
        // serv and customId passed to payStart.
        l.performItemClick(null, 3, 3);
        Uri u = Uri.parse(shadowOf(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        assertEquals("https://payment-test.paysite.example/tenjoke/paypal/index", u.buildUpon().clearQuery().toString());
        assertEquals(Arrays.asList(d.getPlayerId(), "s1", "c1"),
                Arrays.asList(u.getQueryParameter("snid"), u.getQueryParameter("serv"), u.getQueryParameter("customId")));
        // Calling back a ChannelListButton for channel cs opens the help site's service page in a
        // WebView.
        new ChannelListButton(activity, d, "cs", d.getPlayerId(), null, true, "s1", "c1", null, null, null, null, rec).callback();
        u = Uri.parse(shadowOf(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        assertEquals("http://mobile.helpsite.example/site/service", u.buildUpon().clearQuery().toString());
    }

    @Test
    public void pluginPayByGoogleWalletOrWebSucceedsOnlyPaid() throws Exception {
        List<Object> st = new ArrayList<>();
        // The platform listener records login and each pay status in order.
        BasePlatformState.setListener(new BasePlatformState.Listener() {
            public void onLoginFinish(String p, String s) { st.add("login"); }
            public void onLoginFailed() {}
            public void onLogoutFinish() {}
            public void onPayFinish(BasePlatformState.PAY_STATUS s) { st.add(s); }
            public void onUserCenter() {}
            public void onLeavePlatform() {}
        });
        PluginInterface p = PluginInterface.getInstance();
        p.init(activity);
        p.login(activity, "");
        // The view tagged ib_auth_onekey completes the login dialog.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag("ib_auth_onekey").performClick();
        waitFor(() -> !st.isEmpty());
        // A fresh RSA key pair: the public half is given to Dorrara, and the private half goes to
        // IabHelper.payNextPurchase for the paid round.
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        // The Dorrara instance the plugin keeps in its private mDorrara field.
        Dorrara d = ReflectionHelpers.getField(PlatformState.getInstance(), "mDorrara");
        d.setBase64PublicKey(Base64.encodeToString(kp.getPublic().getEncoded(), Base64.NO_WRAP));
        for (int paid = 0; paid < 2; paid++) {
            if (paid == 1) IabHelper.payNextPurchase(kp.getPrivate());
            p.pay("o1", "100", "info", "Coins", "desc", "tenjoke.coins.550", "1", "", "");
            // Row 0 opens the item list, where row 1 is the 550 Coins product named by the pay
            // call.
            chooser().performItemClick(null, 0, 0);
            ListView items = chooser();
            assertEquals("550 Coins", row(items, 1));
            items.performItemClick(null, 1, 1);
            // One login entry plus one status per round, so round paid waits for paid + 2 entries.
            int n = paid + 2;
            waitFor(() -> st.size() == n);
        }
        for (int paid = 0; paid < 2; paid++) {
            if (paid == 1) StubServer.payNextWebTransaction();
            p.pay("o1", "100", "info", "Coins", "desc", "tenjoke.coins.550", "1", "", "");
            // Row 3 is the web channel; tapping its page's pay link completes it.
            chooser().performItemClick(null, 3, 3);
            WebView w = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
            shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, WebViewDialogTest.payLink(w));
        }
        // The Google rounds give FAILED unpaid and SUCCESS paid; the two web rounds add a single
        // SUCCESS between them.
        assertEquals(Arrays.asList("login", BasePlatformState.PAY_STATUS.FAILED, BasePlatformState.PAY_STATUS.SUCCESS,
                BasePlatformState.PAY_STATUS.SUCCESS), st);
        List<java.util.Map<String, String>> rec = StubServer.received("tenjoke/googlewallet/record");
        // The last Google record posted to the server carries the logged-in player's id.
        assertEquals(d.getPlayerId(), rec.get(rec.size() - 1).get("snid"));
    }

    @Test
    public void smsOrderOpensMessagingAppAndFailedOrderErrs() {
        Dorrara.setSandBox(true);
        Dorrara d = new Dorrara(activity);
        d.payStart(rec);
        // Row 1 is the SMS channel; row 1 of its item list is 120 Coins by SMS.
        chooser().performItemClick(null, 1, 1);
        ListView l = chooser();
        assertEquals("120 Coins by SMS", row(l, 1));
        l.performItemClick(null, 1, 1);
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        IntentForResult r = shadowOf(activity).getNextStartedActivityForResult();
        // The messaging app is started for a result with request code 10067, addressed to 55123,
        // with a body that starts with the item id.
        assertEquals(10067, r.requestCode);
        assertEquals(Intent.ACTION_SENDTO, r.intent.getAction());
        assertEquals("smsto:55123", r.intent.getDataString());
        assertTrue(r.intent.getStringExtra("sms_body").startsWith("tenjoke.sms.120 "));
        // An order for tenjoke.none fails: the listener gets error and a toast is shown.
        new SMSInAppBillingHelper(d, "u1", null, null, rec).startFlow("tenjoke.none", null, null, null);
        waitFor(() -> !got.isEmpty());
        assertEquals(Arrays.asList("error"), got);
        assertTrue(ShadowToast.showedToast(MText.getText("Transaction order generates failed. Pleasing try again later")));
    }
}
