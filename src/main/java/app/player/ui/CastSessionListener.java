/*
 * Listens to Cast session lifecycle events and moves playback between the local player and the
 * cast device. When a session starts or resumes, local playback is paused and its position is
 * handed to the remote player. When a session is ending, the remote position is written to
 * preferences. The other events only log, and some of them refresh the options menu so
 * cast-related items match the new state.
 */
package app.player.ui;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;

import kr.co.brarania.libnexgs.BraraniaActivity;
import kr.co.brarania.libnexgs.R;

public class CastSessionListener implements SessionManagerListener {
    public final BraraniaActivity activity;

    public CastSessionListener(BraraniaActivity activity) {
        this.activity = activity;
    }

    /**
     * Stores the session on the activity first, so later cast calls such as the subtitle request
     * in MessageHandler can find it. Only when the activity is started and has a playback service
     * does it pause, read the local time and load the cast media from there. The long position is
     * narrowed to int for that call.
     */
    public final void handleCastSession(CastSession castSession) {
        BraraniaActivity.setCastSession(activity, castSession);

        if (BraraniaActivity.isStarted(activity) && BraraniaActivity.getPlaybackService(activity) != null) {
            BraraniaActivity.getPlaybackService(activity).pausePlayback();
            final long position = BraraniaActivity.getPlaybackService(activity).getPlaybackTime();

            BraraniaActivity.loadCastMedia(activity, (int) position, true);
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onSessionEnded(Session session, int error) {
        Log.d("BRARANIA_ACTIVITY", "onSessionEnded");
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onSessionEnding(Session session) {
        CastSession castSession = (CastSession) session;
        // Without a remote media client there is no position to save, so nothing is written.
        if (castSession.getRemoteMediaClient() == null) return;
        // The approximate remote position, in milliseconds, becomes the value saved below.
        long e = castSession.getRemoteMediaClient().getApproximateStreamPosition();
        Log.d("BRARANIA_ACTIVITY", e + "");
        SharedPreferences.Editor editor = BraraniaActivity.getPreferences(activity).edit();
        editor.putLong(activity.getString(R.string.pref_key_resume), e);
        editor.apply();

        // The same position is also stored with the stream's filename as the key, so a per-file
        // entry exists alongside the general resume key.
        editor.putLong(BraraniaActivity.getStreamInfo(activity).getFilename(), e);
        editor.apply();

        Log.d("BRARANIA_ACTIVITY", "onSessionEnding");
    }

    @Override
    public void onSessionResumeFailed(Session session, int error) {
        Log.d("BRARANIA_ACTIVITY", "onSessionResumeFailed");
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onSessionResumed(Session session, boolean b) {
        CastSession castSession = (CastSession) session;
        Log.d("BRARANIA_ACTIVITY", "onSessionResumed");
        handleCastSession(castSession);
    }

    @Override
    public void onSessionResuming(Session session, String s) {
        Log.d("BRARANIA_ACTIVITY", "onSessionResuming");
    }

    @Override
    public void onSessionStartFailed(Session session, int error) {
        Log.d("BRARANIA_ACTIVITY", "onSessionStartFailed");
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onSessionStarted(Session session, String s) {
        CastSession castSession = (CastSession) session;
        Log.d("BRARANIA_ACTIVITY", "onSessionStarted");
        handleCastSession(castSession);
    }

    @Override
    public void onSessionStarting(Session session) {
        Log.d("BRARANIA_ACTIVITY", "onSessionStarting");
    }

    @Override
    public void onSessionSuspended(Session session, int i) {
        Log.d("BRARANIA_ACTIVITY", "onSessionSuspended");
    }
}
