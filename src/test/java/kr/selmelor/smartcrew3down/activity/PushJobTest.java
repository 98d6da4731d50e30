/*
 * Starts the main screen twice, first with no saved login and then after logging in. Each start
 * must post this install's push token to push_info_send.html, with nUserNo set to the saved id.
 * Each wait fixes the request count before the next step, so the second post cannot be mistaken
 * for the first.
 */
package kr.selmelor.smartcrew3down.activity;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.FirebaseMessaging;

import kr.selmelor.smartcrew3down.Host;

/** J20: the main screen registers this install's push token with the server, with the saved user once there is one. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @Rule
    public Host host = new Host();

    @Test
    public void theTokenIsRegisteredOnAFreshInstallAndForTheSavedUser() {
        Robolectric.buildActivity(MainTabActivity.class).setup();
        Host.waitFor(() -> host.server.received("push_info_send.html").size() == 1);
        host.login("alice", "alice123");
        Robolectric.buildActivity(MainTabActivity.class).setup();
        Host.waitFor(() -> host.server.received("push_info_send.html").size() == 2);
        List<Map<String, String>> sent = host.server.received("push_info_send.html");

        // The expected token comes from the same FirebaseMessaging call, so both posts must carry
        // one token, unchanged by the login.
        String token = FirebaseMessaging.getToken(RuntimeEnvironment.getApplication());
        assertEquals(List.of(token, token), List.of(sent.get(0).get("pushTokenID"), sent.get(1).get("pushTokenID")));
        // Before any login, nUserNo is sent as an empty value rather than left out, since a
        // missing key would read as null; after the login it is "alice".
        assertEquals(List.of("", "alice"), List.of(sent.get(0).get("nUserNo"), sent.get(1).get("nUserNo")));
        assertEquals("Android", sent.get(1).get("osType"));
    }
}
