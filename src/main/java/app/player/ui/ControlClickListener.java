/*
 * Dispatches taps on the player overlay buttons by view id: play/pause toggle, 10-second skip
 * forward or back, lock toggle and orientation switch. Every tap first calls showControlsFor with
 * 3000, so the overlay stays up even when the action then returns early.
 */
package app.player.ui;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;

import kr.co.brarania.libnexgs.BraraniaActivity;
import kr.co.brarania.libnexgs.R;

public class ControlClickListener implements View.OnClickListener {

    public final BraraniaActivity activity;

    public ControlClickListener(BraraniaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BraraniaActivity.showControlsFor(activity, 3000);

        if (v.getId() == R.id.brarania_overlay_play_pause_button) {
            // Asks the playback service, not the activity, whether playback is running, so the
            // toggle follows the player's actual state.
            if (BraraniaActivity.getPlaybackService(activity).isPlaying())
                activity.pause();
            else
                activity.play();
        }
        else if (v.getId() == R.id.brarania_overlay_next_button) {
            // Skips are ignored while the loading indicator is shown.
            if (activity.loadingShown) return;

            long time = activity.getTime() + 10 * 1000;
            long length = activity.getLength();
            // Past the end, the seek lands 3000 ms before the length: time 58000 of 60000 becomes
            // 68000, then 57000.
            if (time > length)
                time = length - 3000;
            activity.setTime(time);
            activity.showMessageText("+10초", 500);
        }
        else if (v.getId() == R.id.brarania_overlay_prev_button) {
            if (activity.loadingShown) return;

            long time = activity.getTime() - 10 * 1000;
            if (time < 0)
                time = 0;
            activity.setTime(time);
            activity.showMessageText("-10초", 500);
        }
        else if (v.getId() == R.id.brarania_overlay_lock_button) {
            activity.toggleLock();
        }
        else if (v.getId() == R.id.brarania_overlay_orientation_button) {
            // Flips between sensor portrait and sensor landscape based on the stored orientation.
            // The icon then shows the orientation the next tap will request.
            if(BraraniaActivity.getOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                BraraniaActivity.getOrientationButton(activity).setImageResource(R.drawable.ic_orientation_landscape);
            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                BraraniaActivity.getOrientationButton(activity).setImageResource(R.drawable.ic_orientation_portrait);
            }
            // Stores the configuration's orientation for the next tap to compare against.
            BraraniaActivity.setOrientation(activity, activity.getResources().getConfiguration().orientation);
        }
    }

}
