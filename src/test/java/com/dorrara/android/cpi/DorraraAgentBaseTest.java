/*
 * Checks that DorraraAgent starts each tracking library only when its key is set. With the sandbox
 * keys, constructing Dorrara connects Tapjoy, starts one session, and sends one AppsFlyer tracking
 * and one Factory action, while SponsorPay starts only at onResume. onPause posts recorded game
 * actions to user/actionRecord, and onDestroy ends the Tapjoy session. With empty keys none of
 * them start, even when the Application is passed instead of an Activity.
 */
package com.dorrara.android.cpi;

import static org.junit.Assert.*;

import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.dorrara.SdkTestBase;
import com.dorrara.gameball.GameBallController;
import com.dorrara.sdk.Dorrara;
import com.dorrara.sdk.DorraraAgent;
import com.sponsorpay.SponsorPay;
import com.tapjoy.Tapjoy;

import net.metaps.sdk.Factory;

import org.junit.Before;
import org.junit.Test;

import stubserver.StubServer;

public class DorraraAgentBaseTest extends SdkTestBase {
    @Before
    public void resetTrackers() {
        Tapjoy.connected = false;
        Tapjoy.sdkKey = null;
        Tapjoy.sessionsStarted = Tapjoy.sessionsEnded = 0;
        AppsFlyerLib.trackingsSent = Factory.actionsSent = SponsorPay.starts = 0;
    }

    @Test
    public void keysSetStartEveryTracker() {
        Dorrara.setSandBox(true);
        Dorrara d = new Dorrara(activity);
        assertTrue(Tapjoy.connected);
        assertEquals("tj-tenjoke", Tapjoy.sdkKey);
        // Construction alone starts one session; onResume adds the second.
        assertEquals(1, Tapjoy.sessionsStarted);
        assertEquals("af-dev-tenjoke", AppsFlyerLib.appsFlyerKey);
        assertEquals(1, AppsFlyerLib.trackingsSent);
        assertEquals("mp-tenjoke", Factory.lastActionId);
        assertEquals(1, Factory.actionsSent);
        assertEquals(0, SponsorPay.starts);
        DorraraAgent.onResume(activity, d);
        assertEquals(2, Tapjoy.sessionsStarted);
        assertEquals("sp-tenjoke", SponsorPay.appId);
        assertEquals(1, SponsorPay.starts);
        // recordData supplies the user_id sent with recorded actions, and recordAction counts
        // Pause once.
        GameBallController.recordData = new Bundle();
        GameBallController.recordData.putString("user_id", "agent13");
        GameBallController.recordAction("Pause");
        DorraraAgent.onPause(activity);
        // The action record goes out in the background, so the test polls the server for a request
        // that carries this user and {"Pause":1}.
        waitFor(() -> StubServer.received("user/actionRecord").stream()
                .anyMatch(p -> "agent13".equals(p.get("user_id")) && "{\"Pause\":1}".equals(p.get("action_data"))));
        DorraraAgent.onDestroy(activity);
        assertEquals(1, Tapjoy.sessionsEnded);
    }

    @Test
    public void keysUnsetStartNothing() {
        // With an empty second argument, Tapjoy stays unconnected even though the first argument
        // is set.
        DorraraAgent.setTapjoy("tj-tenjoke", "");
        DorraraAgent.setAppsFlyer("");
        DorraraAgent.setSponsorPay("");
        DorraraAgent.setMetaps("");
        // no Activity needed when Metaps and SponsorPay are unset
        DorraraAgent.register(activity.getApplication());
        DorraraAgent.onResume(activity.getApplication(), null);
        DorraraAgent.onPause(activity.getApplication());
        DorraraAgent.onDestroy(activity.getApplication());
        assertFalse(Tapjoy.connected);
        assertNull(Tapjoy.sdkKey);
        assertEquals(0, AppsFlyerLib.trackingsSent + Factory.actionsSent + SponsorPay.starts);
    }
}
