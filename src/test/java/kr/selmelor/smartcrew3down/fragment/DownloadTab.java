package kr.selmelor.smartcrew3down.fragment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.activity.MainTabActivity;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.db.DbControl;
import kr.selmelor.smartcrew3down.request.DownLoadListRequest;

/** What the DOWNLOAD tab's tests share: alice logged in on Wi-Fi, queued rows, the tab's rows, and the storage folder cleared after. */
public abstract class DownloadTab {

    @Rule
    public Host host = new Host();

    @Before
    public void loggedInOnWifi() {
        host.login("alice", "alice123");
        wifi(true);
    }

    /** Common's storage folder outlives the test: the files it wrote go. */
    @After
    public void deleteStoredFiles() {
        for (File file : new File(Common.getSdcardStorage()).listFiles()) {
            if (file.isFile() && !file.getName().startsWith(".")) file.delete();
        }
    }

    /** The board's file_list rows stored as the purchase list's queue button leaves them. */
    static void queue(int board) {
        DownLoadListRequest request = new DownLoadListRequest(board);
        boolean[] stored = {false};
        request.request(result -> {
            DbControl db = new DbControl(RuntimeEnvironment.getApplication()).open();
            for (DownItem item : request.list) {
                int dot = item.realname.lastIndexOf(".");
                item.realname = item.realname.substring(0, dot) + "__" + item.file_idx + "_0_" + item.category + item.realname.substring(dot);
                item.filepath = Common.getSdcardStorage() + "/" + item.realname;
                db.insertContent(item);
            }
            db.close();
            Common.isFirstLoading = false;
            stored[0] = true;
        });
        Host.waitFor(() -> stored[0]);
    }

    /** Wi-Fi connected or not, as the device reports it. */
    static void wifi(boolean up) {
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(manager).setActiveNetworkInfo(up ? info : null);
    }

    /** Runs the main looper one message at a time, 5 ms apart, until done holds: the screen's states in between stay visible. */
    static void step(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(1)) {
            assertTrue(System.currentTimeMillis() < end);
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    /** Waits, the main looper stopped so that no task reports its end, until the file is whole, then taps the DOWNLOAD tab: the list reloads at once. */
    static void reloadWhenWhole(MainTabActivity activity, File file, long size) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; file.length() < size; Thread.sleep(10)) assertTrue(System.currentTimeMillis() < end);
        activity.findViewById(R.id.tab_download).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    static File stored(String name) {
        return new File(Common.getSdcardStorage(), name);
    }

    static MainTabActivity openDownloadTab() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tab_download).performClick();
        return activity;
    }

    /** The DOWNLOAD tab's row at position, once the tab shows it. */
    static View row(MainTabActivity activity, int position) {
        ListView list = activity.findViewById(R.id.down_list);
        return list == null ? null : list.getChildAt(position);
    }

    static String status(View row) {
        return ((TextView) row.findViewById(R.id.down_item_total_size)).getText().toString();
    }
}
