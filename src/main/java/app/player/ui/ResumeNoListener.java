/*
 * A dialog button listener that ignores which dialog and button fired it and calls reloadMedia on
 * the activity with false. The yes listener passes true.
 */
package app.player.ui;

import android.content.DialogInterface;

import kr.co.brarania.libnexgs.BraraniaActivity;

public class ResumeNoListener implements DialogInterface.OnClickListener {

    public final BraraniaActivity activity;

    public ResumeNoListener(BraraniaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BraraniaActivity.reloadMedia(activity, false);
    }
}
