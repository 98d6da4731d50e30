/*
 * Receives media session commands for the playback service. Play, pause, stop and seek requests
 * are only written to the debug log and change no playback state.
 */
package app.player.ui;

import android.content.Intent;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;

import kr.co.brarania.libnexgs.BraraniaPlaybackService;

public class SessionCallback extends MediaSessionCompat.Callback {
    public SessionCallback(BraraniaPlaybackService systemPlaybackService) {

    }

    @Override
    public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
        // The base class turns media button key events into calls such as onPlay or onPause, so
        // headset buttons reach the logging handlers below.
        return super.onMediaButtonEvent(mediaButtonIntent);
    }

    @Override
    public void onPlay() {
        Log.d("BRARANIA_SESSION_CALLBACK", "onPlay()");
    }

    @Override
    public void onPause() {
        Log.d("BRARANIA_SESSION_CALLBACK", "onPause()");
    }

    @Override
    public void onStop() {
        Log.d("BRARANIA_SESSION_CALLBACK", "onStop()");
    }

    @Override
    public void onSeekTo(long pos) {
        Log.d("BRARANIA_SESSION_CALLBACK", "onSeekTo()");
    }
}
