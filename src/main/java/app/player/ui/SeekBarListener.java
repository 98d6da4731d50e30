/*
 * Turns a seek bar drag into one seek on release. While the drag lasts, pendingSeek is set,
 * controls are shown with 0, and each user move records its progress as the seek target.
 */
package app.player.ui;

import android.widget.SeekBar;

import kr.co.brarania.libnexgs.BraraniaActivity;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final BraraniaActivity activity;

    public SeekBarListener(BraraniaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (activity.isFinishing()) return;
        // Progress set by code rather than by the user leaves the target untouched.
        if (fromUser)
        {
            BraraniaActivity.setSeekTarget(activity, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        BraraniaActivity.setPendingSeek(activity, true);
        BraraniaActivity.showControlsFor(activity, 0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // pendingSeek is cleared before the loading check, so a drag that ends while loading still
        // resets it but seeks nowhere.
        BraraniaActivity.setPendingSeek(activity, false);
        if (activity.loadingShown) return;

        activity.setTime(BraraniaActivity.getSeekTarget(activity));
        BraraniaActivity.showControlsFor(activity, 3000);
    }
}
