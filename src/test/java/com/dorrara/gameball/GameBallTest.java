/*
 * Tests the floating game ball shown after a guest login. showBall() logs in through Dorrara,
 * optionally adding a configured button, and waits until the ball view is shown. field() reaches
 * the ball's private views through the static mgameball controller. tap() sends a down and an up
 * touch at one point to a ball button, where id 0 means the home button. The tests cover
 * placement, the menu, dragging, each menu button, action upload on pause, and binding a guest.
 */
package com.dorrara.gameball;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrara.SdkTestBase;
import com.dorrara.android.DorraraBase;
import com.dorrara.android.DorraraError;
import com.dorrara.android.R;
import com.dorrara.android.Util;
import com.dorrara.gameball.task.RewardActivity;
import com.dorrara.gameball.task.WebViewServiceActivity;
import com.dorrara.sdk.Dorrara;
import com.dorrara.sdk.DorraraAgent;
import com.tapjoy.Tapjoy;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

public class GameBallTest extends SdkTestBase {
    private Dorrara d;
    private View ball;

    /**
     * A listener that stores completed values in out[0] and ignores errors and cancels.
     */
    private DorraraBase.DialogListener into(final Bundle[] out) {
        return new DorraraBase.DialogListener() {
            public void onComplete(Bundle v) { out[0] = v; }
            public void onError(DorraraError e) {}
            public void onCancel() {}
        };
    }

    /**
     * Returns null until the static controller exists, so waitFor can poll this before the ball
     * has been created.
     */
    private <T> T field(String name) {
        Object c = ReflectionHelpers.getStaticField(DorraraBase.class, "mgameball");
        return c == null ? null : ReflectionHelpers.getField(ReflectionHelpers.getField(c, "gbview"), name);
    }

    /** initSDK and a guest login through Dorrara; answers the login's values once the ball shows. */
    private Bundle showBall(Integer id, Integer img) {
        Dorrara.setSandBox(true);
        d = new Dorrara(activity);
        if (id != null) {
            // Adds one configured button, with view id id and drawable img, to the ball's menu.
            d.setgameballConfig("gb-tenjoke", new ArrayList<>(List.of(id)), new ArrayList<>(List.of(img)), true);
        }
        Bundle[] user = new Bundle[1];
        d.login(2, into(user));
        waitFor(() -> user[0] != null && field("gameballview") != null && this.<View>field("gameballview").isShown());
        ball = field("gameballview");
        return user[0];
    }

    private static void touch(View v, int action, float x, float y) {
        // Arguments are downTime 0, eventTime 0, the action, x, y and metaState 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void tap(int id) {
        View v = id == 0 ? field("homeButton") : ball.findViewById(id);
        touch(v, MotionEvent.ACTION_DOWN, 5, 5);
        touch(v, MotionEvent.ACTION_UP, 5, 5);
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void ballShowsForLoggedInPlayerAtRightEdge() {
        showBall(null, null);
        assertTrue(ball.isAttachedToWindow());
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) ball.getLayoutParams();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        // The ball sits at x = screen width - 25, halfway down the screen.
        assertEquals(w - 25, p.x);
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels / 2, p.y);
    }

    @Test
    public void noBallWhenGameDisablesIt() {
        Dorrara.setSandBox(true);
        d = new Dorrara(activity);
        d.setgameballConfig("gb-tenjoke", null, null, false);
        Bundle[] user = new Bundle[1];
        d.login(2, into(user));
        // Waits for the login and for googleImageAd to end as the test expects, then requires that
        // no controller was ever made.
        waitFor(() -> user[0] != null && Dorrara.googleImageAd.endsWith("/2000000001"));
        assertNull(ReflectionHelpers.getStaticField(DorraraBase.class, "mgameball"));
    }

    @Test
    public void menuOpensAndClosesFromBall() {
        showBall(null, null);
        View buttons = field("buttonsview");
        ImageButton home = field("homeButton");
        // Each home tap toggles the menu; the home drawable switches between the back icon and the
        // ball icon to match.
        tap(0);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertEquals(R.drawable.gameballback, shadowOf(home.getDrawable()).getCreatedFromResId());
        tap(0);
        assertEquals(View.GONE, buttons.getVisibility());
        assertEquals(R.drawable.gameballicon, shadowOf(home.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void dragMovesBallThenItReturnsToEdge() {
        showBall(null, null);
        View home = field("homeButton");
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) ball.getLayoutParams();
        int w = activity.getResources().getDisplayMetrics().widthPixels, y = p.y;
        // A drag from (200,200) to (100,250) moves the window by the same delta: x from w-25 to
        // w-125, and y up by 50.
        touch(home, MotionEvent.ACTION_DOWN, 200, 200);
        touch(home, MotionEvent.ACTION_MOVE, 100, 250);
        assertEquals(w - 125, p.x);
        assertEquals(y + 50, p.y);
        // Releasing after a drag leaves the menu hidden.
        touch(home, MotionEvent.ACTION_UP, 100, 250);
        assertEquals(View.GONE, this.<View>field("buttonsview").getVisibility());
        // After one second on the main looper, x has snapped to w - dip2px(50) while y keeps the
        // dragged value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(w - Util.dip2px(activity, 50), p.x);
        assertEquals(y + 50, p.y);
    }

    @Test
    public void homePageButtonOpensHomeLink() {
        showBall(null, null);
        tap(10);
        Intent i = started();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("http://www.home.example/tenjoke", i.getDataString());
    }

    @Test
    public void supportPageButtonStartsWebViewWithPlayer() {
        // The configured button 20 sends the player's gameball_id and the service URL; the web
        // activity then loads that URL with player_id appended.
        String gb = showBall(20, R.drawable.gameballservice).getString("gameball_id");
        tap(20);
        Intent i = started();
        String url = "http://mobile.helpsite.example/site/service";
        assertEquals(gb, i.getStringExtra("playerId"));
        assertEquals(url, i.getStringExtra("csUrl"));
        Activity a = Robolectric.buildActivity(WebViewServiceActivity.class, i).setup().get();
        WebView web = a.findViewById(R.id.webview_service);
        assertEquals(url + "?player_id=" + gb, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void offerWallButtonConnectsTapjoyForGameBallUser() {
        String gb = showBall(null, null).getString("gameball_id");
        // These are static fields on the Tapjoy class and persist between tests, so they are reset
        // before the tap.
        Tapjoy.connected = false;
        Tapjoy.offersShown = 0;
        Tapjoy.userId = null;
        tap(30);
        assertTrue(Tapjoy.connected);
        assertEquals(gb, Tapjoy.userId);
        assertEquals(1, Tapjoy.offersShown);
        // A second tap shows offers again, so offersShown counts 2.
        tap(30);
        assertEquals(2, Tapjoy.offersShown);
    }

    @Test
    public void giftButtonListsRewardsAndClaimsOne() {
        Bundle u = showBall(null, null);
        tap(40);
        Intent i = started();
        assertEquals(RewardActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(u.getString("gameball_sign"), i.getStringExtra("userSign"));
        ListView list = Robolectric.buildActivity(RewardActivity.class, i).setup().get().findViewById(R.id.reward_list);
        // Rewards load in the background; the list is expected to reach 3 rows.
        waitFor(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("100 gold coins", ((TextView) row.findViewById(R.id.text_description)).getText().toString());
        // The first claim succeeds; claiming the same row again reports it as already claimed.
        row.findViewById(R.id.btn_get).performClick();
        waitFor(() -> "You got: 100 gold coins".equals(ShadowToast.getTextOfLatestToast()));
        row.findViewById(R.id.btn_get).performClick();
        waitFor(() -> "Reward already claimed: 100 gold coins".equals(ShadowToast.getTextOfLatestToast()));
        GameBallController c = ReflectionHelpers.getStaticField(DorraraBase.class, "mgameball");
        // With no player set, the gift button starts no activity.
        c.setGbuser(null);
        c.onGameBallButtonClick(GameBallSrc.GIFT_GET);
        assertNull(started());
    }

    @Test
    public void emailButtonGoesToListenerChooser() {
        showBall(null, null);
        tap(21);
        Intent c = started();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        // The chooser wraps an ACTION_SEND intent addressed to the support address.
        Intent mail = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@tenjoke.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void onPauseUploadsCountedActionsOnce() {
        TimeZone zone = TimeZone.getDefault();
        // Sets the offset so that the local hour is 15. For example, at 09 UTC hour is 6, and
        // GMT+6 gives 15. This lets the hour in the time field be checked as later than 12.
        int hour = 15 - (int) (System.currentTimeMillis() / 3600000 % 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", hour)));
        String gb = showBall(null, null).getString("gameball_id");
        int n = StubServer.received("user/actionRecord").size();
        // OpenMenu is counted, then uploaded by the first pause; the second pause has nothing new;
        // ClickHomePage goes up with the third pause, so two records are expected.
        tap(0);
        DorraraAgent.onPause(activity);
        DorraraAgent.onPause(activity);
        tap(10);
        DorraraAgent.onPause(activity);
        waitFor(() -> StubServer.received("user/actionRecord").size() >= n + 2);
        List<Map<String, String>> got = StubServer.received("user/actionRecord");
        List<String> data = new ArrayList<>();
        for (Map<String, String> r : got.subList(n, got.size())) {
            assertEquals(gb, r.get("user_id"));
            // Characters 11 to 13 of the time string are read as the hour.
            assertTrue(r.get("time"), Integer.parseInt(r.get("time").substring(11, 13)) > 12);
            data.add(r.get("action_data"));
        }
        TimeZone.setDefault(zone);
        // Records may arrive in either order, so they are sorted before comparison.
        data.sort(null);
        assertEquals(Arrays.asList("{\"ClickHomePage\":1}", "{\"OpenMenu\":1}"), data);
    }

    @Test
    public void facebookBindOfGuestPostsBindGuest() {
        Bundle guest = showBall(null, null), bound[] = new Bundle[1];
        int n = StubServer.received("user/bindGuest").size();
        // A fb login of the signed-in guest; the bindGuest request must pair the guest's id and
        // sign with the bound player's id and sign under app id gb-tenjoke.
        d.login(3, into(bound));
        Intent data = new Intent().putExtra("id", "fb-gb-" + System.nanoTime()).putExtra("access_token", "tok").putExtra("name", "Ann");
        d.handleActivityResult(64206, Activity.RESULT_OK, data);
        waitFor(() -> bound[0] != null && StubServer.received("user/bindGuest").size() > n);
        Map<String, String> r = StubServer.received("user/bindGuest").get(n);
        assertEquals(guest.getString("gameball_id"), r.get("guestUserId"));
        assertEquals(guest.getString("gameball_sign"), r.get("guestUserSign"));
        assertEquals(bound[0].getString("gameball_id"), r.get("bindUserId"));
        assertEquals(bound[0].getString("gameball_sign"), r.get("bindUserSign"));
        assertEquals("gb-tenjoke", r.get("appId"));
    }
}
