/*
 * Taps a purchased set's row button on the purchase tab's pages and checks what happens before
 * anything is queued: the consent dialog for mobile data, the refusal messages, and which rows
 * reach the local download table. queued() reads those rows back, so each test asserts the exact
 * file names stored for alice. ListTab supplies the taps and waits for the dialogs. A test ends on
 * the DOWNLOAD tab, on the STORAGE tab, or back on the same list, depending on the case.
 */
package kr.selmelor.smartcrew3down.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.data.CategoryItem;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.db.DbControl;
import kr.selmelor.smartcrew3down.fragment.MainTabFragment.TabItem;

/** J13: a purchased set's row button checks the purchase, asks before mobile data, stores the files and opens the queue. */
@RunWith(RobolectricTestRunner.class)
public class QueueSetJobTest {
    /**
     * Each test gets a fresh host and server from this rule.
     */
    @Rule
    public Host host = new Host();

    /**
     * Returns the realname of each row that fetchAllContent(1, user) returns, in the order it
     * gives them, so tests can compare a whole list at once.
     */
    static List<String> queued(String user) {
        DbControl db = new DbControl(RuntimeEnvironment.getApplication()).open();
        List<String> names = new ArrayList<>();
        for (DownItem item : db.fetchAllContent(1, user)) names.add(item.realname);
        db.close();
        return names;
    }

    @Test
    public void aPurchasedSetIsQueuedUnderRenamedFilesOnceMobileDataIsAccepted() {
        host.login("alice", "alice123");
        ListTab tab = new ListTab(R.id.tab_buy);
        CategoryFragment movies = tab.open(1);

        // No Wi-Fi is set up in this test, so the tap first shows the network_alert consent.
        AlertDialog consent = ListTab.tap(movies, "봄날의 기록");
        assertEquals(tab.activity.getString(R.string.network_alert), ListTab.message(consent));
        // Declining stores nothing, which the empty list right after shows.
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ListTab.idle();
        assertEquals(List.of(), queued("alice"));

        // Accepting with the neutral button queues the set and switches the screen to the DOWNLOAD
        // tab.
        ListTab.tap(movies, "봄날의 기록").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.waitFor(() -> tab.currentTab() == TabItem.DOWNLOAD);
        // Both files are renamed as base name, __, file_idx, _0_, category, and each keeps its own
        // extension, here .mp4 and .avi.
        assertEquals(List.of("spring_01__1011_0_2.mp4", "spring_02__1012_0_2.avi"), queued("alice"));
    }

    @Test
    public void onWifiNothingIsAskedAndAFileAlreadyThereOpensStorage() throws IOException {
        // Wi-Fi is reported as connected, so no consent dialog is expected.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A file for 1011 is already on disk, here with order 1 in its name. It still counts as
        // present, so only 1012 is queued.
        File there = new File(Common.getSdcardStorage(), "spring_01__1011_1_2.mp4");
        assertTrue(there.createNewFile());
        host.login("alice", "alice123");
        ListTab tab = new ListTab(R.id.tab_buy);

        ShadowAlertDialog.reset();
        ListTab.button(tab.open(1), "봄날의 기록").performClick();
        // Because a file of the set is already there, the app opens the STORAGE tab rather than
        // DOWNLOAD.
        Host.waitFor(() -> tab.currentTab() == TabItem.STORAGE);
        // Calling reset() beforehand makes this null check prove that the tap showed no dialog at
        // all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of("spring_02__1012_0_2.avi"), queued("alice"));
        there.delete();
    }

    @Test
    public void refusedSetsShowTheirMessageAndTheListComesBack() {
        host.login("alice", "alice123");
        ListTab tab = new ListTab(R.id.tab_buy);
        // Each case holds a page index, a row title and the string resource expected as that set's
        // refusal message.
        Object[][] cases = {{2, "바다 이야기 1화", R.string.error_0201}, {2, "지난 드라마", R.string.error_0202},
                {1, "여름 소나기", R.string.error_ex_0301}, {3, "빈 상자", R.string.error_0203}};
        for (Object[] c : cases) {
            CategoryFragment page = tab.open((Integer) c[0]);
            // A copy of the items taken before the tap lets the reloaded list be compared with
            // what was shown.
            List<Object> shown = new ArrayList<>(page.items);
            AlertDialog refusal = ListTab.tap(page, (String) c[1]);
            assertEquals(tab.activity.getString((Integer) c[2]), ListTab.message(refusal));
            refusal.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            ListTab.idle();
            // Dismissing the refusal reloads the page. It must come back with the same number of
            // rows and the same first board.
            Host.waitFor(() -> page.items.size() > 0);
            assertEquals(shown.size(), page.items.size());
            assertEquals(((CategoryItem) shown.get(0)).boardIdx, page.items.get(0).boardIdx);
        }
        // After all four refusals the screen is still on the purchase tab and nothing was queued.
        assertEquals(TabItem.BUY_ITEM, tab.currentTab());
        assertEquals(List.of(), queued("alice"));
    }
}
