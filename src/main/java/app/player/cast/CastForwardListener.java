/*
 * Handles a cast forward-button click by seeking the receiver's media 10 seconds past its
 * approximate position. Nothing happens when the session has no remote client or no media session.
 */
package app.player.cast;

import android.view.View;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import kr.co.brarania.libnexgs.cast.ExpandedControlsActivity;

public class CastForwardListener implements View.OnClickListener {
    public final CastSession castSession;

    public CastForwardListener(ExpandedControlsActivity.ForwardController parentController, CastSession castSession) {
        this.castSession = castSession;
    }
    @Override
    public void onClick(View v) {
        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null || !remoteMediaClient.hasMediaSession()) {
            return;
        }
        long time = remoteMediaClient.getApproximateStreamPosition() + 10 * 1000;
        long length = remoteMediaClient.getStreamDuration();
        // Overshooting the duration lands 3 seconds before the end instead: position 55000 ms in a
        // 60000 ms stream gives 65000, so it seeks to 57000.
        if (time > length)
            time = length - 3000;
        remoteMediaClient.seek(time);
    }
}
