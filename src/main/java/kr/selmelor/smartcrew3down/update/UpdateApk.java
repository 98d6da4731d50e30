package kr.selmelor.smartcrew3down.update;

import android.app.Activity;

/**
 * The app's API has no version endpoint: the web tab checks the version (ViewVersion) and sends
 * the user to the store (GoToMarket), so the main screen has nothing to check here.
 */
public class UpdateApk {

    public UpdateApk(Activity activity) {
    }
}
