/*
 * Runs a media-browser service that owns one VLC player through PlaybackHolder and a media session
 * whose callback receives transport controls and media buttons. onCreate builds the holder and
 * session, then publishes the instance in liveInstance, and the static start launches the service
 * only while that value is null. onStartCommand builds a media-style notification and passes it to
 * startForeground once per instance. Playback methods check the underlying MediaPlayer for media
 * and release before delegating, and onDestroy clears liveInstance, releases the session, then
 * stops and releases the player.
 */
package kr.co.brarania.libnexgs;

import app.player.ui.SessionCallback;
import app.player.ui.VlcEventForwarder;
import app.player.vlc.PlaybackHolder;
import app.player.vlc.VlcPlayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import java.util.List;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.AndroidUtil;

public class BraraniaPlaybackService extends MediaBrowserServiceCompat {

    /**
     * Receives raw VLC player events; the service holds at most one, replaced by setListener and
     * cleared by clearListener.
     */
    public interface PlaybackListener {
        void onPlayerEvent(MediaPlayer.Event event);
    }

    /**
     * The same id goes to startForeground and to the later cancel, so both act on one
     * notification.
     */
    private static final int NOTIFICATION_ID = 23;

    /**
     * This is non-null only between onCreate and onDestroy of the live instance. start reads it
     * to avoid starting a second service.
     */
    public static MutableLiveData<BraraniaPlaybackService> liveInstance = new MutableLiveData<>();
    public MediaSessionCompat mediaSession;

    public boolean foregroundStarted = false;
    public PlaybackHolder playerManager;

    /**
     * Stays null until setListener is called, so callers of getListener must handle null.
     */
    public PlaybackListener listener = null;
    /**
     * Every event given to onPlayerEvent is passed to this VlcEventForwarder, which is built with
     * this service.
     */
    public MediaPlayer.EventListener eventListener;
    public Notification notification;

    public BraraniaPlaybackService() {
        eventListener = new VlcEventForwarder(this);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        listener = null;
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String s, int i, @Nullable Bundle bundle) {
        return null;
    }

    @Override
    public void onLoadChildren(@NonNull String s, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Sending null reports that there is no child list for any parent id.
        result.sendResult(null);
    }

    @Override
    public void onCreate() {
        Log.d("BRARANIA_BROWSER_SERVICE", "onCreate");
        super.onCreate();

        // Created first so playerManager is already set when the session is activated and the
        // instance is published.
        playerManager = new PlaybackHolder(this);

        mediaSession = new MediaSessionCompat(this, "BRARANIA_BROWSER_SERVICE");
        // These flags let the session take hardware media buttons and transport commands, which
        // SessionCallback handles.
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(new SessionCallback(this));
        mediaSession.setActive(true);

        // Hands the token to the base class so connected controllers reach this session.
        setSessionToken(mediaSession.getSessionToken());

        // Set last, so start only sees a service whose player and session already exist.
        liveInstance.setValue(this);
    }

    @Override
    public void onDestroy() {
        Log.d("BRARANIA_BROWSER_SERVICE", "onDestroy");
        // Clearing the instance before teardown makes start stop treating this instance as
        // running. LiveData.setValue must run on the main thread.
        liveInstance.setValue(null);
        super.onDestroy();
        // The session is released only while it is still active.
        if (mediaSession.isActive())
            mediaSession.release();

        // Playback is stopped before the player is released; stopPlayback does nothing when no
        // media is loaded.
        stopPlayback(true);
        // 미디어 플레이어를 해제한다.
        playerManager.player.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("BRARANIA_BROWSER_SERVICE", "onStartCommand");
        if (AndroidUtil.isOOrLater) {
            // foregroundStarted is never reset, so the notification is built only on this
            // instance's first start command.
            if (!foregroundStarted) {
                String id = "brarania_playback";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On API 26 and later a notification needs an existing channel; creating a
                    // channel whose id already exists does not add a second one.
                    NotificationChannel notificationChannel = new NotificationChannel(id, "Brarania PlaybackService Channel", NotificationManager.IMPORTANCE_DEFAULT);
                    NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    manager.createNotificationChannel(notificationChannel);
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), id);

                // The single action sends ACTION_PLAY_PAUSE through MediaButtonReceiver, which
                // delivers it to the session as a media button.
                builder .setSmallIcon(R.drawable.ic_locked_circle)
                        .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                        .setContentTitle("title")
                        .setContentText("ContentText")
                        .setTicker("Ticker")
                        .setAutoCancel(false)
                        .setOngoing(true)
                        .setCategory(Notification.CATEGORY_TRANSPORT)
                        .setVibrate(null)
                        .addAction(new NotificationCompat.Action(R.drawable.ic_play_circle, "play", MediaButtonReceiver.buildMediaButtonPendingIntent(getApplicationContext(), PlaybackStateCompat.ACTION_PLAY_PAUSE)))
                ;

                // 미디어 컨트롤의 스타일 설정
                androidx.media.app.NotificationCompat.MediaStyle mediaStyle = new androidx.media.app.NotificationCompat.MediaStyle();
                // Index 0 in the compact view is that play action; the cancel button sends
                // ACTION_STOP the same way.
                mediaStyle.setMediaSession(mediaSession.getSessionToken())
                        .setShowActionsInCompactView(0)  // compact모드(small view)에서 보여질 action 항목 index 설정
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(MediaButtonReceiver.buildMediaButtonPendingIntent(getApplicationContext(), PlaybackStateCompat.ACTION_STOP));

                builder.setStyle(mediaStyle);

                notification = builder.build();

                // A service launched with startForegroundService on Android O or later must call
                // startForeground soon after starting.
                startForeground(NOTIFICATION_ID, notification);
                foregroundStarted = true;

                // Right after that, the service leaves the foreground state and removes the
                // notification that has this id.
                ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
                NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
            }
        }

        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // start intents are pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Removing the task stops the service, so onDestroy tears down the session and the player.
        stopSelf();
    }



    public void onPlayerEvent(MediaPlayer.Event event) {
        eventListener.onEvent(event);
    }



    public boolean isPlaying()
    {
        return playerManager.player.isPlaying();
    }

    public long getLength()
    {
        return playerManager.player.getLength();
    }

    public long getPlaybackTime()
    {
        return playerManager.player.getTime();
    }

    public void seekTo(long time)
    {
        VlcPlayer player = playerManager.player;
        // A seek needs the player prepared, media loaded and the player not released; otherwise
        // the call is ignored.
        if (player.prepared && player.mediaPlayer.hasMedia() && !player.mediaPlayer.isReleased()) {
            player.mediaPlayer.setTime(time);
        }
    }

    public void pausePlayback()
    {
        VlcPlayer player = playerManager.player;
        // Pausing acts only while playing and when the player reports the media as pausable; with
        // pausable false, playback continues.
        if (player.isPlaying() && player.mediaPlayer.hasMedia() && player.pausable) {
            player.mediaPlayer.pause();
        }
    }

    public void startPlayback()
    {
        VlcPlayer player = playerManager.player;
        // Unlike seekTo and setPlaybackRate, starting does not require the prepared flag.
        if (player.mediaPlayer.hasMedia() && !player.mediaPlayer.isReleased()) {
            player.mediaPlayer.play();
        }
    }

    public void stopPlayback(boolean stopMedia)
    {
        VlcPlayer player = playerManager.player;
        if (player.mediaPlayer.hasMedia() && !player.mediaPlayer.isReleased()) {
            player.mediaPlayer.stop();
            // onStopped lets VlcPlayer update its own state after the native stop.
            player.onStopped();
        }
    }

    public void setPlaybackRate(float rate)
    {
        VlcPlayer player = playerManager.player;
        // The rate goes to VLC unchanged, where 1.0 is normal speed and 2.0 is double speed.
        if (player.prepared && player.mediaPlayer.hasMedia() && !player.mediaPlayer.isReleased()) {
            player.mediaPlayer.setRate(rate);
        }
    }

    public MediaPlayer getPlayer()
    {
        return playerManager.player.mediaPlayer;
    }

    public IVLCVout getVLCVout()
    {
        return playerManager.player.mediaPlayer.getVLCVout();
    }

    public static PlaybackListener getListener(BraraniaPlaybackService service)
    {
        return service.listener;
    }

    public void playMedia(String path, long time)
    {
        // The holder's own event listener is passed, not this service's eventListener; time is the
        // start position.
        playerManager.player.play(path, playerManager.eventListener, time);
    }

    /*
     * 비디오 트랙을 얻기 위한 메소드
     * MediaPlayer가 해제되지 않았고 미디어가 있을 때만
     * 현재 비디오 트랙을 리턴한다.
     */
    public Media.VideoTrack getVideoTrack() {
        VlcPlayer player = playerManager.player;
        // The release check runs first, and && short-circuits, so hasMedia is never asked of a
        // released player.
        return !player.mediaPlayer.isReleased() && player.mediaPlayer.hasMedia() ? player.mediaPlayer.getCurrentVideoTrack() : null;
    }

    public String getCodec() {
        Media.Track track = getVideoTrack();
        // Returns an empty string when there is no video track, for example with audio-only media
        // or nothing loaded.
        return track != null ? track.codec : "";
    }

    public String getResolution() {
        Media.VideoTrack track = getVideoTrack();
        // A track of width 1920 and height 1080 gives "1920x1080".
        return track != null ? track.width + "x" + track.height : "";
    }


    public static void start(Context context) {
        Log.d("BRARANIA_BROWSER_SERVICE", "start()");
        if(liveInstance.getValue() != null) {
            Log.d("BRARANIA_BROWSER_SERVICE", "Service is already exists");
            return;
        }

        Intent intent = new Intent(context, BraraniaPlaybackService.class);

        Log.d("BRARANIA_BROWSER_SERVICE", "start Foreground Service");
        // Because the service starts through startForegroundService, onStartCommand has to reach
        // startForeground, which it does on the first command.
        ContextCompat.startForegroundService(context, intent);
    }

}
