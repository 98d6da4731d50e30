/*
 * Exercises the STORAGE tab against files written into Common's storage folder and rows written
 * straight into the download table, with no download running. A test writes 1 KB files with
 * file(), adds rows with row() or scanned(), then builds the activity and switches to the tab.
 * page() taps a category title and finds that page's view by the pager's fragment tag. clear()
 * runs before and after each test, and it also removes the play mark stored under 1051.
 */
package kr.selmelor.smartcrew3down.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.activity.MainTabActivity;
import kr.selmelor.smartcrew3down.adapter.StorageAdapter;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.Constants;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.db.DbControl;

/**
 * The STORAGE tab: each category page shows its finished files, a tap plays one through the FileProvider and marks it,
 * dragging renames the files to their new order, edit mode deletes files and rows; the SD card setting has its own files.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageJobTest {

    @Rule
    public Host host = new Host();
    /**
     * openStorageTab sets this; page() and the checks on started intents read it.
     */
    private MainTabActivity activity;

    /**
     * Drains the main looper so that clicks, fragment transactions and list loads finish before
     * the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clear() {
        // Only plain files go, so subfolders such as .img survive. The folder is whichever one
        // getSdcardStorage gives at that moment.
        for (File left : new File(Common.getSdcardStorage()).listFiles()) {
            if (left.isFile()) left.delete();
        }
        Prefs.remove("1051");
    }

    private static File file(String name) throws IOException {
        // The path follows Common.getSdcardStorage(), so once the SD card setting is on, files
        // land on the card.
        File file = new File(Common.getSdcardStorage(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        return file;
    }

    /** The row the download list leaves for a file of board 105 (down_complete 2 once it is finished). */
    private static void row(File file, int fileIdx, int downComplete) {
        DbControl db = new DbControl(RuntimeEnvironment.getApplication()).open();
        // Board 105, category 2 and play time 3분; the encode hash and request name stay empty
        // because nothing is downloaded.
        db.insertContent(new DownItem.Builder().setBoard_idx(105).setFile_idx(fileIdx).setRealname(file.getName())
                .setFileSize(1024).setFileSize2("1KB").setCategory(2).setTitle_img("").setPlay_time("3분")
                .setEncode_hash("").setRequestFileName("").setUser_id("alice").setDown_complete(downComplete)
                .setFilePath(file.getPath()).build());
        db.close();
    }

    /** The row the start-up scan leaves for a video whose name carries no index: file_idx 0, its own thumbnail and play time. */
    private static void scanned(File file, String playTime) {
        DbControl db = new DbControl(RuntimeEnvironment.getApplication()).open();
        // Category 100, an empty user id and a title image at .img/<name>.jpg in the file's folder
        // set these rows apart from downloaded ones.
        db.insertContent(new DownItem.Builder().setFile_idx(0).setRealname(file.getName()).setFileName(file.getName()).setFileSize(1024)
                .setFileSize2("1KB").setCategory(100).setTitle_img(Uri.fromFile(new File(file.getParent(), ".img/" + file.getName() + ".jpg")).toString())
                .setPlay_time(playTime).setEncode_hash("").setRequestFileName("").setUser_id("").setDown_complete(2).setFilePath(file.getPath()).build());
        db.close();
    }

    private static List<DownItem> rows() {
        DbControl db = new DbControl(RuntimeEnvironment.getApplication()).open();
        // The rows are read fresh from the table, so assertions see what was stored there and not
        // the adapter's copy.
        List<DownItem> rows = db.fetchCategoryContent(0);
        db.close();
        return rows;
    }

    @Before
    public void login() {
        // The login comes before clear(), so the test starts from an empty folder and no play
        // mark.
        host.login("alice", "alice123");
        clear();
    }

    @After
    public void clearFiles() {
        // The folder is cleared twice around dropping the setting. The first pass empties
        // whichever folder was in use (the card's after the SD card test), and the second empties
        // the default folder once the setting is gone.
        clear();
        Prefs.remove(Constants.SETTING_SDCARD);
        clear();
    }

    private void openStorageTab() {
        activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Idling after setup lets start-up work finish before the tab is tapped.
        idle();
        activity.findViewById(R.id.tab_storage).performClick();
        idle();
    }

    private View page(int position) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(position).performClick();
        idle();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", which
        // finds the page's fragment under the storage fragment.
        return activity.getSupportFragmentManager().findFragmentByTag("storage").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private static List<String> titles(View page) {
        // Only rows that are laid out count, which is enough for the few files these tests write.
        RecyclerView list = page.findViewById(R.id.storage_list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.storage_item_title)).getText().toString());
        }
        return titles;
    }

    private static View rowOf(View page, String title) {
        // For a missing title, indexOf gives -1 and getChildAt returns null.
        return ((RecyclerView) page.findViewById(R.id.storage_list)).getChildAt(titles(page).indexOf(title));
    }

    private static void touch(View view, int action, float x, float y) {
        // The event's down time is 0; the event is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void categoryPagesShowTheirFinishedFilesAndATapPlaysOne() throws IOException {
        // starlight_01 is finished (state 2), starlight_02 is not (1), and rain has a file but no
        // row, with category 3 from its name.
        File starlight = file("starlight_01__1051_0_2.mp4");
        row(starlight, 1051, 2);
        row(file("starlight_02__1052_0_2.mp4"), 1052, 1);
        File rain = file("rain__1021_0_3.mp4");
        openStorageTab();

        View all = page(0);
        // Page 0 shows two titles: the unfinished 1052 is left out and rain appears from its file
        // alone. Titles drop the __index_order_category part of the name.
        assertEquals(2, titles(all).size());
        assertTrue(titles(all).containsAll(List.of("starlight_01.mp4", "rain.mp4")));
        // Page 1 holds starlight (category 2), page 2 holds rain (category 3), and page 3 shows
        // its empty view.
        assertEquals(List.of("starlight_01.mp4"), titles(page(1)));
        assertEquals(List.of("rain.mp4"), titles(page(2)));
        assertEquals(View.VISIBLE, page(3).findViewById(R.id.noexist_layout).getVisibility());

        // The page is fetched again after the switches so that the row views belong to page 0 as
        // it is shown now.
        all = page(0);
        View row = rowOf(all, "starlight_01.mp4");
        assertEquals("3분", ((TextView) row.findViewById(R.id.storage_item_play_time)).getText().toString());
        row.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The URI is the provider's authority, then /root, then the file's absolute path.
        assertEquals(Uri.parse("content://kr.selmelor.smartcrew3down.provider/root" + starlight.getAbsolutePath()), play.getData());
        assertEquals("video/mp4", play.getType());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The played row shows its play icon, and the pref keyed "1051" now holds 1051.
        assertEquals(View.VISIBLE, row.findViewById(R.id.play_icon).getVisibility());
        assertEquals(1051, Prefs.getInt("1051"));

        // The file went away (another app deleted it) while its row was shown: the mark moves, nothing plays.
        rain.delete();
        rowOf(all, "rain.mp4").performClick();
        // Only a toast with 재생안됨 appears, and no activity is started.
        assertEquals("재생안됨", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, rowOf(all, "rain.mp4").findViewById(R.id.play_icon).getVisibility());
        assertEquals(View.GONE, rowOf(all, "starlight_01.mp4").findViewById(R.id.play_icon).getVisibility());
    }

    @Test
    public void scannedVideosWithoutAnIndexShowOnceEachAndPlayTheirOwnFile() throws IOException {
        // One downloaded row and two scanned videos whose names carry no index, so both scanned
        // rows share file_idx 0.
        row(file("starlight_01__1051_0_2.mp4"), 1051, 2);
        File winter = file("겨울여행.mp4");
        scanned(file("여름휴가.mp4"), "2분");
        scanned(winter, "5분");
        openStorageTab();

        View all = page(0);
        // Three files give exactly three titles: no scanned video is shown twice.
        assertEquals(3, titles(all).size());
        assertTrue(titles(all).containsAll(List.of("starlight_01.mp4", "여름휴가.mp4", "겨울여행.mp4")));
        assertEquals("2분", ((TextView) rowOf(all, "여름휴가.mp4").findViewById(R.id.storage_item_play_time)).getText().toString());
        assertEquals("5분", ((TextView) rowOf(all, "겨울여행.mp4").findViewById(R.id.storage_item_play_time)).getText().toString());
        rowOf(all, "겨울여행.mp4").performClick();
        // The path proves that the tap opened winter's own file, not the other row with file_idx
        // 0.
        assertEquals("/root" + winter.getAbsolutePath(), shadowOf(activity).getNextStartedActivity().getData().getPath());
    }

    @Test
    public void fileNamesCarryIndexOrderAndCategory() {
        // splitFileInfo gives index, order, category, display name and extension. splitFileInfo2
        // gives the same, but with the base name without its extension.
        assertArrayEquals(new String[] {"1051", "3", "2", "star_01.mp4", ".mp4"}, Common.splitFileInfo("star_01__1051_3_2.mp4"));
        assertArrayEquals(new String[] {"1051", "3", "2", "star_01", ".mp4"}, Common.splitFileInfo2("star_01__1051_3_2.mp4"));
        // An older name without the order number, and a name the app did not give.
        assertArrayEquals(new String[] {"1051", "2", "star_01", ".mp4"}, Common.splitFileInfo("star_01__1051_2.mp4"));
        // A name without the pattern yields five nulls.
        assertArrayEquals(new String[5], Common.splitFileInfo("holiday.mp4"));
    }

    /** The files a, b, c (file_idx 11, 12, 13, category 2) are named with these orders. */
    private static void assertNamed(String... titlesInOrder) {
        for (int i = 0; i < titlesInOrder.length; i++) {
            String name = titlesInOrder[i].replace(".mp4", "");
            // The file index comes from the first letter ('a' gives 11, 'b' 12, 'c' 13), and the
            // order is the position plus 1, so b in second place must be b__12_2_2.mp4.
            assertTrue(new File(Common.getSdcardStorage(), name + "__" + (name.charAt(0) - 'a' + 11) + "_" + (i + 1) + "_2.mp4").exists());
        }
    }

    @Test
    public void draggingRenamesTheFilesToTheirNewOrder() throws IOException {
        // Freshly downloaded files: order 0 in every name, so the list starts in the folder's order.
        row(file("a__11_0_2.mp4"), 11, 2);
        // b and c have files but no rows; only a has a row.
        file("b__12_0_2.mp4");
        file("c__13_0_2.mp4");
        openStorageTab();
        View page = page(0);
        List<String> before = titles(page);

        RecyclerView list = page.findViewById(R.id.storage_list);
        View row = list.getChildAt(0), handle = row.findViewById(R.id.arrayButton);
        // The touch aims at the handle's centre in list coordinates: the row's top plus the
        // handle's offset inside the row.
        float x = handle.getLeft() + handle.getWidth() / 2f, y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        // Six moves carry the finger 1.3 row heights down, past the second row but not the third,
        // so only the first two rows swap.
        for (int step = 1; step <= 6; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + row.getHeight() * 1.3f * step / 6);
        }
        touch(list, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.3f);
        idle();
        List<String> moved = List.of(before.get(1), before.get(0), before.get(2));
        assertEquals(moved, titles(page));
        // All three files are renamed with orders 1, 2 and 3 to match the swapped list.
        assertNamed(moved.toArray(new String[0]));
        rowOf(page, before.get(0)).performClick();
        // The moved row now plays its renamed file with order 2; \d allows file index 11, 12 or
        // 13.
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().getPath().matches(".*/" + before.get(0).replace(".mp4", "") + "__1\\d_2_2\\.mp4"));

        // A fast drag: the helper reports one move over two rows.
        ((StorageAdapter) list.getAdapter()).onItemMove(0, 2);
        // Moving position 0 to 2 shifts the others up, which turns [m0, m1, m2] into [m1, m2, m0].
        List<String> jumped = List.of(moved.get(1), moved.get(2), moved.get(0));
        assertNamed(jumped.toArray(new String[0]));
        // rows() holds only a's row. Its array number becomes its new 1-based place, and its
        // realname carries that number.
        DownItem a = rows().get(0);
        assertEquals(jumped.indexOf("a.mp4") + 1, a.getArrayNum());
        assertEquals("a__11_" + a.getArrayNum() + "_2.mp4", a.getRealname());

        // Leaving the tab and coming back reloads the list, and the new order must survive the
        // reload.
        activity.findViewById(R.id.tab_download).performClick();
        idle();
        activity.findViewById(R.id.tab_storage).performClick();
        idle();
        assertEquals(jumped, titles(page(0)));
    }

    @Test
    public void inEditModeACheckOnARowMovedByADragMarksItsOwnFile() throws IOException {
        // a has a row and b only a file; orders 1 and 2 put a first.
        row(file("a__11_1_2.mp4"), 11, 2);
        file("b__12_2_2.mp4");
        openStorageTab();
        View page = page(0);
        activity.findViewById(R.id.left_btn_layout).performClick();
        idle();
        StorageAdapter adapter = (StorageAdapter) ((RecyclerView) page.findViewById(R.id.storage_list)).getAdapter();
        // The move puts a below b, so the check then taps a's row at its new place.
        adapter.onItemMove(0, 1);
        idle();
        rowOf(page, "a.mp4").findViewById(R.id.del_check).performClick();
        // The check lands on the item now at position 1 (a), not on position 0 where a used to be.
        assertEquals(List.of(false, true), List.of(adapter.getItem(0).isCheck(), adapter.getItem(1).isCheck()));
    }

    @Test
    public void editModeDeletesTheCheckedFilesAndRows() throws IOException {
        // spring has a row, while sea exists only as a file, so the delete must cover both kinds.
        File spring = file("spring_01__1011_1_2.mp4"), sea = file("sea_01__1021_2_2.mp4");
        row(spring, 1011, 2);
        openStorageTab();
        page(1);
        View page = page(0);

        activity.findViewById(R.id.left_btn_layout).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.edit_layout).getVisibility());
        // The all-check box marks every row on the page.
        page.findViewById(R.id.all_check).performClick();
        page.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();

        // Both files and the only row go, the page shows its empty view, and edit mode ends with
        // the label back at 편집.
        assertFalse(spring.exists());
        assertFalse(sea.exists());
        assertTrue(rows().isEmpty());
        assertEquals(View.VISIBLE, page.findViewById(R.id.noexist_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.edit_layout).getVisibility());
        assertEquals("편집", ((TextView) activity.findViewById(R.id.leftText)).getText().toString());
    }

    @Test
    public void theSdCardSettingShowsTheCardsOwnFiles() throws IOException {
        // rain is written into the default folder before the setting changes.
        file("rain__1021_0_3.mp4");
        // With an external dir named card and the setting on, the storage folder moves to the
        // card, as the path check shows.
        ShadowEnvironment.addExternalDir("card");
        Prefs.putBoolean(Constants.SETTING_SDCARD, true);
        File onCard = file("starlight_01__1051_0_2.mp4");
        assertTrue(onCard.getPath().contains("/card/"));
        openStorageTab();

        View all = page(0);
        // Only the card's file shows; rain in the default folder is not listed.
        assertEquals(List.of("starlight_01.mp4"), titles(all));
        rowOf(all, "starlight_01.mp4").performClick();
        assertEquals(Uri.parse("content://kr.selmelor.smartcrew3down.provider/root" + onCard.getAbsolutePath()),
                shadowOf(activity).getNextStartedActivity().getData());
    }
}
