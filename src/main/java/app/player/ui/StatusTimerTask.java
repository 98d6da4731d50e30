/*
 * Each timer tick posts a new StatusRefresher to the activity's handler, so label updates run on
 * the handler's thread rather than the timer's.
 */
package app.player.ui;

import java.util.TimerTask;

import kr.co.brarania.libnexgs.BraraniaActivity;

public class StatusTimerTask extends TimerTask {

    public final BraraniaActivity activity;

    public StatusTimerTask(BraraniaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BraraniaActivity.getHandler(activity).post(new StatusRefresher(this));
    }
}
