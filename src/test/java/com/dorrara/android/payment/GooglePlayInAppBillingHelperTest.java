/*
 * Exercises GooglePlayInAppBillingHelper in two cases. A purchase started from payStart's chooser
 * and left unpaid must end with the error Purchase not paid. consumeOwnedItems on an empty
 * inventory must neither call the listener nor post a record to the server.
 * IabHelper.payNextPurchase with null leaves the next purchase unpaid.
 */
package com.dorrara.android.payment;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorrara.SdkTestBase;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.payment.util.IabHelper;
import com.dorrara.sdk.Dorrara;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

public class GooglePlayInAppBillingHelperTest extends SdkTestBase {
    /**
     * Listener outcomes in order; errors are stored by their message.
     */
    final List<String> got = new ArrayList<>();
    final DorraraBase.DialogListener listener = new DorraraBase.DialogListener() {
        public void onComplete(Bundle values) { got.add("complete"); }
        public void onError(DorraraError e) { got.add(e.getMessage()); }
        public void onCancel() { got.add("cancel"); }
    };

    Dorrara dorrara() {
        Dorrara.setSandBox(true);
        return new Dorrara(activity);
    }

    // taps a row of the latest chooser
    static void tap(int row) {
        // Takes the chooser's list as the second child of its custom view, so a change to that
        // layout breaks tap.
        ListView rows = (ListView) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(1);
        rows.performItemClick(null, row, row);
    }

    @Test
    public void googlePurchaseFromChooserEndsUnpaid() {
        IabHelper.payNextPurchase(null);
        dorrara().payStart(listener);
        // payStart shows a ProgressDialog first; the chooser is the alert dialog that follows it.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        tap(0); // googlewallet
        tap(0); // its first product
        waitFor(() -> !got.isEmpty());
        assertEquals(asList("Purchase not paid"), got);
    }

    @Test
    public void consumeOwnedItemsOnEmptyInventoryRecordsNothing() throws Exception {
        List<Future<?>> tasks = new CopyOnWriteArrayList<>();
        // AsyncTasks go to the shared pool, and their futures are kept so the test can wait on
        // exactly the tasks it starts.
        ShadowPausedAsyncTask.overrideExecutor(r -> tasks.add(pool.submit(r)));
        Dorrara d = dorrara();
        // Tasks started by constructing Dorrara are skipped by taking the count now.
        int n = tasks.size();
        new GooglePlayInAppBillingHelper(d, "consume13", null, null, listener).consumeOwnedItems();
        for (Future<?> f : tasks.subList(n, tasks.size()))
            f.get();
        // Posted results run only when the main looper is idled, after every background part has
        // finished.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(got.isEmpty());
        assertTrue(StubServer.received("tenjoke/googlewallet/record").stream().noneMatch(p -> "consume13".equals(p.get("snid"))));
    }
}
