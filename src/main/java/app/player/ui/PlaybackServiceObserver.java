/*
 * Tracks the playback service published through an observable. When a service arrives, it is
 * stored on the activity, message 21 is posted to start the player, and the activity's playback
 * callback is attached as listener. When the service becomes null, the listener is cleared and the
 * stored reference is dropped.
 */
package app.player.ui;

import android.util.Log;

import androidx.lifecycle.Observer;

import kr.co.brarania.libnexgs.BraraniaActivity;
import kr.co.brarania.libnexgs.BraraniaPlaybackService;

public class PlaybackServiceObserver implements Observer {
    public final BraraniaActivity activity;

    public PlaybackServiceObserver(BraraniaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object o) {
        final BraraniaPlaybackService service = (BraraniaPlaybackService) o;
        Log.d("BRARANIA_ACTIVITY", "PlaybackService changed");
        if (service != null) {
            Log.d("BRARANIA_ACTIVITY", "PlaybackService started");
            BraraniaActivity.setPlaybackService(activity, service);
            // The start is posted, not called. If the handler runs on this same thread, the player
            // starts only after the listener below has been attached.
            BraraniaActivity.getHandler(activity).sendEmptyMessage(21);
            BraraniaActivity.getPlaybackService(activity).setListener(BraraniaActivity.getPlaybackCallback(activity));
        } else if (BraraniaActivity.getPlaybackService(activity) != null) { // Stopped
            Log.d("BRARANIA_ACTIVITY", "PlaybackService stopped and service variable is not null");
            BraraniaActivity.getPlaybackService(activity).clearListener();
            BraraniaActivity.setPlaybackService(activity, null);
        }
    }
}
