/*
 * Works the purchase tab through ListTab, with alice logged in on the Host rule's server. It
 * covers paging by scroll and pull-to-refresh, how each row's button label follows the local
 * download table and the files on disk, and edit-mode deletion that must reach the server. The
 * class has no @Before, so each test logs in itself. ListTab builds the activity, taps the tab and
 * page titles, and waits for page loads through Host.waitFor.
 */
package kr.selmelor.smartcrew3down.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.data.CategoryItem;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.db.DbControl;

/** J11: the purchased list (BUY_ITEM tab): pages of 20 on scroll, pull to refresh, the queue's labels, edit-mode delete. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseListJobTest {
    /**
     * Each test gets a fresh host and server from this rule.
     */
    @Rule
    public Host host = new Host();

    /**
     * Collects the board index of each loaded item in list order, so the page can be compared with
     * the server's order as one list.
     */
    private static List<Integer> boards(CategoryFragment page) {
        List<Integer> idxs = new ArrayList<>();
        for (CategoryItem item : page.items) idxs.add(item.boardIdx);
        return idxs;
    }

    @Test
    public void purchasesComeTwentyAPageOnScrollAndAgainOnPull() {
        host.login("alice", "alice123");
        ListTab tab = new ListTab(R.id.tab_buy);
        // Page 0 shows every purchase and loads exactly 20 rows at first.
        CategoryFragment all = tab.open(0);
        assertEquals(20, all.items.size());
        assertEquals("잔여일 : 30", ((TextView) ListTab.row(all, "봄날의 기록").findViewById(R.id.buyitem_text2)).getText().toString());

        // A drag up by 3000 pixels reaches the list's end, which loads the next page.
        ListTab.drag(all, -3000);
        Host.waitFor(() -> all.items.size() > 20);
        // The expected order is 101, 102 and 105 to 108, then 201 to 222: 6 + 22 = 28 boards. The
        // server has no more, so has_next_list must be false.
        List<Integer> expected = new ArrayList<>(List.of(101, 102, 105, 106, 107, 108));
        for (int b = 201; b <= 222; b++) expected.add(b);
        assertEquals(expected, boards(all));
        assertFalse(all.has_next_list);

        // The first drag goes back to the top and the second pulls down to refresh. The refresh
        // reloads only the first page: 20 rows, the same first 20 as before.
        ListTab.drag(all, 3000);
        ListTab.drag(all, 600);
        Host.waitFor(() -> all.items.size() == 20);
        assertEquals(expected.subList(0, 20), boards(all));
    }

    @Test
    public void theRowButtonTellsWhatTheQueueHolds() throws IOException {
        host.login("alice", "alice123");
        // Files 1051 and 1052 get 1000 bytes on disk; 1011 gets a row but no file.
        File[] done = {new File(Common.getSdcardStorage(), "f__1051_0_2.mp4"), new File(Common.getSdcardStorage(), "f__1052_0_2.mp4")};
        for (File file : done) Files.write(file.toPath(), new byte[1000]);
        DbControl db = new DbControl(RuntimeEnvironment.getApplication()).open();
        // Each pair is a board index and a file index; board 105 has two files.
        for (int[] file : new int[][] {{101, 1011}, {105, 1051}, {105, 1052}}) {
            String name = "f__" + file[1] + "_0_2.mp4";
            db.insertContent(new DownItem.Builder().setBoard_idx(file[0]).setFile_idx(file[1]).setRealname(name).setFileSize(1000)
                    .setFileSize2("1KB").setCategory(2).setTitle_img("").setPlay_time("1").setEncode_hash("0123456789ab")
                    .setRequestFileName("0123456789ab_1000").setUser_id("alice").setFilePath(Common.getSdcardStorage() + "/" + name).build());
        }
        // Only 1051 and 1052 get state 2; 1011 keeps the state insertContent gives it.
        db.updateDownLoadState(1051, 2);
        db.updateDownLoadState(1052, 2);
        db.close();

        // Page 1 is the movie category, where all three sets appear.
        CategoryFragment movies = new ListTab(R.id.tab_buy).open(1);
        // 봄날의 기록 has an unfinished row, so its label is 다운로드중. 별빛 극장 has all its rows at state 2
        // and its files present, so it shows 다운완료 and is disabled. 여름 소나기 has no rows, so it
        // offers 다시받기.
        assertEquals("다운로드중", ListTab.button(movies, "봄날의 기록").getText().toString());
        assertEquals("다운완료", ListTab.button(movies, "별빛 극장").getText().toString());
        assertFalse(ListTab.button(movies, "별빛 극장").isEnabled());
        assertEquals("다시받기", ListTab.button(movies, "여름 소나기").getText().toString());
        // The class has no cleanup of its own, so this test removes the files it wrote.
        for (File file : done) file.delete();
    }

    @Test
    public void editModeDeletesTheCheckedRowsHereAndOnTheServer() {
        host.login("alice", "alice123");
        ListTab tab = new ListTab(R.id.tab_buy);
        // Page 1 is visited first, so edit mode and the delete run on page 0 after a page switch.
        tab.open(1);
        CategoryFragment all = tab.open(0);

        // The left button turns on edit mode: the edit bar shows and the button reads 완료.
        tab.activity.findViewById(R.id.left_btn_layout).performClick();
        assertEquals(View.VISIBLE, all.getView().findViewById(R.id.edit_layout).getVisibility());
        assertEquals("완료", tab.activity.getLeftButton().getText().toString());
        ListTab.row(all, "바다 이야기 1화").findViewById(R.id.list_row_id).performClick();
        all.getView().findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The wait needs three things: the server no longer lists 102 for alice, a new page
        // fragment has replaced the old one, and that page has reloaded 20 rows.
        Host.waitFor(() -> !host.server.purchases("alice").contains(102) && tab.page() != all && tab.page().items.size() == 20);

        assertFalse(boards(tab.page()).contains(102));
        // Only the checked set is deleted on the server; 101 is still purchased.
        assertTrue(host.server.purchases("alice").contains(101));
        // After the delete, the new page is out of edit mode, and the button reads 편집 again.
        assertEquals(View.GONE, tab.page().getView().findViewById(R.id.edit_layout).getVisibility());
        assertEquals("편집", tab.activity.getLeftButton().getText().toString());
    }
}
