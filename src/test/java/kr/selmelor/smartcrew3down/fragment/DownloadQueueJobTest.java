/*
 * Runs the DOWNLOAD tab against the test server with two queue calls that add three files, the
 * first of them already partly written on disk. It watches the first row's status text and
 * progress while that file resumes, and reloads the list as the file completes. It then waits for
 * the shared Common.downitemList to empty. At the end it compares each file's bytes with the
 * server's and checks the stored count and the empty-list layout.
 */
package kr.selmelor.smartcrew3down.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.activity.MainTabActivity;
import kr.selmelor.smartcrew3down.common.Common;

/** J14: the DOWNLOAD tab downloads the queued rows in turn, resuming a file already partly there, also when the list reloads as one ends. */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueJobTest extends DownloadTab {

    @Test
    public void queuedRowsDownloadInTurnTheFirstResumingItsPartialFile() throws Exception {
        queue(101);
        queue(201);
        File first = stored("spring_01__1011_0_2.mp4"), second = stored("spring_02__1012_0_2.avi");
        // 500000 of the file's 1572864 bytes is about 31%, so resuming must show at least that
        // much progress from the start.
        Files.write(first.toPath(), Arrays.copyOf(host.server.bytes(1011), 500000));

        MainTabActivity activity = openDownloadTab();
        step(() -> row(activity, 0) != null && status(row(activity, 0)).startsWith("다운로드 "));
        // The status must read the download label, the done size over 1.5MB, a whole percent in
        // parentheses, then a speed in B/s; the message prints the actual text when it does not
        // match.
        assertTrue(status(row(activity, 0)), status(row(activity, 0)).matches("다운로드 .+/1.5MB\\(\\d+%\\) .+B/s"));
        assertTrue(((ProgressBar) row(activity, 0).findViewById(R.id.down_item_state_progress)).getProgress() >= 31);
        // 1572864 bytes is exactly 1.5 MB (1.5 × 1048576), the first file's full size.
        reloadWhenWhole(activity, first, 1572864);

        Host.waitFor(() -> Common.downitemList.isEmpty());
        assertArrayEquals(host.server.bytes(1011), Files.readAllBytes(first.toPath()));
        assertArrayEquals(host.server.bytes(1012), Files.readAllBytes(second.toPath()));
        // 20480 bytes is the full 20 KB of the file added by the second queue call.
        assertEquals(20480, stored("clip_201__2011_0_4.mp4").length());
        // All three downloaded files are counted in storage, and the empty layout shows because
        // nothing is left queued.
        assertEquals("3", ((TextView) activity.findViewById(R.id.storage_cnt)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noexist_layout).getVisibility());
    }
}
