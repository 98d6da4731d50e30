package kr.selmelor.smartcrew3down.activity;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.FirebaseMessaging;

import kr.selmelor.smartcrew3down.Host;

/** J20: the main screen registers this install's push token with the server. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    @Rule
    public Host host = new Host();

    private Map<String, String> registered() {
        Robolectric.buildActivity(MainTabActivity.class).setup();
        Host.waitFor(() -> !host.server.received("push_info_send.html").isEmpty());
        Map<String, String> sent = host.server.received("push_info_send.html").get(0);
        assertEquals(FirebaseMessaging.getToken(RuntimeEnvironment.getApplication()), sent.get("pushTokenID"));
        assertEquals("Android", sent.get("osType"));
        return sent;
    }

    @Test
    public void theTokenIsRegisteredForTheSavedUser() {
        host.login("alice", "alice123");
        assertEquals("alice", registered().get("nUserNo"));
    }

    @Test
    public void aFreshInstallRegistersItsTokenToo() {
        assertEquals("", registered().get("nUserNo"));
    }
}
