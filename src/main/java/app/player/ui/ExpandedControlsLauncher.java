/*
 * Opens the expanded cast controls screen on the first status update from the given remote media
 * client, then unregisters itself so that later updates do not launch the screen again.
 */
package app.player.ui;

import android.content.Intent;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import kr.co.brarania.libnexgs.BraraniaActivity;
import kr.co.brarania.libnexgs.cast.ExpandedControlsActivity;

public class ExpandedControlsLauncher extends RemoteMediaClient.Callback {
    public final BraraniaActivity activity;
    public final RemoteMediaClient client;

    public ExpandedControlsLauncher(BraraniaActivity activity, RemoteMediaClient client) {
        this.activity = activity;
        this.client = client;
    }

    @Override
    public void onStatusUpdated() {
        Intent intent = new Intent(activity, ExpandedControlsActivity.class);
        activity.startActivity(intent);
        client.unregisterCallback(this);
    }
}
