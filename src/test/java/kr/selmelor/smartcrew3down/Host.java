package kr.selmelor.smartcrew3down;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import kr.selmelor.smartcrew3down.base.MyVolley;
import kr.selmelor.smartcrew3down.base.SmartFileBaseApplication;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.service.DownServiceManager;
import replacement.Server;

/**
 * The host's part around a job test (use as a @Rule): the replacement server for the test's length,
 * preferences, request queue and download tasks cleared of earlier tests' ones, the user's saved login, and waiting while the main
 * looper runs, as a device's would.
 */
public class Host extends ExternalResource {
    public Server server;

    @Override
    protected void before() throws Throwable {
        // Robolectric keeps static fields from test to test, where a device's process starts without them: the
        // application's DownServiceManager would still hold the service an earlier test's application bound.
        SmartFileBaseApplication.downManager.unBindService();
        SmartFileBaseApplication.downManager = DownServiceManager.newInstance(RuntimeEnvironment.getApplication());
        SmartFileBaseApplication.mDownLoadService = null;
        // Prefs keeps the first test's preferences for the whole run: each test starts without them
        Prefs.getPreferences().edit().clear().commit();
        // Common keeps the first test's Volley queue too: a request whose answer was still on the main looper when a
        // test ended stays in flight there, and holds back every later request to its URL. Each test gets a new one.
        MyVolley.getRequestQueue().stop();
        MyVolley.init(RuntimeEnvironment.getApplication());
        // Common keeps the download tasks (by file name) and the storage badge's count too: a task an earlier test left
        // reported to that test's service and screen when this test started it. Each test starts without them.
        Common.excuteTasKCancelAll();
        Common.storageCnt = 0;
        server = Server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** The id and password a login leaves in the preferences. */
    public void login(String id, String pw) {
        Prefs.put("id", id);
        Prefs.put("pw", pw);
    }

    /** Runs the main looper until done holds (at most about 20 s), then asserts it. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) break;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }
}
