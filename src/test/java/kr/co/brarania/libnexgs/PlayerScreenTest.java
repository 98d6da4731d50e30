package kr.co.brarania.libnexgs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import kr.co.brarania.libnexgs.manager.DownManager;
import kr.co.brarania.libnexgs.vo.StreamContentInfo;
import kr.selmelor.smartcrew3down.base.DeviceApplication;
import kr.selmelor.smartcrew3down.base.SmartFileBaseApplication;
import kr.selmelor.smartcrew3down.request.OriginPlayRequest;
import replacement.Server;

/** J21: the player opened as MainTabActivity opens it comes up with its overlay and plays the stream through the service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApplication.class)
public class PlayerScreenTest {

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void opensWithItsOverlayAndPlaysTheStreamingUrlThroughTheService() throws Exception {
        Server server = Server.start();
        try {
            // What MainTabActivity.onOriginPlayResult does with the origin_play answer (board 105, file 1051)
            OriginPlayRequest request = new OriginPlayRequest(1051, 105);
            request.request(resource -> { });
            waitFor(() -> request.getData() != null);
            Activity opener = Robolectric.setupActivity(Activity.class);
            StreamContentInfo sci = ((SmartFileBaseApplication) RuntimeEnvironment.getApplication()).getGridControl()
                    .startStreaming(opener, (OriginPlayRequest.PlayInfo) request.getData());
            ActivityController<BraraniaActivity> player = Robolectric.buildActivity(BraraniaActivity.class,
                    new Intent(opener, BraraniaActivity.class).putExtra("info", sci)).setup();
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
        } finally {
            server.stop();
        }
    }
}
