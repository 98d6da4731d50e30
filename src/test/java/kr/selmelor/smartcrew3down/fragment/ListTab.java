package kr.selmelor.smartcrew3down.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.activity.MainTabActivity;
import kr.selmelor.smartcrew3down.fragment.MainTabFragment.TabItem;

/** A list tab (purchases or wish list) as a user works it: the tab bar, a page title, a row, a dialog. */
class ListTab {
    final MainTabActivity activity;

    /** The main screen (with the login the test saved), then the tab bar's button tab. */
    ListTab(int tab) {
        activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        idle();
        activity.findViewById(tab).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps page n's title and waits for its rows (or its empty view). */
    CategoryFragment open(int n) {
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(n).performClick();
        idle();
        CategoryFragment page = page();
        Host.waitFor(() -> page.items.size() > 0 || page.getView().findViewById(R.id.noexist_layout).getVisibility() == View.VISIBLE);
        return page;
    }

    /** The page in view. */
    CategoryFragment page() {
        for (Fragment f : activity.getSupportFragmentManager().findFragmentById(R.id.main_frame).getChildFragmentManager().getFragments())
            if (f.getUserVisibleHint()) return (CategoryFragment) f;
        return null;
    }

    TabItem currentTab() {
        return activity.mainTab.getCurrentTab();
    }

    /** The row showing title (one of those in view). */
    static View row(CategoryFragment page, String title) {
        ListView list = page.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.buyitem_title);
            if (shown != null && shown.getText().toString().equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    static TextView button(CategoryFragment page, String title) {
        return row(page, title).findViewById(R.id.buyitem_down);
    }

    /** Taps the row's button and waits for the dialog it leads to. */
    static AlertDialog tap(CategoryFragment page, String title) {
        return press(button(page, title));
    }

    /** Taps a button and waits for the dialog it leads to. */
    static AlertDialog press(View button) {
        ShadowAlertDialog.reset();
        button.performClick();
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** A slow finger drag on the list by dy pixels (no fling). */
    static void drag(CategoryFragment page, float dy) {
        View view = page.getView().findViewById(R.id.refresh_list);
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5000, MotionEvent.ACTION_MOVE, x, y + dy * i / 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 105000, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle();
    }
}
