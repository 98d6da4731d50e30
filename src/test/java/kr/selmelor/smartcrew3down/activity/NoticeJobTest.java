/*
 * Drives the notice entry of the settings screen from start to finish. It logs in, taps the notice
 * item and builds NoticeActivity from the intent that the settings screen started. It then checks
 * that the notice WebView loads the notice list with the user's id appended. Last, it calls the
 * page's "android" bridge by reflection, as the page's script would, and checks that the link
 * leaves the app.
 */
package kr.selmelor.smartcrew3down.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.R;

/** Notices from the settings: the user's notice page, whose clickEventUrl opens a link outside the app. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobTest {

    @Rule
    public Host host = new Host();

    @Test
    public void theNoticePageLoadsForTheIdAndOpensItsLinks() throws Exception {
        // The login comes first because the loaded address must carry this user's id, "alice", as
        // its id parameter.
        host.login("alice", "alice123");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_notice).performClick();
        // The notice screen is built from the intent the settings screen started, so it gets the
        // same extras a real tap passes.
        NoticeActivity notice = Robolectric.buildActivity(NoticeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        WebView page = notice.findViewById(R.id.event_web);
        assertEquals("http://m.service.example/asp_app/android/notice_list.html?id=alice", shadowOf(page).getLastLoadedUrl());

        Object bridge = shadowOf(page).getJavascriptInterface("android");
        Method clickEventUrl = bridge.getClass().getMethod("clickEventUrl", String.class);
        // setAccessible lets the reflective call reach the method even when the bridge class
        // itself is not public.
        clickEventUrl.setAccessible(true);
        clickEventUrl.invoke(bridge, "http://m.service.example/event/banner3.html");
        // An ACTION_VIEW intent carrying the clicked address shows that the link is handed to
        // another app rather than loaded in the notice WebView.
        Intent opened = shadowOf(notice).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("http://m.service.example/event/banner3.html"), opened.getData());
    }
}
