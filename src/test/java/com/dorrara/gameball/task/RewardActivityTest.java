/*
 * Starts RewardActivity for a player whose user sign the server rejects, waits for the "Bad user
 * sign" toast, and checks that the reward list stays empty.
 */
package com.dorrara.gameball.task;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.dorrara.SdkTestBase;
import com.dorrara.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RewardActivityTest extends SdkTestBase {
    @Test
    public void badSignListsNothingAndShowsServerError() {
        Intent i = new Intent(activity, RewardActivity.class).putExtra("userId", "gb1").putExtra("appId", "gb-tenjoke")
                .putExtra("userSign", "00");
        // The activity is built and set up, then the list is read before the server answers.
        ListView list = Robolectric.buildActivity(RewardActivity.class, i).setup().get().findViewById(R.id.reward_list);
        waitFor(() -> "Bad user sign".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());
    }
}
