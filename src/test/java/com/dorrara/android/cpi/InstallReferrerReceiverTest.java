/*
 * Sends an INSTALL_REFERRER broadcast and checks that the referrer reaches the server at
 * referral/reward and at referral/install, and reaches the SponsorPay receiver once. A referrer
 * made unique with System.nanoTime lets the test pick out its own requests among all those
 * StubServer has received. The install report must carry the package id, device android and an
 * advertising id.
 */
package com.dorrara.android.cpi;

import static org.junit.Assert.*;

import android.content.Intent;

import com.dorrara.SdkTestBase;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

public class InstallReferrerReceiverTest extends SdkTestBase {
    /**
     * Returns the first request to path whose referrer matches, or null, so waitFor can poll until
     * both requests arrive.
     */
    static Map<String, String> sent(String path, String ref) {
        return StubServer.received(path).stream().filter(q -> ref.equals(q.get("referrer"))).findFirst().orElse(null);
    }

    @Test
    public void installReferrerReportedToServerAndSponsorPay() {
        // Static counter, reset so the assertion counts only this broadcast.
        com.sponsorpay.advertiser.InstallReferrerReceiver.received = 0;
        String ref = "utm_source=t" + System.nanoTime();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", ref));
        waitFor(() -> sent("referral/reward", ref) != null && sent("referral/install", ref) != null);
        Map<String, String> q = sent("referral/install", ref);
        assertEquals("com.dorrara.andr.tenjoke/android", q.get("package_id") + "/" + q.get("device"));
        assertNotNull(q.get("google_ad_id"));
        assertEquals(1, com.sponsorpay.advertiser.InstallReferrerReceiver.received);
        assertEquals(ref, com.sponsorpay.advertiser.InstallReferrerReceiver.lastReferrer);
    }
}
