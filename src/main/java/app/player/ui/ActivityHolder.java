/*
 * Holds one player activity in a final field for handing on.
 */
package app.player.ui;

import kr.co.brarania.libnexgs.BraraniaActivity;

public class ActivityHolder {
    public final BraraniaActivity activity;

    public ActivityHolder(BraraniaActivity activity) {
        this.activity = activity;
    }
}
