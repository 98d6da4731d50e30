/*
 * Reacts to libVLC player events: reaching the end of the media closes the activity, and the
 * playing and paused states refresh the play/pause control. Other event types are ignored.
 */
package app.player.ui;

import kr.co.brarania.libnexgs.BraraniaActivity;
import kr.co.brarania.libnexgs.BraraniaPlaybackService;

import org.videolan.libvlc.MediaPlayer;

public class PlayerEventListener implements BraraniaPlaybackService.PlaybackListener {
    public final BraraniaActivity activity;

    public PlayerEventListener(BraraniaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlayerEvent(MediaPlayer.Event event) {
        switch (event.type) {
            case MediaPlayer.Event.EndReached:
                activity.finish();
                return;
            case MediaPlayer.Event.Playing:
                // On Playing the aspect ratio is reapplied first, then control falls through to
                // the play/pause update shared with Paused.
                BraraniaActivity.applyAspectRatioOf(activity, BraraniaActivity.aspectMode);
                // fall through
            case MediaPlayer.Event.Paused:
                BraraniaActivity.updatePlayPause(activity);
                break;
        }
    }
}
