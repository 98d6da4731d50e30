package kr.co.brarania.libnexgs;

import static kr.selmelor.smartcrew3down.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import kr.selmelor.smartcrew3down.Host;
import kr.selmelor.smartcrew3down.activity.MainTabActivity;

/**
 * The player tests' start: alice's originplay link through MainTabActivity, the player screen
 * it opens, and the playback service it asks for, created as the device would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTest {

    @Rule
    public Host host = new Host();

    protected ActivityController<BraraniaActivity> player;
    protected BraraniaActivity activity;
    protected ServiceController<BraraniaPlaybackService> playback;

    /** Opens the player for a file of a board, as a user's link does. */
    protected BraraniaActivity open(int board, int file) {
        host.login("alice", "alice123");
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
                .putExtra("host", "originplay").putExtra("board_idx", board).putExtra("file_idx", file);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, link).setup().get();
        Intent[] opened = new Intent[1];
        waitFor(() -> {
            idle(50);
            Intent next = shadowOf(main).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(BraraniaActivity.class.getName())) opened[0] = next;
            return opened[0] != null;
        });
        player = Robolectric.buildActivity(BraraniaActivity.class, opened[0]).setup();
        return activity = player.get();
    }

    /** The device creates the service the player asked for (Robolectric does not on startService). */
    protected void createService() {
        if (BraraniaPlaybackService.liveInstance.getValue() == null)
            playback = Robolectric.buildService(BraraniaPlaybackService.class).create();
        idle(0);
    }

    /**
     * Waits (the stand-in reads in real time) until the player has reached playing, its length is shown and its
     * first buffering is over: a pause before that leaves the loading view up, and the skips ignored, until play.
     */
    protected void waitPlaying() {
        createService();
        TextView length = activity.findViewById(R.id.brarania_overlay_length);
        waitFor(() -> BraraniaActivity.isPlaying(activity) && !length.getText().toString().equals("0:00") && !activity.loadingShown);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Moves Robolectric's clock (delayed messages). */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @After
    public void close() {
        if (player != null) player.destroy();
        if (playback != null) playback.destroy();
        player = null;
        playback = null;
        BraraniaActivity.playbackSpeed = BraraniaActivity.PlaybackSpeed.X1;
    }
}
