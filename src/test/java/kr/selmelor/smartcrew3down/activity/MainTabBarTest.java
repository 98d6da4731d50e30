/*
 * Checks that MainTabActivity rebuilds the current tab's screen when it resumes. After the storage
 * tab is tapped, a pause and resume must put a new StorageTabFragment in main_frame, not keep the
 * same instance. The tab selection must also stay on storage.
 */
package kr.selmelor.smartcrew3down.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.fragment.StorageTabFragment;
import kr.selmelor.smartcrew3down.Host;

/** The tab bar: a tab chosen again (as onResume does for the current one) rebuilds its screen. */
@RunWith(RobolectricTestRunner.class)
public class MainTabBarTest {

    @Rule
    public Host host = new Host();

    @Test
    public void resumingRebuildsTheCurrentTabsScreen() {
        host.login("alice", "alice123");
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        MainTabActivity activity = controller.get();
        // Idling lets the first tab's fragment transaction and any posted work finish before the
        // selection is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.tab_web).isSelected());

        // The looper is idled after the tap so the fragment change is committed before main_frame
        // is read.
        activity.findViewById(R.id.tab_storage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        assertTrue(shown instanceof StorageTabFragment);

        // Resuming selects the current tab again, and assertNotSame below proves that this
        // produces a new fragment instance.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment rebuilt = activity.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        assertTrue(rebuilt instanceof StorageTabFragment);
        assertNotSame(shown, rebuilt);
        assertTrue(activity.findViewById(R.id.tab_storage).isSelected());
        assertFalse(activity.findViewById(R.id.tab_web).isSelected());
    }
}
