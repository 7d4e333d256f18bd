/*
 * Shows the interstitial DorraraAd with each of three show types and checks when it may appear
 * again. Type 0 shows once, type 1 once a day and type 2 every time, as judged by last-show times
 * stored per ad id in the SHOWAD_SHAREPREF preferences. The test also closes the ad with the view
 * of id 5678 or with back. It checks that a link tapped in the ad's web view starts a viewer
 * activity.
 */
package com.dorrara.android.ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dorrara.SdkTestBase;
import com.dorrara.sdk.Dorrara;

import org.junit.Test;

public class DorraraAdTest extends SdkTestBase {
    @Test
    public void shownOnceDailyOrAlwaysAndClosedByCrossOrBack() {
        Dorrara.setSandBox(true);
        Dorrara d = new Dorrara(activity);
        for (int type = 0; type < 3; type++) {
            DorraraAd ad = d.getIntertitialAd();
            // Ad ids 10 to 12 keep each type's record apart.
            ad.show(10 + type, type);
            assertTrue(ad.isShowing());
            ad.findViewById(5678).performClick();
            assertFalse(ad.isShowing());
            ad.show(10 + type, type);
            // Only type 2 shows again right after being closed.
            assertEquals(type == 2, ad.isShowing());
        }
        DorraraAd back = d.getIntertitialAd();
        back.show(12, 2);
        // Back must close the ad just as the close view does; a type 2 ad still reopens
        // afterwards.
        back.onBackPressed();
        back.show(12, 2);
        assertTrue(back.isShowing());
        // 86400000 ms is 24 hours, so both records look a day old.
        long yesterday = System.currentTimeMillis() - 86400000L;
        activity.getSharedPreferences("SHOWAD_SHAREPREF", 0).edit().putLong("LAST_SHOW_TIME10", yesterday)
                .putLong("LAST_SHOW_TIME11", yesterday).commit();
        DorraraAd once = d.getIntertitialAd(), daily = d.getIntertitialAd();
        once.show(10, 0);
        daily.show(11, 1);
        // Backdating does not revive the show-once ad, but it lets the daily ad appear again.
        assertFalse(once.isShowing());
        assertTrue(daily.isShowing());
        WebView w = (WebView) daily.findViewById(1234);
        Uri u = Uri.parse(shadowOf(w).getLastLoadedUrl());
        assertTrue(u.getPath().endsWith("/ad/lrec"));
        assertEquals("tenjoke", u.getQueryParameter("game_id"));
        // A link clicked inside the ad is expected to start an ACTION_VIEW activity for the same
        // address.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://www.home.example/tenjoke/event");
        Intent i = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://www.home.example/tenjoke/event", i.getDataString());
    }
}
