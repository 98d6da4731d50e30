/*
 * Drives the main screen and its download engine under Robolectric and checks the results against
 * the Host rule's server. The first test opens the screen from an origindown link for board 105
 * and follows both videos and their subtitles to the end. The second writes one GRID_DOWN row
 * straight into the table and checks that it stays queued, with no bytes stored and nothing
 * counted. Both inherit DownloadTab's alice login on Wi-Fi and its clearing of the storage folder
 * after each test.
 */
package kr.selmelor.smartcrew3down.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.activity.MainTabActivity;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.db.DbControl;

/** J15: origindown rows download through GridControl and the engine from the content server, with their subtitles, also when the list reloads as one ends. */
@RunWith(RobolectricTestRunner.class)
public class GridDownloadJobTest extends DownloadTab {

    @Test
    public void originDownRowsDownloadInTurnWithTheirSubtitles() throws Exception {
        // These names follow the scheme queue() builds: base name, "__", file_idx, "_0_",
        // category, extension, so file 1051 of category 2 becomes starlight_01__1051_0_2.mp4.
        File first = stored("starlight_01__1051_0_2.mp4"), second = stored("starlight_02__1052_0_2.mp4");
        // Nothing else inserts rows in this test, so queueing board 105 and starting its download
        // has to follow from these two extras alone.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("host", "origindown").putExtra("board_idx", 105);
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class, link).setup().get();

        // step() runs one main-looper message at a time so that the row can be caught while its
        // status still reads as downloading; draining the looper all at once could run past that
        // state.
        step(() -> row(activity, 0) != null && status(row(activity, 0)).startsWith("다운로드 "));
        // The status must show the amount done against 1.5MB, a percentage and a speed. 1.5MB is
        // 1572864 bytes (1.5 × 1048576), the size waited on next. The status text is also the
        // failure message, so a failed match shows what the screen showed.
        assertTrue(status(row(activity, 0)), status(row(activity, 0)).matches("다운로드 .+/1.5MB\\(\\d+%\\) .+B/s"));
        // The list is reloaded just as the first file becomes whole, while the second has yet to
        // finish, and the second download must still complete.
        reloadWhenWhole(activity, first, 1572864);
        // The run is done once the second file reaches 1048576 bytes and the shared queue
        // Common.downitemList is empty.
        Host.waitFor(() -> second.length() == 1048576 && Common.downitemList.isEmpty());

        // Each stored file must equal, byte for byte, what the server holds under its index. 1053
        // and 1054 become the .srt files, named after each video's base name without the index
        // suffix.
        assertArrayEquals(host.server.bytes(1051), Files.readAllBytes(first.toPath()));
        assertArrayEquals(host.server.bytes(1052), Files.readAllBytes(second.toPath()));
        assertArrayEquals(host.server.bytes(1053), Files.readAllBytes(stored("starlight_01.srt").toPath()));
        assertArrayEquals(host.server.bytes(1054), Files.readAllBytes(stored("starlight_02.srt").toPath()));
        // The count is 2 although four files were stored, so the subtitles are not counted.
        assertEquals("2", ((TextView) activity.findViewById(R.id.storage_cnt)).getText().toString());
    }

    @Test
    public void aRowTheContentServerRefusesStaysQueuedUncounted() {
        DbControl db = new DbControl(RuntimeEnvironment.getApplication()).open();
        // GRID_DOWN mode, together with a domain, port and server path, points the engine at that
        // content server for this row.
        db.insertContent(new DownItem.Builder().setBoard_idx(105).setFile_idx(1059).setRealname("starlight_09__1059_0_2.mp4").setFileSize(4096)
                .setFileSize2("4KB").setCategory(2).setTitle_img("").setPlay_time("00:01:00").setEncode_hash("5e0d7a93c1b24f86")
                .setRequestFileName("5e0d7a93c1b24f86_4096").setUser_id("alice").setFilePath(stored("starlight_09__1059_0_2.mp4").getPath())
                .setMode(DownItem.DOWNLOAD_MDOE.GRID_DOWN).setDomain("grid1.example").setPort("8080").setServer_filename("/vod/105/starlight_09.mp4").build());
        db.close();
        // This matches the state queue() leaves after it stores rows.
        Common.isFirstLoading = false;

        MainTabActivity activity = openDownloadTab();
        // The check waits until the download service has taken up an item, that is, until the
        // engine has tried this row.
        Host.waitFor(() -> activity.getDownLoadService() != null && activity.getDownLoadService().item != null);

        // The tried row is still at the head of the queue, its file holds 0 bytes and the storage
        // count stays 0.
        assertEquals(1059, Common.downitemList.get(0).file_idx);
        assertEquals(0, stored("starlight_09__1059_0_2.mp4").length());
        assertEquals(0, Common.storageCnt);
    }
}
