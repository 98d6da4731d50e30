/*
 * Tests the rules the download queue rests on. Each test queues rows and opens the download tab or
 * the main screen. It drives the download through the test server and the UI, then checks the
 * shared Common lists and task map, alice's queued rows in the database, and the files on disk.
 * The tests cover server refusals that end rows with a toast, a tapped row taking over from the
 * running download, and dragging a row to the top. They also cover playing and deleting a partial
 * file, a service that connects after the tab opens, and a download restarted when wifi returns.
 */
package kr.selmelor.smartcrew3down.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.activity.MainTabActivity;
import kr.selmelor.smartcrew3down.base.SmartFileBaseApplication;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.db.DbControl;
import kr.selmelor.smartcrew3down.service.DownServiceManager;
import kr.selmelor.smartcrew3down.task.AsyncTask;
import kr.selmelor.smartcrew3down.task.DownLoadTask;
import replacement.Server;

/** The rules the download queue rests on: the server's refusals, one download at a time, reorder, delete, play, network changes. */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueRulesTest extends DownloadTab {

    /**
     * Reduces rows to their file indexes, so an order can be compared as a plain list.
     */
    private static List<Integer> idxs(List<DownItem> items) {
        List<Integer> idxs = new ArrayList<>();
        for (DownItem item : items) idxs.add(item.file_idx);
        return idxs;
    }

    /** The rows still queued in the database. */
    private static List<Integer> queued() {
        DbControl db = new DbControl(RuntimeEnvironment.getApplication()).open();
        // Only alice's state 1 rows are read, so finished or removed rows drop out of this list.
        List<Integer> idxs = idxs(db.fetchAllContent(1, "alice"));
        db.close();
        return idxs;
    }

    @Test
    public void expiredAndRemovedAnswersEndTheirRowsEachWithItsMessageThenTheNextRowStarts() throws IOException {
        queue(102);
        DbControl db = new DbControl(RuntimeEnvironment.getApplication()).open();
        // A row added straight to the database, with its own hash and request name, sits between
        // the two queued entries. A refusal in the middle of the queue must still let the last
        // entry start.
        db.insertContent(new DownItem.Builder().setBoard_idx(106).setFile_idx(1061).setRealname("old_days__1061_0_3.mp4").setFileSize(262144)
                .setFileSize2("256KB").setCategory(3).setTitle_img("").setPlay_time("00:05:00").setEncode_hash("3c1f0e9a2b7d4c58")
                .setRequestFileName("3c1f0e9a2b7d4c58_262144").setUser_id("alice").setFilePath(stored("old_days__1061_0_3.mp4").getPath()).build());
        db.close();
        queue(201);
        File expired = stored("sea_01__1021_0_3.mp4");
        // A partly written file for the expired row must be deleted when its row ends.
        Files.write(expired.toPath(), new byte[1000]);

        openDownloadTab();
        // The wait ends only when the last entry's file is whole and the queue is empty, so
        // neither refusal stops the queue.
        Host.waitFor(() -> stored("clip_201__2011_0_4.mp4").length() == 20480 && Common.downitemList.isEmpty());

        // Each refusal shows its own toast: one for the expired download period, one for the file
        // that does not exist.
        assertTrue(ShadowToast.showedToast("다운로드 기간이 만료되었습니다."));
        assertTrue(ShadowToast.showedToast("다운로드 할 파일이 존재하지 않습니다."));
        assertFalse(expired.exists());
        // The refused rows are gone from the database as well as from the screen.
        assertEquals(List.of(), queued());
    }

    @Test
    public void aWaitingRowTappedWhileAnotherDownloadsTakesItsTurnAndTheOtherResumesAfter() throws Exception {
        queue(101);
        // The flag is set before the tab opens, and the first download is then started by tapping
        // row 0's download button.
        Common.isFirstLoading = true;
        MainTabActivity activity = openDownloadTab();
        shadowOf(Looper.getMainLooper()).idle();
        row(activity, 0).findViewById(R.id.down_item_down).performClick();
        DownLoadTask first = Common.downLoadTaskMap.get("spring_01__1011_0_2.mp4");
        // Waits up to about ten seconds, 10000 sleeps of 1 ms, for the first task to reach state
        // 1, so the second tap lands mid-download.
        for (int wait = 0; first.getState() != 1 && wait < 10000; wait++) Thread.sleep(1);

        row(activity, 1).findViewById(R.id.down_item_down).performClick();
        // The tap on the waiting row cancels the running task, and the map's entry for that file
        // then reports PENDING while the tapped file's task runs.
        assertTrue(first.isCancelled());
        assertEquals(AsyncTask.Status.PENDING, Common.downLoadTaskMap.get("spring_01__1011_0_2.mp4").getStatus());
        assertEquals(AsyncTask.Status.RUNNING, Common.downLoadTaskMap.get("spring_02__1012_0_2.avi").getStatus());

        Host.waitFor(() -> Common.downitemList.isEmpty());
        // Both files end byte for byte equal to the server's, so the interrupted file was finished
        // later as a whole.
        assertArrayEquals(host.server.bytes(1011), Files.readAllBytes(stored("spring_01__1011_0_2.mp4").toPath()));
        assertArrayEquals(host.server.bytes(1012), Files.readAllBytes(stored("spring_02__1012_0_2.avi").toPath()));
    }

    @Test
    public void draggingTheSecondRowToTheTopSavesTheOrderAndStartsThatRow() throws Exception {
        queue(201);
        queue(202);
        Common.isFirstLoading = true;
        MainTabActivity activity = openDownloadTab();
        shadowOf(Looper.getMainLooper()).idle();

        // The drag starts on the row's image as its handle, and the events go to the decor view,
        // as a real touch would.
        View handle = row(activity, 1).findViewById(R.id.down_item_img), decor = activity.getWindow().getDecorView();
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        // The finger rises from the handle's centre by 1.2 row heights in 8 equal steps, enough to
        // pass above the first row.
        float x = at[0] + handle.getWidth() / 2f, y = at[1] + handle.getHeight() / 2f, rise = row(activity, 1).getHeight() * 1.2f;
        for (int move = 0; move <= 8; move++) {
            // Event times advance 20 ms per step: the first event is ACTION_DOWN and the other
            // eight are ACTION_MOVE.
            decor.dispatchTouchEvent(MotionEvent.obtain(0, move * 20, move == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y - rise * move / 8, 0));
            int[] frames = {0};
            // The counter's condition turns true on its 21st check, so the list gets that many
            // rounds to react between two events.
            step(() -> frames[0]++ == 20);
        }
        // The ACTION_UP at 180 ms and the full rise drop the row at the top.
        decor.dispatchTouchEvent(MotionEvent.obtain(0, 180, MotionEvent.ACTION_UP, x, y - rise, 0));
        step(() -> Common.downLoadTaskMap.values().stream().anyMatch(task -> task.getStatus() == AsyncTask.Status.RUNNING));

        // The dragged row now leads the shared list, and its download is the one running.
        assertEquals(List.of(2021, 2011), idxs(Common.downitemList));
        assertEquals(AsyncTask.Status.RUNNING, Common.downLoadTaskMap.get("clip_202__2021_0_4.mp4").getStatus());
        assertEquals(AsyncTask.Status.PENDING, Common.downLoadTaskMap.get("clip_201__2011_0_4.mp4").getStatus());
        // Waiting for the queue to empty lets both downloads end before the test does.
        Host.waitFor(() -> Common.downitemList.isEmpty());
    }

    @Test
    public void aPartlyDownloadedRowPlaysThroughTheFileProviderAndEditModeDeletesItWithItsFile() throws IOException {
        queue(101);
        Common.isFirstLoading = true;
        File partial = stored("spring_02__1012_0_2.avi");
        // Only the first 1000 bytes of the second file exist, so that row counts as partly
        // downloaded.
        Files.write(partial.toPath(), Arrays.copyOf(host.server.bytes(1012), 1000));
        MainTabActivity activity = openDownloadTab();
        shadowOf(Looper.getMainLooper()).idle();

        row(activity, 1).findViewById(R.id.down_item_play).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is exposed through the app's provider authority, with its absolute path under
        // the root entry. It is typed video/avi and carries read permission for the viewer.
        assertEquals("content://kr.selmelor.smartcrew3down.provider/root" + partial.getAbsolutePath(), view.getData().toString());
        assertEquals("video/avi", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The title bar's left button enters edit mode, where each row's check area can be
        // touched.
        activity.findViewById(R.id.left_btn_layout).performClick();
        View check = row(activity, 1).findViewById(R.id.down_list_row_id);
        // A down and up pair at the same point acts as a tap on the check area.
        check.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        check.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        activity.findViewById(R.id.delete).performClick();
        // The dialog's neutral button confirms the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The partial file is deleted with its row, leaving only 1011 queued in the database and
        // one row in the list.
        assertFalse(partial.exists());
        assertEquals(List.of(1011), queued());
        assertEquals(1, ((ListView) activity.findViewById(R.id.down_list)).getChildCount());
    }

    /** The tab can open before the service connects (as in a new process): its rows download once it does. */
    @Test
    public void aTabOpenedBeforeTheServiceConnectsDownloadsTheQueueWhenItConnects() {
        queue(201);
        // The main screen is set up first. Then the service binding is replaced by a new manager
        // and the service field is cleared, so the tab opens with no connected service.
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        SmartFileBaseApplication.downManager.unBindService();
        SmartFileBaseApplication.downManager = DownServiceManager.newInstance(activity.getApplicationContext());
        SmartFileBaseApplication.mDownLoadService = null;
        activity.findViewById(R.id.tab_download).performClick();
        // Running the pending transactions creates the tab's fragment now, before any service
        // connects.
        activity.getSupportFragmentManager().executePendingTransactions();

        // The file reaching its full 20480 bytes shows the queue was picked up once the connection
        // came.
        Host.waitFor(() -> Common.downitemList.isEmpty() && stored("clip_201__2011_0_4.mp4").length() == 20480);
    }

    @Test
    public void aDownloadTheNetworkBrokeRestartsWhenWifiComesBack() throws IOException {
        queue(201);
        MainTabActivity activity = openDownloadTab();
        // Stopping the server breaks the running download; the wait ensures the service holds the
        // item before the network changes.
        host.server.stop();
        Host.waitFor(() -> activity.getDownLoadService().item != null);

        // Wifi off plus a connectivity broadcast reports the network as gone, and idling lets the
        // app handle that before the server returns.
        wifi(false);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // A new server replaces the stopped one before wifi returns, so the restarted download has
        // a server to connect to.
        host.server = Server.start();
        wifi(true);
        // This second broadcast, now with wifi on, is what restarts the download.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        Host.waitFor(() -> Common.downitemList.isEmpty());
        // The file matches the server's bytes in full, so the restart produced a whole file.
        assertArrayEquals(host.server.bytes(2011), Files.readAllBytes(stored("clip_201__2011_0_4.mp4").toPath()));
    }
}
