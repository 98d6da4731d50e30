/*
 * A dialog button listener that calls reloadMedia on the activity with true, whatever dialog or
 * button fired it. The no listener passes false.
 */
package app.player.ui;

import android.content.DialogInterface;

import kr.co.brarania.libnexgs.BraraniaActivity;

public class ResumeYesListener implements DialogInterface.OnClickListener {

    public final BraraniaActivity activity;

    public ResumeYesListener(BraraniaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BraraniaActivity.reloadMedia(activity, true);
    }
}
