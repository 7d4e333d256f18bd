/*
 * Drives DorraraBase.mRating with a count of 2. start() calls it and returns the alert dialog it
 * newly showed, or null if the latest dialog is unchanged. answer() clicks a button and idles the
 * main looper so the work the click posts has run.
 */
package com.dorrara.android.rating;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.dorrara.SdkTestBase;
import com.dorrara.android.DorraraBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class RatingAlertTest extends SdkTestBase {
    private AlertDialog start(DorraraBase sdk) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        sdk.mRating("com.dorrara.andr.tenjoke", 2);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == before ? null : d;
    }

    private void answer(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void asksAtTheCountUntilYes() {
        DorraraBase sdk = new DorraraBase(activity);
        // First call: nothing is shown; second call: the prompt shows.
        assertNull(start(sdk));
        AlertDialog d = start(sdk);
        assertTrue(d.isShowing());
        // A cancel is not an answer, so the very next call asks again.
        d.cancel();
        answer(start(sdk), AlertDialog.BUTTON_NEGATIVE);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After "no", one call passes without a prompt and the following one asks again.
        assertNull(start(sdk));
        // "Yes" opens the store page for the given package; after that the prompt never returns.
        answer(start(sdk), AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dorrara.andr.tenjoke", store.getDataString());
        assertNull(start(sdk));
        assertNull(start(sdk));
    }
}
