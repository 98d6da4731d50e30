/*
 * Exercises MainTabActivity's tab bar. The tests cover which fragment each tab puts in main_frame,
 * and the toolbar height. They cover the tab that onResume picks from the saved login and Prefs
 * flags, and the new mark driven by event_new_mark. They also cover the download and storage
 * badges, and the back presses that end the process. open() must run first in each test, because
 * it sets the controller and main fields that the helpers tap(), resumed() and screen() use. After
 * each test, clearStorage() deletes the files that downloads left in storage.
 */
package kr.selmelor.smartcrew3down.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.fragment.BuyDataTabFragment;
import kr.selmelor.smartcrew3down.fragment.DisOnSomethingTab;
import kr.selmelor.smartcrew3down.fragment.DonwListFragement;
import kr.selmelor.smartcrew3down.fragment.MainTabFragment.TabItem;
import kr.selmelor.smartcrew3down.fragment.StorageTabFragment;

/** J10: the main screen's tab bar, the tab chosen on resume, the badges, the new mark and leaving with back. */
@RunWith(RobolectricTestRunner.class)
public class MainTabJobTest {

    @Rule
    public Host host = new Host();

    /**
     * Set by open() and used by every helper. They are null until open() has run.
     */
    private ActivityController<MainTabActivity> controller;
    private MainTabActivity main;

    private void open() {
        controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        main = controller.get();
        // Idling lets the fragment transactions and posted work from setup finish before the test
        // reads views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int tab) {
        main.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pauses and resumes the screen, idles, and returns the tab that onResume chose.
     */
    private TabItem resumed() {
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        return main.mainTab.getCurrentTab();
    }

    private Class<?> screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_frame).getClass();
    }

    @After
    public void clearStorage() {
        // Deletes each file directly under the storage directory, so download counts in the next
        // test start from nothing.
        for (File left : new File(Common.getSdcardStorage()).listFiles())
            left.delete();
    }

    @Test
    public void eachTabBringsUpItsScreen() {
        host.login("alice", "alice123");
        open();
        assertEquals(WebviewActivity.WebBrowserFragment.class, screen());
        // On the web tab the toolbar's height is 0.
        assertEquals(0, main.getToolbar().getLayoutParams().height);
        int[] tabs = {R.id.tab_storage, R.id.tab_download, R.id.tab_buy, R.id.tab_dis_on, R.id.tab_web};
        Class<?>[] screens = {StorageTabFragment.class, DonwListFragement.class, BuyDataTabFragment.class, DisOnSomethingTab.class,
                WebviewActivity.WebBrowserFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            tap(tabs[i]);
            assertEquals(screens[i], screen());
            assertTrue(main.findViewById(tabs[i]).isSelected());
        }
        tap(R.id.tab_buy);
        // The buy tab sets the toolbar to 50 dp rounded to pixels. At density 1.5 that is (int)(75
        // + 0.5) = 75, and at density 2 it is 100.
        assertEquals((int) (50 * main.getResources().getDisplayMetrics().density + 0.5f), main.getToolbar().getLayoutParams().height);
    }

    @Test
    public void resumingChoosesTheTabByTheSavedLogin() {
        open();
        // Without a saved login, the screen opens on WEB_BROWSER, and a resume after tapping
        // download moves to STORAGE.
        assertEquals(TabItem.WEB_BROWSER, main.mainTab.getCurrentTab());
        tap(R.id.tab_download);
        assertEquals(TabItem.STORAGE, resumed());

        // With a saved login, a resume keeps DOWNLOAD.
        host.login("alice", "alice123");
        tap(R.id.tab_download);
        assertEquals(TabItem.DOWNLOAD, resumed());
        // With is_going_to_login set to "Y", a resume picks BUY_ITEM. It is checked twice to show
        // that the next resume gives the same tab.
        Prefs.put("is_going_to_login", "Y");
        assertEquals(TabItem.BUY_ITEM, resumed());
        assertEquals(TabItem.BUY_ITEM, resumed());
        tap(R.id.tab_download);
        // With webLogin true, a resume picks WEB_BROWSER over the tapped download tab.
        Prefs.putBoolean("webLogin", true);
        assertEquals(TabItem.WEB_BROWSER, resumed());
        // The MOBILE tab resumes as DIS_ON_SOMETHING with a login, and as STORAGE once the login
        // is cleared.
        main.mainTab.changeTab(TabItem.MOBILE, false);
        assertEquals(TabItem.DIS_ON_SOMETHING, resumed());
        host.login("", "");
        main.mainTab.changeTab(TabItem.MOBILE, false);
        assertEquals(TabItem.STORAGE, resumed());
    }

    @Test
    public void theNewMarkFollowsTheServersCounts() {
        host.login("alice", "alice123");
        open();
        View mark = main.findViewById(R.id.new_top_mark);
        // The test waits until both the stored flag and the visible mark agree.
        Host.waitFor(() -> Prefs.getBoolean("event_new_mark") && mark.getVisibility() == View.VISIBLE);
        // Clearing the login and then resuming clears event_new_mark and hides the mark.
        host.login("", "");
        resumed();
        assertFalse(Prefs.getBoolean("event_new_mark"));
        assertFalse(mark.isShown());
    }

    @Test
    public void queuedAndFinishedDownloadsShowOnTheBadgesUntilTheirTabOpens() {
        host.login("alice", "alice123");
        open();
        // Requests board 101, whose two files make the download badge read "2".
        main.requestData(101);
        TextView queued = main.findViewById(R.id.download_cnt), stored = main.findViewById(R.id.storage_cnt);
        Host.waitFor(() -> queued.isShown() && queued.getText().toString().equals("2"));
        // on mobile data the queue starts once the user agrees
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The neutral button lets the queue start.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.waitFor(() -> stored.isShown() && stored.getText().toString().equals("2"));
        // Once both files are stored, the download badge hides and the storage badge reads "2"
        // until the storage tab is opened.
        assertFalse(queued.isShown());
        tap(R.id.tab_storage);
        assertFalse(stored.isShown());
    }

    @Test
    public void backTwiceLeavesTheApp() {
        open();
        main.onBackPressed();
        assertEquals(main.getString(R.string.activity_main_onbackpress), ShadowToast.getTextOfLatestToast());
        // After 1600 ms the first press no longer counts. The next press only shows the toast
        // again, and the press after it kills the process.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        main.onBackPressed();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
