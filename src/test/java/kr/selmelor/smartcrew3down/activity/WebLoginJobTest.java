/*
 * Builds the web login screen from the intent that the settings' web login item starts and checks
 * the page it loads. It then invokes the page bridge's loginCallback twice. The first call comes
 * while the WebView client has an outside page started, and the second after the client restarts
 * on the login page's own address. Only the second call must store the id and password in Prefs,
 * finish the login screen and start the main screen, so the order of onPageStarted and the
 * callback carries the test.
 */
package kr.selmelor.smartcrew3down.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.common.Prefs;

/** Web login from the settings: the login page's loginCallback (from its own site only) stores the id and password and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WebLoginJobTest {

    @Rule
    public Host host = new Host();

    @Test
    public void theLoginPagesCallbackStoresTheLoginAndOpensTheMainScreen() throws Exception {
        // No host.login call is made, so the assertNull after the first callback depends on no id
        // having been stored by anything else.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_web_login).performClick();
        WebLoginActivity login = Robolectric.buildActivity(WebLoginActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        WebView page = login.findViewById(R.id.login_webview);
        assertEquals("http://m.downloadhub.example/?sskind=app&package_name=kr.selmelor.smartcrew3down&px=2", shadowOf(page).getLastLoadedUrl());

        Object bridge = shadowOf(page).getJavascriptInterface("android");
        // The method is looked up by its exact parameter types, a boolean and three strings; the
        // last string is passed empty in both calls.
        Method loginCallback = bridge.getClass().getMethod("loginCallback", boolean.class, String.class, String.class, String.class);
        loginCallback.setAccessible(true);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Reporting a page from another host as started makes the next callback come from a
        // foreign page, and that callback must change nothing.
        client.onPageStarted(page, "http://elsewhere.example/", null);
        loginCallback.invoke(bridge, true, "bob", "bob123", "");
        assertNull(Prefs.getString("id"));
        // When the callback is ignored, the login screen stays open.
        assertFalse(login.isFinishing());

        // Restarting on the login page's own address is what lets the identical call take effect.
        client.onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
        loginCallback.invoke(bridge, true, "bob", "bob123", "");
        assertEquals("bob", Prefs.getString("id"));
        assertEquals("bob123", Prefs.getString("pw"));
        assertTrue(login.isFinishing());
        assertEquals(MainTabActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
