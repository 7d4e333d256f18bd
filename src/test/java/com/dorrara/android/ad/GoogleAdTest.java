/*
 * Tests GoogleAd through Dorrara.showAd and registerAdLoadListener, with AsyncTask work run on
 * threads the test owns. loadNow interrupts and joins those threads so pending loads complete,
 * then idles the main looper so their results are delivered. showAd reports notReady until its
 * type has loaded and shows the ad once it has. After that ad is closed the type is not ready
 * again until another load. Listeners registered after loads hear only the replay rules checked
 * here.
 */
package com.dorrara.android.ad;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorrara.SdkTestBase;
import com.dorrara.sdk.Dorrara;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class GoogleAdTest extends SdkTestBase {
    /**
     * Threads started for AsyncTasks, kept so loadNow can interrupt and join them; copy-on-write
     * because the executor may add from any thread that starts a task.
     */
    final List<Thread> tasks = new CopyOnWriteArrayList<>();
    final List<String> got = new ArrayList<>();

    @Before
    public void ownThreads() {
        // Each task gets its own daemon thread, so a task that is still waiting neither blocks the
        // others nor keeps the JVM alive.
        ShadowPausedAsyncTask.overrideExecutor(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            tasks.add(t);
            t.start();
        });
    }

    @After
    public void endWaits() {
        // Ends any wait still running after a test.
        tasks.forEach(Thread::interrupt);
    }

    // initSDK done: its pop-up ad shown and the GoogleAd made from the server's ad codes waiting
    Dorrara dorrara() {
        Dorrara.setSandBox(true);
        Dorrara d = new Dorrara(activity);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DorraraAd);
        return d;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // cut GoogleAd's 30 s waits short: the loads are issued at once
    void loadNow() throws InterruptedException {
        idle();
        for (Thread t : tasks) {
            // Joining after the interrupt makes each load finish its background part before the
            // looper runs its callbacks.
            t.interrupt();
            t.join();
        }
        idle();
    }

    DorraraAdListener.MAdListerer listener(final int type) {
        return new DorraraAdListener.MAdListerer() {
            public void onAdShowed() { got.add(type + "showed"); }
            public void onAdFinished() { got.add(type + "finished"); }
            public void onNotReady() { got.add(type + "notReady"); }
        };
    }

    @Test
    public void showAdBeforeAndAfterLoadAndClose() throws Exception {
        Dorrara d = dorrara();
        for (int t : new int[] { GoogleAd.IMAGE_AD, GoogleAd.VIDEO_AD })
            d.showAd(t, listener(t));
        loadNow();
        for (int t : new int[] { GoogleAd.IMAGE_AD, GoogleAd.VIDEO_AD }) {
            d.showAd(t, listener(t));
            idle();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
            idle();
            // Showing again after closing reports notReady, because the loaded ad has been used.
            d.showAd(t, listener(t));
        }
        loadNow();
        for (int t : new int[] { GoogleAd.IMAGE_AD, GoogleAd.VIDEO_AD })
            d.showAd(t, listener(t));
        idle();
        // Expected order: two notReady before loading; then, per type, showed, finished on dismiss
        // and notReady; after the reload, both types show.
        assertEquals(asList("0notReady", "1notReady", "0showed", "0finished", "0notReady", "1showed", "1finished",
                "1notReady", "0showed", "1showed"), got);
    }

    @Test
    public void registerAdLoadListenerReplaysEarlierLoadsOnce() throws Exception {
        Dorrara d = dorrara();
        loadNow();
        // A listener registered after loads hears each earlier load, image 0 then video 1, at
        // once.
        d.registerAdLoadListener(t -> got.add("first" + t));
        // The second listener gets no replay, so earlier loads are replayed only once.
        d.registerAdLoadListener(t -> got.add("second" + t));
        assertEquals(asList("first0", "first1"), got);
        d.showAd(GoogleAd.IMAGE_AD, listener(GoogleAd.IMAGE_AD));
        idle();
        ShadowDialog.getLatestDialog().dismiss();
        loadNow();
        // The reload after dismissing the image ad reaches the second listener but not the first.
        assertEquals(asList("first0", "first1", "0showed", "0finished", "second0"), got);
    }
}
