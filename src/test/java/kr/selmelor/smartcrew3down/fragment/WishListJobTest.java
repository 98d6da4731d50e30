/*
 * Drives the wish-list tab through its UI as a logged-in user and checks both the screens and the
 * test server's state. A successful purchase passes through a price dialog, then a network-consent
 * dialog, then switches to the download tab with the files queued. Refused purchases stop after
 * the first dialog and leave points untouched. Edit mode deletes a checked wish on the server and
 * in the page.
 */
package kr.selmelor.smartcrew3down.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.fragment.MainTabFragment.TabItem;

/** J12: the wish list (DIS_ON_SOMETHING tab): rows with points and ratings, paying then queueing, refusals, delete. */
@RunWith(RobolectricTestRunner.class)
public class WishListJobTest {
    @Rule
    public Host host = new Host();

    @Test
    public void aWishPaidWithPointsIsQueued() {
        host.login("alice", "alice123");
        ListTab tab = new ListTab(R.id.tab_dis_on);
        // tab.open(5) picks the category holding the wish bought below, whose row shows its rating
        // count and star view.
        CategoryFragment ani = tab.open(5);
        View row = ListTab.row(ani, "하늘 정원");
        assertEquals("20개의 평가", ((TextView) row.findViewById(R.id.buyitem_text2)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.r_start).getVisibility());

        AlertDialog pay = ListTab.tap(ani, "하늘 정원");
        // The price dialog's text is the cost, 1500, followed by the point-alert string.
        assertEquals("1500" + tab.activity.getString(R.string.point_alert_content), ListTab.message(pay));
        // The neutral button confirms in both dialogs, and pressing it on the price dialog yields
        // the next dialog.
        AlertDialog consent = ListTab.press(pay.getButton(DialogInterface.BUTTON_NEUTRAL));
        assertEquals(tab.activity.getString(R.string.network_alert), ListTab.message(consent));
        consent.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Only after consent does the app leave for the download tab, so this wait marks the end
        // of the purchase.
        Host.waitFor(() -> tab.currentTab() == TabItem.DOWNLOAD);
        // Alice starts with 5000 points, as the refusal test shows, so 5000 minus 1500 leaves
        // 3500.
        assertEquals(3500, host.server.points("alice"));
        assertEquals(List.of("garden__1031_0_5.mkv", "garden_note__1032_0_5.txt"), QueueSetJobTest.queued("alice"));
    }

    @Test
    public void refusedPaymentsShowTheirMessage() {
        // Each case holds login, password, category index, row title and the expected refusal
        // string.
        Object[][] cases = {{"bob", "bob123", 0, "하늘 정원", R.string.error_0300}, {"alice", "alice123", 1, "봄날의 기록", R.string.error_0301},
                {"alice", "alice123", 2, "지난 드라마", R.string.error_0302}};
        for (Object[] c : cases) {
            host.login((String) c[0], (String) c[1]);
            ListTab tab = new ListTab(R.id.tab_dis_on);
            AlertDialog pay = ListTab.tap(tab.open((Integer) c[2]), (String) c[3]);
            AlertDialog refusal = ListTab.press(pay.getButton(DialogInterface.BUTTON_NEUTRAL));
            assertEquals(tab.activity.getString((Integer) c[4]), ListTab.message(refusal));
        }
        // Unchanged balances prove that a refusal charges nothing.
        assertEquals(100, host.server.points("bob"));
        assertEquals(5000, host.server.points("alice"));
    }

    @Test
    public void editModeDeletesTheCheckedWishes() {
        host.login("alice", "alice123");
        ListTab tab = new ListTab(R.id.tab_dis_on);
        CategoryFragment all = tab.open(0);
        // The left header button turns on edit mode, so the row click below checks the row instead
        // of opening a payment.
        tab.activity.findViewById(R.id.left_btn_layout).performClick();
        ListTab.row(all, "밤의 도시").findViewById(R.id.list_row_id).performClick();
        all.getView().findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Both the server's wish set and the reloaded page must change before the asserts. A page
        // of 4 items means the wish is gone.
        Host.waitFor(() -> !host.server.wishes("alice").contains(104) && tab.page().items.size() == 4);
        assertFalse(tab.page().items.stream().anyMatch(item -> item.boardIdx == 104));
    }
}
