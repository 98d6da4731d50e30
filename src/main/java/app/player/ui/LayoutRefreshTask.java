/*
 * When run, reapplies the shared aspect-ratio mode to the activity reached through the holder,
 * which recomputes the video layout.
 */
package app.player.ui;

import kr.co.brarania.libnexgs.BraraniaActivity;

public class LayoutRefreshTask implements Runnable {
    public final ActivityHolder holder;

    public LayoutRefreshTask(ActivityHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        BraraniaActivity.applyAspectRatioOf(holder.activity, BraraniaActivity.aspectMode);
    }
}
