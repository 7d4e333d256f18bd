/*
 * Checks that Facebook friends are fetched from the server after a login and then served from a
 * cache. A fake activity result logs a player in, logout is confirmed through its alert, and a
 * second player is logged in whose friends JSON names the first player. Three getFacebookFriends
 * calls must give failed before any login and then the same friend twice. The server must receive
 * that friend id in exactly one fbFriendsPlayerId request.
 */
package com.dorrara.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.dorrara.SdkTestBase;
import com.dorrara.sdk.Dorrara;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class FacebookFriendsTest extends SdkTestBase {
    Dorrara d;
    /**
     * Counts listener outcomes, so fbLogin and logout can each wait for one more.
     */
    final List<String> done = new ArrayList<String>();
    final DorraraBase.DialogListener l = new DorraraBase.DialogListener() {
        public void onComplete(Bundle b) { done.add("ok"); }
        public void onError(DorraraError e) { done.add("error"); }
        public void onCancel() { done.add("cancel"); }
    };

    String fbLogin(String id, String friends) {
        int n = done.size();
        d.login(1, l);
        // Feeds the login result as an activity result carrying the token, id, name and an
        // optional friends JSON.
        d.handleActivityResult(64206, Activity.RESULT_OK, new Intent().putExtra("access_token", "t")
                .putExtra("id", id).putExtra("name", "N").putExtra("friends", friends));
        // Waits for any outcome beyond those counted before the call, then returns the player id
        // the SDK holds.
        waitFor(() -> done.size() > n);
        return d.getPlayerId();
    }

    @Test
    public void friendsFromServerThenFromCache() {
        Dorrara.setSandBox(true);
        d = new Dorrara(activity);
        final List<String> got = new ArrayList<String>();
        DorraraBase.FbFriendsListener f = new DorraraBase.FbFriendsListener() {
            public void onCompleted(ArrayList<DorraraBase.FbFriend> fr) { got.add(fr.toString()); }
            public void onFailed() { got.add("failed"); }
        };
        // Called before any login, so it is expected to report failed.
        d.getFacebookFriends(f);
        String ann = fbLogin("fft-ann", null);
        d.logout(l);
        // Logout asks for confirmation; tapping the positive button lets it finish, which brings
        // done to two entries.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> done.size() == 2);
        fbLogin("fft-bob", "[{\"id\":\"fft-ann\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"http://p.example/a.png\"}}}]");
        d.getFacebookFriends(f);
        waitFor(() -> got.size() == 2);
        d.getFacebookFriends(f);
        waitFor(() -> got.size() == 3);
        // A friend is rendered as id,name,picture url, with the Facebook id fft-ann replaced by
        // ann's player id.
        String want = "[" + ann + ",Ann,http://p.example/a.png]";
        assertEquals(Arrays.asList("failed", want, want), got);
        // Exactly one request names fft-ann, which shows that the third call was answered from the
        // cache.
        assertEquals(1, StubServer.received("sdk-v1.1/fbFriendsPlayerId").stream()
                .filter(m -> m.get("friends_id").contains("fft-ann")).count());
    }
}
