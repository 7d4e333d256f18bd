/*
 * Drives Dorrara.downloadFile against the sandbox server and checks the ordered events each
 * download reports: any error code comes before a final done, and a zip pack is unpacked beside
 * its target. It also checks that DownloadHelper's progress dialog shows the text set on it. The
 * download helper clears the shared event list, waits for done and returns the list as text, so
 * each assertion sees the events of one download only.
 */
package com.dorrara.android;

import static org.junit.Assert.*;

import android.os.Environment;
import android.widget.TextView;

import com.dorrara.SdkTestBase;
import com.dorrara.sdk.Dorrara;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

public class DownloadHelperTest extends SdkTestBase {
    /**
     * Synchronized because listener callbacks add to it while waitFor polls it from the test
     * thread.
     */
    final List<String> ev = Collections.synchronizedList(new ArrayList<>());

    String download(Dorrara d, String url, File f) {
        ev.clear();
        d.downloadFile(url, f.getPath(), new DownloadHelper.DownloadListener() {
            public void onError(int type) { ev.add("error " + type); }
            public void onProgress(int done, int size) {}
            public void onFinished() { ev.add("done"); }
        });
        // Failing downloads are expected to end with done too, so waiting on done alone also
        // covers the error cases; onProgress events are not recorded.
        waitFor(() -> ev.contains("done"));
        return ev.toString();
    }

    @Test
    public void downloadUnzipsAndReportsErrors() throws Exception {
        Dorrara.setSandBox(true);
        Dorrara d = new Dorrara(activity);
        File dir = new File(activity.getFilesDir(), "dl");
        dir.mkdirs();
        String sdk = Dorrara.getBaseUrl();
        assertEquals("[error 3, done]", download(d, sdk + "download/pack.zip", new File(dir, "full.zip")));
        // With no StatFs numbers registered, the same pack gave error 3 and then done; registering
        // 1000 blocks for the data directory lets it download and unpack.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        assertEquals("[done]", download(d, sdk + "download/pack.zip", new File(dir, "pack.zip")));
        // pack.zip is unpacked into a sibling folder named without .zip, here dl/pack/pack.txt.
        assertEquals("pack", new String(Files.readAllBytes(new File(dir, "pack/pack.txt").toPath()), "UTF-8"));
        // Expected codes: 1 for a scheme the helper cannot fetch, 2 for a missing path, 6 for an
        // endpoint that serves no pack.
        assertEquals("[error 1, done]", download(d, "nope://x", new File(dir, "a.zip")));
        assertEquals("[error 2, done]", download(d, sdk + "download/missing", new File(dir, "b.bin")));
        assertEquals("[error 6, done]", download(d, sdk + "sdk-v1.1/fbShareContent?game_id=tenjoke&type=0", new File(dir, "c.zip")));
        // Built with null arguments only to check the dialog: text set before showProgressBar
        // appears in its progressinfo view.
        DownloadHelper h = new DownloadHelper(activity, null, null, null, null);
        h.setProgressContent("50%");
        h.showProgressBar();
        assertEquals("50%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.progressinfo)).getText().toString());
    }
}
