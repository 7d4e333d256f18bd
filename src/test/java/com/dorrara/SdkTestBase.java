/*
 * Test base on Robolectric: before each test it sends AsyncTasks to a thread pool of its own,
 * clears SDK statics that would otherwise carry from one test to the next in the same process, and
 * builds a resumed Activity. After the test the pool is stopped. waitFor lets tests wait for
 * background work whose results are posted to the paused main looper.
 */
package com.dorrara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs each test on a fresh game Activity, with the SDK's process-wide statics cleared and the
 * AsyncTasks on a pool of the test's own, stopped after it (GoogleAd's 30 s waits end there).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Created per test and shut down in stopPool; shutdownNow interrupts tasks still running.
     */
    protected ExecutorService pool;
    protected Activity activity;

    @Before
    public void setUpSdk() {
        pool = Executors.newCachedThreadPool();
        // AsyncTask doInBackground runs on this pool, while onPostExecute is posted to the main
        // looper and runs only when a test idles it, which waitFor does.
        ShadowPausedAsyncTask.overrideExecutor(pool);
        ReflectionHelpers.setStaticField(com.dorrara.android.DorraraBase.class, "mgameball", null);
        ReflectionHelpers.setStaticField(com.dorrara.android.payment.chooser.PaymentOption.class, "paymentInfo", null);
        ReflectionHelpers.setStaticField(com.dorrara.android.payment.ui.PaymentUI.class, "paymentInfo", null);
        ReflectionHelpers.setStaticField(com.dorrara.android.push.DorraraPush.class, "sPreferencePush", null);
        ReflectionHelpers.setStaticField(com.dorrara.android.push.DorraraPush.class, "sPreferenceDorrara", null);
        com.dorrara.gameball.GameBallController.actionData = null;
        com.dorrara.gameball.GameBallController.recordData = null;
        com.dorrara.android.language.MText.unsetLocaleStr();
        com.facebook.Session.setActiveSession(null);
        // setup() takes the Activity through create, start and resume.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopPool() {
        pool.shutdownNow();
    }

    /** Idles the main looper until done holds, failing after 30 s. */
    protected static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs posted main-thread work, such as onPostExecute, before the condition is
            // checked, so a result posted by a pool thread becomes visible.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // Gives pool threads time between checks; an interrupt fails the test.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
