package kr.selmelor.smartcrew3down.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.activity.MainTabActivity;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.Prefs;
import replacement.Server;

/** The storage tab's pages: dragging a row by its handle reorders the files; edit mode deletes the checked ones. */
@RunWith(RobolectricTestRunner.class)
public class StoragePageTest {

    private Server server;
    private MainTabActivity activity;
    private File spring, sea;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File file(String name) throws IOException {
        File file = new File(Common.getSdcardStorage(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        return file;
    }

    @Before
    public void openStorageTab() throws IOException {
        server = Server.start();
        Prefs.put("id", "alice");
        Prefs.put("pw", "alice123");
        for (File left : new File(Common.getSdcardStorage()).listFiles()) {
            left.delete();
        }
        spring = file("spring_01__1011_1_2.mp4");
        sea = file("sea_01__1021_2_2.mp4");
        activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.tab_storage).performClick();
        idle();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private View page(int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("storage").getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    private String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.storage_item_title)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingTheFirstRowBelowTheSecondRenamesBothFiles() {
        RecyclerView list = page(0).findViewById(R.id.storage_list);
        assertEquals("spring_01.mp4", title(list, 0));
        View row = list.getChildAt(0), handle = row.findViewById(R.id.arrayButton);
        float x = handle.getLeft() + handle.getWidth() / 2f, y = row.getTop() + handle.getTop() + handle.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        for (int step = 1; step <= 6; step++) {
            touch(list, MotionEvent.ACTION_MOVE, x, y + row.getHeight() * 1.3f * step / 6);
        }
        touch(list, MotionEvent.ACTION_UP, x, y + row.getHeight() * 1.3f);
        idle();

        assertFalse(spring.exists());
        assertTrue(new File(Common.getSdcardStorage(), "sea_01__1021_1_2.mp4").exists());
        assertTrue(new File(Common.getSdcardStorage(), "spring_01__1011_2_2.mp4").exists());
        assertEquals("sea_01.mp4", title(list, 0));
    }

    @Test
    public void editModeDeletesTheCheckedFiles() {
        ViewGroup titles = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        titles.getChildAt(1).performClick();
        idle();
        titles.getChildAt(0).performClick();
        idle();

        activity.findViewById(R.id.left_btn_layout).performClick();
        View page = page(0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.edit_layout).getVisibility());
        page.findViewById(R.id.all_check).performClick();
        page.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();

        assertFalse(spring.exists());
        assertFalse(sea.exists());
        assertEquals(View.VISIBLE, page.findViewById(R.id.noexist_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.edit_layout).getVisibility());
        assertEquals("편집", ((TextView) activity.findViewById(R.id.leftText)).getText().toString());
    }
}
