/*
 * Copies each playback time update into the activity's elapsed and total time labels and sets the
 * seek bar's range and position from it.
 */
package app.player.ui;

import androidx.lifecycle.Observer;

import app.player.vlc.VlcPlayer.PlaybackTime;

import kr.co.brarania.libnexgs.BraraniaActivity;
import kr.co.brarania.libnexgs.util.Utils;

public class TimeObserver implements Observer {
    public final BraraniaActivity activity;

    public TimeObserver(BraraniaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object o) {
        PlaybackTime time = (PlaybackTime) o;
        BraraniaActivity.getTimeText(activity).setText(Utils.millisToString(time.getTime()));
        BraraniaActivity.getLengthText(activity).setText(Utils.millisToString(time.getLength()));
        // Max is set before progress so the new position is not clamped to the old range. Both are
        // millisecond values cast to int.
        BraraniaActivity.getSeekBar(activity).setMax((int) time.getLength());
        BraraniaActivity.getSeekBar(activity).setProgress((int) time.getTime());
    }
}
