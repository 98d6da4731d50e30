/*
 * Steps playback speed through the PlaybackSpeed enum in declaration order from the overlay's up
 * and down buttons. Each step applies the new rate to the activity, updates the rate label and
 * shows the formatted rate as a message with duration 500. The chosen speed lives in the static
 * BraraniaActivity.playbackSpeed, so all activity instances share it. Tapping the rate label only
 * shows the current rate again.
 */
package app.player.ui;

import android.view.View;

import kr.co.brarania.libnexgs.BraraniaActivity;
import kr.co.brarania.libnexgs.R;

public class SpeedClickListener implements View.OnClickListener {

    public final BraraniaActivity activity;

    public SpeedClickListener(BraraniaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BraraniaActivity.showControlsFor(activity, 3000);

        if (v.getId() == R.id.brarania_overlay_speed_up) {
            int rateIndex = BraraniaActivity.playbackSpeed.ordinal();
            // At the last constant the tap only shows controls: with four speeds, ordinal 3 stops
            // here because 4 >= 4.
            if (rateIndex + 1 >= BraraniaActivity.PlaybackSpeed.values().length)
                return;

            BraraniaActivity.playbackSpeed = BraraniaActivity.PlaybackSpeed.values()[rateIndex + 1];
            activity.setRate(BraraniaActivity.playbackSpeed.rate);
            BraraniaActivity.getSpeedRateView(activity).setText(
                    String.format(activity.getString(R.string.info_rate), BraraniaActivity.playbackSpeed.rate));

            activity.showMessageText(String.format(activity.getString(R.string.info_rate), BraraniaActivity.playbackSpeed.rate), 500);

        }
        else if (v.getId() == R.id.brarania_overlay_speed_down) {
            int rateIndex = BraraniaActivity.playbackSpeed.ordinal();
            // At ordinal 0 the lower step would be -1, so the tap changes nothing.
            if (rateIndex-1 < 0)
                return;

            BraraniaActivity.playbackSpeed = BraraniaActivity.PlaybackSpeed.values()[rateIndex-1];
            activity.setRate(BraraniaActivity.playbackSpeed.rate);
            BraraniaActivity.getSpeedRateView(activity).setText(
                    String.format(activity.getString(R.string.info_rate), BraraniaActivity.playbackSpeed.rate));

            activity.showMessageText(String.format(activity.getString(R.string.info_rate), BraraniaActivity.playbackSpeed.rate), 500);

        }
        else if (v.getId() == R.id.brarania_overlay_speed_rate) {
            activity.showMessageText(String.format(activity.getString(R.string.info_rate), BraraniaActivity.playbackSpeed.rate), 500);
        }

    }
}
