/*
 * Mirrors buffering progress onto the activity's percentage label and decides whether the loading
 * indicator goes away or is scheduled to appear.
 */
package app.player.ui;

import androidx.lifecycle.Observer;

import java.util.Locale;

import app.player.vlc.VlcPlayer.BufferingState;

import kr.co.brarania.libnexgs.BraraniaActivity;

public class BufferingObserver implements Observer {
    public final BraraniaActivity activity;

    public BufferingObserver(BraraniaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Object o) {
        BufferingState state = (BufferingState) o;
        BraraniaActivity.getBufferingText(activity).setText(String.format(Locale.KOREA, "%d%%", Math.round(state.getBufferPercent())));
        // Finished or full buffering hides loading at once. Otherwise message 15 is queued one
        // second later, only when loading is not shown and this is not the first run, and
        // hasMessages keeps at most one pending.
        if (!state.buffering || state.getBufferPercent() == 100) {
            BraraniaActivity.hideLoading(activity);
        } else if (!activity.loadingShown && !BraraniaActivity.isFirstRun(activity) && !BraraniaActivity.getHandler(activity).hasMessages(15))
            BraraniaActivity.getHandler(activity).sendEmptyMessageDelayed(15, 1000);
    }
}
