/*
 * Reacts to headphone plug and audio-becoming-noisy broadcasts: it pauses playback when audio
 * output is about to switch away from the headset and resumes it when a headset is plugged back
 * in. The noisy branch records on the activity whether playback was running at that moment, and
 * the plug branch restarts playback only when that flag is set, so a stream the user had already
 * paused stays paused.
 */
package app.player.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import kr.co.brarania.libnexgs.BraraniaActivity;

public class AudioRouteReceiver extends BroadcastReceiver {

    public final BraraniaActivity activity;

    public AudioRouteReceiver(BraraniaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing extra yields 0, which the plug branch treats as unplugged, so it never
        // restarts playback.
        int state = intent.getIntExtra("state", 0);

        switch (action) {
            case Intent.ACTION_HEADSET_PLUG:
                if (BraraniaActivity.getPlaybackService(activity).getPlayer() == null)
                    return;
                if (!BraraniaActivity.getPlaybackService(activity).isPlaying() && state != 0 && BraraniaActivity.isPausedByUnplug(activity)) {
                    BraraniaActivity.getPlaybackService(activity).startPlayback();
                }
                break;
            case AudioManager.ACTION_AUDIO_BECOMING_NOISY:
                if (BraraniaActivity.getPlaybackService(activity).getPlayer() != null) {
                    BraraniaActivity.setPausedByUnplug(activity, BraraniaActivity.getPlaybackService(activity).isPlaying());
                    if (BraraniaActivity.isPausedByUnplug(activity)) {
                        BraraniaActivity.getPlaybackService(activity).pausePlayback();
                    }
                }
                break;
        }
    }
}
