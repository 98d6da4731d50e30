/*
 * Runs the app start from the launcher intent through IntroActivity to the screen that follows,
 * using Start.open. Start.open is told which activity class to expect. The tests change the state
 * before the start: the lock flag, a saved login (right or wrong), a stopped server, or a denied
 * permission. They then check the chosen screen, Prefs values, toasts or dialogs, and how many
 * shortcut broadcasts were sent.
 */
package kr.selmelor.smartcrew3down.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.Start;
import kr.selmelor.smartcrew3down.base.SmartFileBaseApplication;
import kr.selmelor.smartcrew3down.common.Prefs;

/** J1 app start and J2 auto-login: from the launcher through the intro to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class IntroJobTest {

    @Rule
    public Host host = new Host();

    /**
     * Counts the broadcasts with the launcher's INSTALL_SHORTCUT action that the application has
     * sent so far in the test.
     */
    private static long shortcutInstalls() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
    }

    @Test
    public void theLauncherShowsTheIntroThenTheMainScreenWithItsTabBar() throws Exception {
        // The start must end on MainTabActivity, and the result is cast to it for the view checks
        // below.
        MainTabActivity main = (MainTabActivity) Start.open(Start.launcher(), MainTabActivity.class, 0, false).get();

        assertTrue(main.findViewById(R.id.tab_storage).isShown());
        assertTrue(main.findViewById(R.id.tab_web).isSelected());
        assertNotNull(SmartFileBaseApplication.downManager.getService());
        assertNotNull(((SmartFileBaseApplication) main.getApplication()).getGridControl());
        // The first start sends one shortcut broadcast. Building MainTabActivity a second time
        // must not send another, so the count stays at 1.
        assertEquals(1, shortcutInstalls());
        Robolectric.buildActivity(MainTabActivity.class).setup();
        assertEquals(1, shortcutInstalls());
    }

    @Test
    public void withTheLockOnTheIntroOpensTheLockScreen() throws Exception {
        Prefs.put("password_use", true);
        // No assertion follows. The test relies on Start.open reaching PassWordActivity when
        // password_use is true.
        Start.open(Start.launcher(), PassWordActivity.class, 0, false);
    }

    @Test
    public void deniedPermissionsCloseTheApp() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Reports READ_PHONE_STATE as denied under request code 300, which makes the intro show
        // its permission dialog.
        intro.onRequestPermissionsResult(300, new String[]{"android.permission.READ_PHONE_STATE"}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("저장소 & 전환 권한이 필요합니다.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the looper lets the work posted by the negative button run before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(intro.isFinishing());
    }

    @Test
    public void aSavedLoginLogsInAndStoresTheNewMarks() throws Exception {
        host.login("alice", "alice123");
        Start.open(Start.launcher(), MainTabActivity.class, 0, false);
        // After an auto-login with a good saved login, both new marks are stored as true and
        // webLogin stays false.
        assertTrue(Prefs.getBoolean("event_new_mark"));
        assertTrue(Prefs.getBoolean("notice_new_mark"));
        assertFalse(Prefs.getBoolean("webLogin"));
    }

    @Test
    public void anAutoLoginWithoutAnAnswerGoesOnToTheMainScreen() throws Exception {
        host.login("alice", "alice123");
        // With the server stopped, the auto-login gets no answer, yet the start is still expected
        // to reach MainTabActivity.
        host.server.stop();
        Start.open(Start.launcher(), MainTabActivity.class, 0, false);
    }

    @Test
    public void aWrongSavedPasswordIsToldAndTheWebLoginPageOpens() throws Exception {
        host.login("alice", "alice999");
        MainTabActivity main = (MainTabActivity) Start.open(Start.launcher(), MainTabActivity.class, 0, false).get();
        // A wrong saved password shows the error_0102 toast, and the main screen's WebView then
        // loads the web login address.
        assertEquals(main.getString(R.string.error_0102), ShadowToast.getTextOfLatestToast());
        WebView web = main.findViewById(R.id.mywebview);
        assertEquals(WebviewActivity.WebBrowserFragment.WebLoginUrl, shadowOf(web).getLastLoadedUrl());
    }
}
