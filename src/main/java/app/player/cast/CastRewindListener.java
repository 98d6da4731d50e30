/*
 * Handles a cast rewind-button click by seeking the receiver's media 10 seconds back from its
 * approximate position. The click is skipped when no remote client or media session exists.
 */
package app.player.cast;

import android.view.View;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import kr.co.brarania.libnexgs.cast.ExpandedControlsActivity;

public class CastRewindListener implements View.OnClickListener {
    public final CastSession castSession;

    public CastRewindListener(ExpandedControlsActivity.RewindController parentController, CastSession castSession) {
        this.castSession = castSession;
    }
    @Override
    public void onClick(View v) {
        RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        if (remoteMediaClient == null || !remoteMediaClient.hasMediaSession()) {
            return;
        }
        long time = remoteMediaClient.getApproximateStreamPosition() - 10 * 1000;
        // The seek is clamped at the start: position 4000 ms gives -6000, which seeks to 0.
        if (time < 0)
            time = 0;
        remoteMediaClient.seek(time);
    }
}
