/*
 * Drives the payment dialog from open to purchase. PaymentUI is shown with a listener that records
 * each outcome, the test waits for the PaymentUIDialog, and it reads the dialog's private list
 * views by reflection. A click on the empty right-hand row must not complete anything. After
 * IabHelper.payNextPurchase, the 550-coin purchase completes, and its signed result is matched
 * against the prePayment and playerAction/paid requests the stub server received. Last, choosing
 * the second channel loads the SMS payment page in a WebView.
 */
package com.dorrara.android.payment.ui;

import static com.dorrara.android.payment.WebViewDialogTest.fetch;
import static com.dorrara.android.payment.chooser.PaymentOptionTest.find;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrara.SdkTestBase;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.Util;
import com.dorrara.android.payment.util.IabHelper;
import com.dorrara.sdk.Dorrara;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

public class PaymentUITest extends SdkTestBase {
    /**
     * Builds row i anew from the list's adapter and reads the text of the TextView that has view
     * id id in that row.
     */
    static String text(ListView l, int i, int id) {
        return ((TextView) l.getAdapter().getView(i, null, l).findViewById(id)).getText().toString();
    }

    @Test
    public void twoProductColumnsAndPurchase() throws Exception {
        Dorrara.setSandBox(true);
        Dorrara d = new Dorrara(activity);
        // A fresh RSA pair each run. The public half, Base64 with NO_WRAP, is given to the SDK,
        // and the private half later signs the paid purchase, so the signature check passes only
        // because both halves come from this one pair.
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair kp = g.generateKeyPair();
        d.setBase64PublicKey(Base64.encodeToString(kp.getPublic().getEncoded(), Base64.NO_WRAP));
        List<String> got = new ArrayList<>();
        // Each callback appends one entry, so got.size() counts outcomes; a completion stores only
        // its payment_sig string.
        new PaymentUI(activity, d, "ui-1", new DorraraBase.DialogListener() {
            public void onComplete(Bundle v) { got.add(v.getString("payment_sig")); }
            public void onError(DorraraError e) { got.add("error"); }
            public void onCancel() { got.add("cancel"); }
        }, new Rect(0, 0, 800, 480)).showDialog();
        // A one-element array, so the lambda below can assign to it.
        PaymentUIDialog[] dlg = {null};
        waitFor(() -> {
            for (Dialog x : ShadowDialog.getShownDialogs()) if (x instanceof PaymentUIDialog) dlg[0] = (PaymentUIDialog) x;
            return dlg[0] != null;
        });
        // These reflection names must match the dialog's private field names exactly, or getField
        // fails.
        ListView ch = ReflectionHelpers.getField(dlg[0], "channelListView");
        ListView left = ReflectionHelpers.getField(dlg[0], "lproListView"), right = ReflectionHelpers.getField(dlg[0], "rproListView");
        assertEquals(5, ch.getAdapter().getCount());
        assertEquals(2, left.getAdapter().getCount());
        assertEquals(2, right.getAdapter().getCount());
        assertEquals("100coins", text(left, 0, 3));
        assertEquals("VIP, 30 days", text(left, 1, 4));
        assertEquals("550 Coins", text(right, 0, 4));
        // The second right-hand row is built with no child views; the click on it below must start
        // no paid purchase.
        assertEquals(0, ((ViewGroup) right.getAdapter().getView(1, null, right)).getChildCount());
        // A baseline count, because the stub server keeps requests from earlier tests; only the
        // increase is checked.
        int orders = StubServer.received("tenjoke/googlewallet/prePayment").size();
        right.performItemClick(null, 1, 1);
        // payNextPurchase pays only the next purchase flow, so it must come after the empty-row
        // click and before the click on the 550-coin row.
        IabHelper.payNextPurchase(kp.getPrivate());
        right.performItemClick(null, 0, 0);
        waitFor(() -> !got.isEmpty());
        // Decodes the signed string with this key string; the error field "false", the product and
        // the snid passed to PaymentUI must all come back.
        Bundle sig = Util.decodeSignedRequest(got.get(0), "tenjoke-secret-key-91c2");
        assertEquals("false", sig.getString("error"));
        assertEquals("tenjoke.coins.550", sig.getString("productId"));
        assertEquals("ui-1", sig.getString("snid"));
        waitFor(() -> !StubServer.received("playerAction/paid").isEmpty());
        List<Map<String, String>> paid = StubServer.received("playerAction/paid");
        // The newest paid report must carry the same signed string the listener received.
        assertEquals(got.get(0), paid.get(paid.size() - 1).get("data_sign"));
        // Exactly one new prePayment and exactly one listener outcome, so the empty-row click
        // produced neither.
        assertEquals(orders + 1, StubServer.received("tenjoke/googlewallet/prePayment").size());
        assertEquals(1, got.size());
        ch.performItemClick(null, 1, 1);
        // The channel click shows a new dialog, and its WebView's last loaded URL is the SMS page.
        String sms = shadowOf(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
        assertTrue(sms, sms.startsWith("https://payment-test.paysite.example/tenjoke/sms/index?"));
        assertTrue(fetch(sms).contains("<h1>sms</h1>"));
    }
}
