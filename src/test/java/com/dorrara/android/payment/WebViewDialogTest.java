/*
 * Tests WebViewDialog, the dialog that shows payment and code-redeem pages from the sandbox
 * payment site served by StubServer. open starts a payment or a redeem and keeps the dialog and
 * its WebView. payLink fetches the loaded page directly and extracts its payment/complete link,
 * which the test hands to the WebViewClient as if it had been tapped. Completion reports a status
 * and a transactionId, plus a payment_sig decodable with SECRET only when
 * StubServer.payNextWebTransaction has marked the transaction paid. Back and the close button
 * cancel. The JavaScript getTransactionInfo path verifies a paid transaction and lists it as
 * unfinished, and verifyTransaction then transfers it.
 */
package com.dorrara.android.payment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dorrara.SdkTestBase;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.Util;
import com.dorrara.android.tool.CloseButton;
import com.dorrara.sdk.Dorrara;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import stubserver.StubServer;

import static com.dorrara.android.payment.chooser.PaymentOptionTest.find;

public class WebViewDialogTest extends SdkTestBase {
    /**
     * SECRET is the key the test uses to decode payment_sig with Util.decodeSignedRequest.
     */
    static final String BASE = "https://payment-test.paysite.example/", SECRET = "tenjoke-secret-key-91c2";
    final List<Bundle> done = new ArrayList<>();
    int cancels;
    Dorrara d;
    Dialog dlg;
    WebView w;

    void open(String snid, boolean redeem) {
        Dorrara.setSandBox(true);
        // One Dorrara is created per test and reused by later open calls.
        if (d == null) d = new Dorrara(activity);
        DorraraBase.DialogListener l = new DorraraBase.DialogListener() {
            public void onComplete(Bundle v) { done.add(v); }
            public void onError(DorraraError e) {}
            public void onCancel() { cancels++; }
        };
        // Both calls are expected to show their dialog at once, so the latest dialog and its
        // WebView belong to this call.
        if (redeem) d.redeemCode(snid, l);
        else d.payment(snid, "paypal", "tenjoke.coins.100", "s1", "c1", l);
        dlg = ShadowDialog.getLatestDialog();
        w = find(dlg.getWindow().getDecorView(), WebView.class);
    }

    public static String fetch(String u) throws Exception {
        try (Scanner s = new Scanner(new URL(u).openStream(), "UTF-8")) {
            // The \A delimiter matches only the start of input, so next returns the whole body.
            return s.useDelimiter("\\A").next();
        }
    }

    public static String first(String re, String text) {
        Matcher m = Pattern.compile(re).matcher(text);
        // Fails with the pattern as the message when nothing matches; otherwise returns the first
        // capture group.
        assertTrue(re, m.find());
        return m.group(1);
    }

    /** The pay link of the page the dialog shows (the page is fetched as the web view would). */
    public static String payLink(WebView w) throws Exception {
        // Entities in the href are decoded so that the link's query parameters parse; for example,
        // a&amp;b=1 becomes a&b=1.
        return first("href=\"([^\"]*payment/complete[^\"]*)\"", fetch(shadowOf(w).getLastLoadedUrl())).replace("&amp;", "&");
    }

    @Test
    public void completionUrlAnswersItsParametersAndOnlyAPaidOneASig() throws Exception {
        // Round 0 is an unpaid transaction and round 1 a paid one; done.get(paid) holds that
        // round's result.
        for (int paid = 0; paid < 2; paid++) {
            if (paid == 1) StubServer.payNextWebTransaction();
            open("web-1", false);
            // The query is cleared so that only the page address is compared.
            assertEquals(BASE + "tenjoke/paypal/index", Uri.parse(shadowOf(w).getLastLoadedUrl()).buildUpon().clearQuery().toString());
            String complete = payLink(w);
            // The client must take over the completion link rather than load it, and must close
            // the dialog.
            assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, complete));
            assertEquals(paid == 1 ? "success" : "failed", done.get(paid).getString("status"));
            assertEquals(Uri.parse(complete).getQueryParameter("transactionId"), done.get(paid).getString("transactionId"));
            // Completion through the page link reports CallBackType_Normal.
            assertEquals(Payment.CallBackType_Normal, done.get(paid).getString("callback_type"));
            assertFalse(dlg.isShowing());
        }
        // An unpaid transaction has no signature; the paid one decodes with SECRET to error false
        // and the same transactionId.
        assertNull(done.get(0).getString("payment_sig"));
        Bundle sig = Util.decodeSignedRequest(done.get(1).getString("payment_sig"), SECRET);
        assertEquals("false", sig.getString("error"));
        assertEquals(done.get(1).getString("transactionId"), sig.getString("transactionId"));
        open("web-1", true);
        String url = shadowOf(w).getLastLoadedUrl();
        assertEquals(BASE + "payment/entercode", Uri.parse(url).buildUpon().clearQuery().toString());
        // The entercode page is pre-filled with the snid.
        assertTrue(fetch(url).contains("value=\"web-1\""));
        // In redeem mode, the code parameter of the completion link is reported back.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, BASE + "payment/complete?code=GIFT7&snid=web-1");
        assertEquals("GIFT7", done.get(2).getString("code"));
    }

    @Test
    public void backOrCloseCancels() {
        open("web-2", false);
        // Releasing the back key cancels.
        dlg.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, cancels);
        open("web-2", false);
        CloseButton x = find(dlg.getWindow().getDecorView(), CloseButton.class);
        // The close button stays hidden until the page finishes loading.
        assertEquals(View.INVISIBLE, x.getVisibility());
        shadowOf(w).getWebViewClient().onPageFinished(w, shadowOf(w).getLastLoadedUrl());
        assertEquals(View.VISIBLE, x.getVisibility());
        x.performClick();
        assertEquals(2, cancels);
        assertFalse(dlg.isShowing());
    }

    @Test
    public void transactionInfoFromPaymentPageOnlyWhenPaidThenVerifyTransfers() throws Exception {
        // Page that lists snid web-3's unfinished transactions; it is fetched to see whether a
        // transaction is there.
        String unfinished = BASE + "tenjoke/payment/unfinishTransaction?snid=web-3";
        open("web-3", false);
        // The payment page prints its transaction id in the p element with id tx.
        String url = shadowOf(w).getLastLoadedUrl(), unpaid = first("<p id=\"tx\">([^<]+)<", fetch(url));
        WebViewDialog.JavaScriptInterface js = (WebViewDialog.JavaScriptInterface) shadowOf(w).getJavascriptInterface("Android");
        // The three getTransactionInfo calls below add two payment/verify requests in all.
        int sent = StubServer.received("payment/verify").size();
        shadowOf(w).getWebViewClient().onPageStarted(w, url, null);
        AtomicInteger ran = new AtomicInteger();
        // The wrapper counts finished runs so the test knows when the unpaid check's background
        // work is done; the plain pool is restored right after.
        ShadowPausedAsyncTask.overrideExecutor(r -> pool.execute(() -> { r.run(); ran.incrementAndGet(); }));
        js.getTransactionInfo(unpaid);
        ShadowPausedAsyncTask.overrideExecutor(pool);
        waitFor(() -> ran.get() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // An unpaid transaction reports nothing, keeps the dialog open and is not listed as
        // unfinished.
        assertTrue(done.isEmpty());
        assertTrue(dlg.isShowing());
        assertFalse(fetch(unfinished).contains(unpaid));
        StubServer.payNextWebTransaction();
        open("web-3", false);
        url = shadowOf(w).getLastLoadedUrl();
        String tx = first("<p id=\"tx\">([^<]+)<", fetch(url));
        js = (WebViewDialog.JavaScriptInterface) shadowOf(w).getJavascriptInterface("Android");
        // A page from another site has started when this call arrives.
        shadowOf(w).getWebViewClient().onPageStarted(w, "http://www.home.example/tenjoke", null);
        js.getTransactionInfo(tx);
        shadowOf(w).getWebViewClient().onPageStarted(w, url, null);
        shadowOf(w).getWebViewClient().onPageFinished(w, url);
        js.getTransactionInfo(tx);
        waitFor(() -> !done.isEmpty());
        assertEquals(sent + 2, StubServer.received("payment/verify").size());
        String sig = done.get(0).getString("payment_sig");
        // This path reports CallBackType_Checking rather than Normal, and its signature carries
        // the transaction id.
        assertEquals(Payment.CallBackType_Checking, done.get(0).getString("callback_type"));
        assertEquals(tx, Util.decodeSignedRequest(sig, SECRET).getString("transactionId"));
        assertFalse(dlg.isShowing());
        // A verified paid transaction stays listed as unfinished until verifyTransaction transfers
        // it.
        assertTrue(fetch(unfinished).contains(tx));
        d.verifyTransaction("web-3", sig);
        waitFor(() -> StubServer.received("payment/verify").size() == sent + 3);
        // The third verify request, sent by verifyTransaction, carries transfer=1.
        assertEquals("1", StubServer.received("payment/verify").get(sent + 2).get("transfer"));
        // fetch can throw while polling; a throw counts as not yet.
        waitFor(() -> { try { return !fetch(unfinished).contains(tx); } catch (Exception e) { return false; } });
    }
}
