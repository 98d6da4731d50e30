package kr.co.brarania.libnexgs;

import static kr.selmelor.smartcrew3down.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import kr.co.brarania.libnexgs.manager.DownManager;
import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.activity.MainTabActivity;

/** J21: the player MainTabActivity opens for an originplay link comes up with its overlay and plays the stream through the service. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

    @Rule
    public Host host = new Host();

    @Test
    public void opensWithItsOverlayAndPlaysTheStreamingUrlThroughTheService() {
        host.login("alice", "alice123");
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .putExtra("host", "originplay").putExtra("board_idx", 105).putExtra("file_idx", 1051);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, link).setup().get();
        Intent[] opened = new Intent[1];
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(BraraniaActivity.class.getName())) opened[0] = next;
            return opened[0] != null;
        });
        ActivityController<BraraniaActivity> player = Robolectric.buildActivity(BraraniaActivity.class, opened[0]).setup();
        BraraniaActivity activity = player.get();

        assertTrue(activity.findViewById(R.id.brarania_overlay_play_pause_button).isShown());
        assertTrue(activity.findViewById(R.id.brarania_overlay_speed_rate).isShown());
        Intent service;
        do service = shadowOf(activity).getNextStartedService();
        while (!service.getComponent().getClassName().equals(BraraniaPlaybackService.class.getName()));

        // The device creates the service it was asked for; the player then hands it the stream.
        ServiceController<BraraniaPlaybackService> playback = Robolectric.buildService(BraraniaPlaybackService.class).create();
        waitFor(() -> playback.get().getPlayer().hasMedia());
        assertEquals(DownManager.getInstance().getStreamingUrl(), playback.get().getPlayer().getMedia().uri.toString());
        // The player reads it from the app's StreamingServer: 1572864 bytes at the stand-in's 250000 bytes/s
        TextView length = activity.findViewById(R.id.brarania_overlay_length);
        waitFor(() -> length.getText().toString().equals("0:06"));

        player.destroy();
        playback.destroy();
    }
}
