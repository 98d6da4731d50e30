/*
 * Exercises the main screen's web tab through the WebTab helper. It covers the home address built
 * from the saved login or the one-shot webLogin flag, and the cookies and logout page that write
 * or clear the saved login. It also covers the bridge's loginCallback, GoToMarket and ViewVersion,
 * and which links the WebView client hands to other apps. Each new WebTab builds a fresh activity,
 * so a preference changed between two of them shows in the next one's address.
 */
package kr.selmelor.smartcrew3down.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebViewClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.common.Prefs;

/** J5: the web tab: its home page with the saved login, the web login page, cookies and the page's bridge, links by scheme. */
@RunWith(RobolectricTestRunner.class)
public class WebTabJobTest {
    @Rule
    public Host host = new Host();

    /**
     * Base address for the home page and the site's pages; cookies are set on this origin so that
     * pages finishing under it pick them up.
     */
    private static final String SITE = "http://m.filehub.example/";

    @Test
    public void theHomePageCarriesTheSavedLoginAndWebLoginOpensTheLoginPage() {
        host.login("alice", "alice123");
        // The saved id and password travel as userid and userpw query parameters after appver,
        // followed by the package parameter.
        assertEquals(SITE + "?sskind=app&package_name=kr.selmelor.smartcrew3down&appver=1.7.5&userid=alice&userpw=alice123"
                + "&package=kr.selmelor.smartcrew3down", new WebTab().loadedUrl());
        // A password containing & and = must arrive as %26 and %3D, so it cannot split into extra
        // query parameters.
        host.login("alice", "a&b=c");
        assertTrue(new WebTab().loadedUrl().contains("&userid=alice&userpw=a%26b%3Dc&package="));

        // With webLogin set, the tab loads the login variant with px=2 instead. The flag is
        // cleared once used, so the next start goes to the home page.
        Prefs.putBoolean("webLogin", true);
        assertEquals(SITE + "?sskind=app&package_name=kr.selmelor.smartcrew3down&px=2", new WebTab().loadedUrl());
        assertFalse(Prefs.getBoolean("webLogin"));
    }

    @Test
    public void thePagesCookiesAndLoginCallbackStoreOrClearTheLogin() throws Throwable {
        WebTab web = new WebTab();
        // The id and password sit in two separate cookies. A page finishing under the site copies
        // both into Prefs.
        CookieManager.getInstance().setCookie(SITE, "SMART_ID=bob");
        CookieManager.getInstance().setCookie(SITE, "SMART_PW2=bob123");
        web.client().onPageFinished(web.webView, SITE + "mypage.html");
        assertEquals("bob", Prefs.getString("id"));
        assertEquals("bob123", Prefs.getString("pw"));
        // Finishing the logout page clears the saved id to an empty string rather than removing
        // the key.
        web.client().onPageFinished(web.webView, SITE + "member/logout_exec.html");
        assertEquals("", Prefs.getString("id"));

        // web.call runs the bridge method on a thread of its own, as the page's script would. true
        // with an id and password stores both.
        web.call("loginCallback", true, "alice", "alice123", "s1");
        assertEquals("alice", Prefs.getString("id"));
        assertEquals("alice123", Prefs.getString("pw"));
        // false with empty strings clears the stored password to an empty string.
        web.call("loginCallback", false, "", "", "");
        assertEquals("", Prefs.getString("pw"));
    }

    @Test
    public void theBridgeOpensTheMarketAndTellsTheVersion() throws Throwable {
        WebTab web = new WebTab();
        // The package name becomes the id of a market details link in the started intent.
        web.call("GoToMarket", "com.example.viewer");
        assertEquals("market://details?id=com.example.viewer", shadowOf(web.activity).getNextStartedActivity().getDataString());
        assertEquals("1.7.5", web.call("ViewVersion"));
    }

    @Test
    public void linksLeaveThePageAsTheirSchemeAsks() {
        host.login("alice", "alice123");
        WebTab web = new WebTab();
        WebViewClient client = web.client();
        // Each pair maps a clicked link to the data the started view intent must carry. An intent
        // link with a package becomes that package's market page, a market link passes through as
        // is, and a video file on the site is opened outside the WebView.
        String[][] leaving = {{"intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end", "market://details?id=com.example.scanner"},
                {"market://details?id=com.example.app", "market://details?id=com.example.app"},
                {SITE + "vod/trailer.mp4", SITE + "vod/trailer.mp4"}};
        for (String[] link : leaving) {
            // Returning true tells the WebView that the app handled the link itself instead of
            // loading it.
            assertTrue(client.shouldOverrideUrlLoading(web.webView, link[0]));
            Intent started = shadowOf(web.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(link[1], started.getDataString());
        }

        // A plain page of the site stays in the WebView and leaves the saved login alone.
        assertFalse(client.shouldOverrideUrlLoading(web.webView, SITE + "list.html"));
        assertEquals("alice", Prefs.getString("id"));
        // The logout page also loads in place and starts no other activity, but it clears both the
        // id and the password.
        assertFalse(client.shouldOverrideUrlLoading(web.webView, SITE + "member/logout_exec.html"));
        assertNull(shadowOf(web.activity).getNextStartedActivity());
        assertEquals("", Prefs.getString("id"));
        assertEquals("", Prefs.getString("pw"));
    }
}
