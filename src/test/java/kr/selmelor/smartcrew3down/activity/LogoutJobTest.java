/*
 * Logs out from the settings screen's login row and checks everything the logout leaves behind.
 * openLogout() saves a login, opens SettingActivity, taps the row, and builds LogoutActivity from
 * the intent that settings started. With no download running, the logout button logs out at once.
 * With a download running, a confirm dialog comes first, and confirming cancels the task.
 * assertLoggedOut() holds the checks both paths share: cleared id and pw, an empty
 * Common.downLoadTaskMap, and a started LoginActivity.
 */
package kr.selmelor.smartcrew3down.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.data.DownItem;
import kr.selmelor.smartcrew3down.network.IResource;
import kr.selmelor.smartcrew3down.request.DownLoadListRequest;
import kr.selmelor.smartcrew3down.service.DownLoadService;
import kr.selmelor.smartcrew3down.task.DownLoadTask;

/** Logout from the settings' login row: asked first while a download runs; the tasks stop, the login is cleared, the login screen opens. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

    @Rule
    public Host host = new Host();

    private LogoutActivity openLogout() {
        host.login("alice", "alice123");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView row = settings.findViewById(R.id.setting_login);
        // The row shows the saved id followed by the logout label.
        assertEquals("alice 로그아웃", row.getText().toString());
        row.performClick();
        LogoutActivity logout = Robolectric.buildActivity(LogoutActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("alice", ((TextView) logout.findViewById(R.id.logout_id)).getText().toString());
        return logout;
    }

    /**
     * id and pw are expected to be empty strings afterwards. The LoginActivity intent is also
     * built, to check that the login screen starts from it.
     */
    private static void assertLoggedOut(LogoutActivity logout) {
        assertEquals("", Prefs.getString("id"));
        assertEquals("", Prefs.getString("pw"));
        assertTrue(Common.downLoadTaskMap.isEmpty());
        assertTrue(logout.isFinishing());
        Intent next = shadowOf(logout).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, next).setup();
    }

    @Test
    public void withoutADownloadTheLoginIsClearedAtOnce() {
        LogoutActivity logout = openLogout();
        logout.findViewById(R.id.logout_btn).performClick();
        assertLoggedOut(logout);
    }

    @Test
    public void aRunningDownloadIsCancelledAfterConfirming() throws Exception {
        LogoutActivity logout = openLogout();
        IResource[] files = new IResource[1];
        // The callback stores its resource in a one-slot array, because a lambda cannot assign to
        // a local variable.
        new DownLoadListRequest(101).request(resource -> files[0] = resource);
        Host.waitFor(() -> files[0] != null);
        DownItem item = (DownItem) files[0].getList().get(0);
        DownLoadService service = logout.getDownLoadService();
        DownLoadTask task;
        // the server answers nothing while it is held, so the download stays running
        synchronized (host.server) {
            // The task is created, then started, then looked up in Common.downLoadTaskMap by the
            // file's realname. The map is the same one that assertLoggedOut expects to be empty.
            service.makeDownLoadTask(item, 0, null, null);
            service.startDown(item.realname, null, null);
            // Polls every 5 ms until getState returns 1, the state the test needs before it taps
            // logout.
            task = Common.downLoadTaskMap.get(item.realname);
            while (task.getState() != 1) Thread.sleep(5);

            // The lock stays held through the tap and the checks, so the download is still running
            // when logout asks for confirmation.
            logout.findViewById(R.id.logout_btn).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(logout.getString(R.string.logout_msg), shadowOf(dialog).getMessage().toString());
            // The neutral button confirms the logout.
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            // Idling runs the work the confirmation posted, including the cancel, before the task
            // is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(task.isCancelled());
            assertLoggedOut(logout);
        }
        // Once the lock is released, the server can answer and the task can end. The test waits
        // for state 0 before deleting the file.
        Host.waitFor(() -> task.getState() == 0);
        // Deletes the partly written file from storage, so later tests do not find it there.
        new File(Common.getSdcardStorage(), item.realname).delete();
    }
}
