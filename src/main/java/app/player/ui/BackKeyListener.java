/*
 * Makes the back key on a dialog close both the dialog and its activity, and returns true so the
 * key is consumed. Any other key returns false and keeps its default handling.
 */
package app.player.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

import kr.co.brarania.libnexgs.BraraniaActivity;

public class BackKeyListener implements DialogInterface.OnKeyListener {

    public final BraraniaActivity activity;

    public BackKeyListener(BraraniaActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
            activity.finish();
            return true;
        }
        return false;
    }
}
