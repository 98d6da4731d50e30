/*
 * A Runnable that looks up the local IP address with getLocalIpAddress and stores the result on
 * the given activity through setLocalIp.
 */
package app.player.ui;

import kr.co.brarania.libnexgs.BraraniaActivity;

public class LocalIpLookup implements Runnable {

    public final BraraniaActivity activity;

    public LocalIpLookup(BraraniaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        BraraniaActivity.setLocalIp(activity, BraraniaActivity.getLocalIpAddress());
    }
}
