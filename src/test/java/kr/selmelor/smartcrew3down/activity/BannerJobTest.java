/*
 * Checks that the main tab screen shows the server's event banner as an EventDialog, and that the
 * "don't show again" tick is kept per banner code. banner() builds MainTabActivity, lets 1.5
 * seconds of wall time pass so the server's answer can arrive, and then returns the latest dialog.
 * It returns that dialog only if it is a showing EventDialog, and null otherwise. The tests share
 * state through the Prefs keys banner_onoff and banner_ecode, which the dialog writes and the next
 * start reads.
 */
package kr.selmelor.smartcrew3down.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.base.EventDialog;
import kr.selmelor.smartcrew3down.common.Prefs;

/** J18: the main screen shows the server's event banner until the user asks not to see that banner again. */
@RunWith(RobolectricTestRunner.class)
public class BannerJobTest {

    @Rule
    public Host host = new Host();

    /**
     * The address the banner's WebView must have loaded last. It has to match what the server
     * answers for the current banner.
     */
    private static final String BANNER = "http://m.service.example/event/banner3.html";

    /** The main screen as it comes up; the banner it shows, once the server has answered. */
    private static Dialog banner() {
        Robolectric.buildActivity(MainTabActivity.class).setup();
        // The deadline is fixed before waiting. The condition turns true only after 1500 ms of
        // wall time, so the app gets at least that long to fetch and show the banner.
        long answered = System.currentTimeMillis() + 1500;
        Host.waitFor(() -> System.currentTimeMillis() > answered);
        Dialog shown = ShadowDialog.getLatestDialog();
        // Yields null both when the newest dialog is of another type and when it has been
        // dismissed. Callers can therefore use assertNull to prove that no banner came up.
        return shown instanceof EventDialog && shown.isShowing() ? shown : null;
    }

    @Test
    public void theBannerShowsUntilTheUserTicksDontShowAgain() {
        Dialog dialog = banner();
        assertEquals(BANNER, shadowOf((WebView) dialog.findViewById(R.id.event_webview)).getLastLoadedUrl());
        // The box is ticked before dismiss(), and the stored pair is checked afterwards:
        // banner_onoff becomes true and banner_ecode becomes 3, the code of the banner just shown.
        dialog.findViewById(R.id.event_onoff).performClick();
        dialog.dismiss();
        assertTrue(Prefs.getBoolean("banner_onoff"));
        assertEquals(3, Prefs.getInt("banner_ecode"));

        // Clears Robolectric's record of the latest dialog, so the second banner() call sees only
        // what the new activity shows.
        ShadowDialog.reset();
        assertNull(banner());
    }

    @Test
    public void aNewBannerShowsDespiteDontShowAgain() {
        // A saved opt-out for code 2 does not hide a banner with a different code. The banner
        // still shows, and banner_ecode moves on to 3.
        Prefs.put("banner_onoff", true);
        Prefs.put("banner_ecode", 2);
        assertTrue(banner() != null);
        assertEquals(3, Prefs.getInt("banner_ecode"));
    }

    @Test
    public void aPushMessageComesBeforeTheBanner() {
        // The push_msg extra is given to MainTabActivity when it is built. A push alert is
        // expected alongside the banner.
        Robolectric.buildActivity(MainTabActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class).putExtra("push_msg", "새 소식")).setup();
        long answered = System.currentTimeMillis() + 1500;
        Host.waitFor(() -> System.currentTimeMillis() > answered);
        AlertDialog push = ShadowAlertDialog.getLatestAlertDialog();
        // The push alert must be the newest dialog, so it sits in front of any banner. Only after
        // its neutral button is pressed does an EventDialog become the latest dialog.
        assertEquals(push, ShadowDialog.getLatestDialog());
        assertEquals("새 소식", shadowOf(push).getMessage().toString());
        push.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EventDialog);
    }
}
