/*
 * Runs the video player screen: onCreate binds the views and listeners, starts two lookup threads,
 * a one-second status timer and the playback service, and shows the controls. Once the service is
 * there, startPlayer attaches the surface and either asks whether to resume or goes straight to
 * reloadMedia, which passes the start minute to the download manager, plays the streaming URL and
 * observes buffering. Gesture, button and cast classes drive playback through play, pause, setTime
 * and setRate and read or change the shared state through the static accessors. onDestroy stops
 * the timer, drops pending messages, removes the receiver and cast listener, and stops the service
 * and the download.
 */
package kr.co.brarania.libnexgs;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Timer;

import app.player.ui.ActivityHolder;
import app.player.ui.AudioRouteReceiver;
import app.player.ui.BackKeyListener;
import app.player.ui.BufferingObserver;
import app.player.ui.CastSessionListener;
import app.player.ui.ControlClickListener;
import app.player.ui.ExpandedControlsLauncher;
import app.player.ui.HashInfoTask;
import app.player.ui.LayoutRefreshTask;
import app.player.ui.LocalIpLookup;
import app.player.ui.MessageHandler;
import app.player.ui.PlaybackServiceObserver;
import app.player.ui.PlayerEventListener;
import app.player.ui.ResumeNoListener;
import app.player.ui.ResumeYesListener;
import app.player.ui.SeekBarListener;
import app.player.ui.SeekController;
import app.player.ui.SpeedClickListener;
import app.player.ui.StatusTimerTask;
import app.player.ui.SubtitleDownloadTask;
import app.player.ui.SubtitleTranscodeTask;
import app.player.ui.TimeObserver;
import app.player.ui.VideoLayoutListener;
import app.player.vlc.VlcPlayer;
import kr.co.brarania.libnexgs.manager.DownManager;
import kr.co.brarania.libnexgs.vo.ScreenConfig;
import kr.co.brarania.libnexgs.vo.StreamContentInfo;
import kr.co.brarania.libnexgs.vo.Subtitle;

/**
 * The player screen, opened by MainTabActivity with the StreamContentInfo extra "info". The classes
 * of app.player.ui do its work and reach its state through the static accessors below.
 */
public class BraraniaActivity extends AppCompatActivity {

    /**
     * Speed steps from slowest to fastest; rate is the factor handed to setRate, so X1_25 plays at
     * 1.25 times.
     */
    public enum PlaybackSpeed {
        X0_5(0.5f), X0_75(0.75f), X1(1.0f), X1_25(1.25f), X1_5(1.5f), X2(2.0f);

        public final float rate;

        PlaybackSpeed(float rate) {
            this.rate = rate;
        }
    }

    /**
     * Static, so the chosen speed is shared by every player instance in the process and outlives
     * this activity; updatePlayPause reapplies it whenever playback runs.
     */
    public static PlaybackSpeed playbackSpeed = PlaybackSpeed.X1;
    // 0: the video fills the screen keeping its ratio (the one mode there is)
    public static int aspectMode = 0;

    /**
     * Starts true, so swipe seeking stays off until hideLoading clears it; showLoading sets it
     * again.
     */
    public boolean loadingShown = true;
    /**
     * Set by toggleLock; while true a horizontal swipe does not preview a seek.
     */
    public boolean playbackLocked = false;
    /**
     * Video size in pixels, set from outside this class; 0 means unknown and makes
     * applyAspectRatioOf return without changes.
     */
    public int videoWidth, videoHeight;

    /**
     * Runs on the main looper; delayed messages 11, 12 and 15 are removed before being resent or
     * on hide, so only the latest timing counts, and onDestroy drops them all.
     */
    private MessageHandler handler;
    private PlayerEventListener playbackCallback;
    /**
     * Null until setPlaybackService is called; play, pause, setTime and setRate need it set, while
     * isPlaying checks for null.
     */
    private BraraniaPlaybackService playbackService;
    private StreamContentInfo streamInfo;
    private CastContext castContext;
    private CastSession castSession;
    /**
     * Kept so onDestroy can remove the same instance that onCreate added.
     */
    private CastSessionListener castSessionListener;
    /**
     * Created and registered only in the first startPlayer, and unregistered in onDestroy only if
     * that happened.
     */
    private AudioRouteReceiver audioRouteReceiver;
    private SeekController seekController;
    /**
     * Runs StatusTimerTask once a second on the Timer's own thread; after the cancel in onDestroy
     * this Timer accepts no new tasks.
     */
    private final Timer timer = new Timer();
    /**
     * localIp is null until LocalIpLookup stores its result, and stays null if no IPv4 address is
     * found.
     */
    private String hashInfo, localIp;
    private int orientation, subtitleResult, seekTarget;
    /**
     * firstRun stays true until the first hideLoading; started turns true in startPlayer.
     */
    private boolean started, firstRun = true, subtitleConverted, pausedByUnplug, pendingSeek;
    /**
     * Raw X of the last ACTION_DOWN, the origin each swipe distance is measured from.
     */
    private float touchX;
    private SurfaceView surface;
    private View overlay, loading;
    private ImageView orientationButton, playPauseButton, lockButton;
    private SeekBar seekBar;
    private TextView timeText, lengthText, bufferingText, infoText, speedRateView;
    /**
     * Six status views in the order of statusIds in onCreate; the index getters at the end depend
     * on that order.
     */
    private final TextView[] statusTexts = new TextView[6];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brarania_activity);
        // The extra must be present: the title and every stream accessor read streamInfo without a
        // null check.
        streamInfo = (StreamContentInfo) getIntent().getSerializableExtra("info");
        // Bound to the main looper, so its messages are handled on the UI thread whichever thread
        // sends them.
        handler = new MessageHandler(this, Looper.getMainLooper());
        playbackCallback = new PlayerEventListener(this);

        setSupportActionBar(findViewById(R.id.brarania_toolbar));
        setTitle(streamInfo.getFilename());
        surface = findViewById(R.id.brarania_surface);
        overlay = findViewById(R.id.brarania_overlay);
        loading = findViewById(R.id.brarania_loading);
        bufferingText = findViewById(R.id.brarania_buffering_text);
        infoText = findViewById(R.id.brarania_info);
        timeText = findViewById(R.id.brarania_overlay_time);
        lengthText = findViewById(R.id.brarania_overlay_length);
        seekBar = findViewById(R.id.brarania_overlay_seekbar);
        speedRateView = findViewById(R.id.brarania_overlay_speed_rate);
        orientationButton = findViewById(R.id.brarania_overlay_orientation_button);
        playPauseButton = findViewById(R.id.brarania_overlay_play_pause_button);
        lockButton = findViewById(R.id.brarania_overlay_lock_button);
        int[] statusIds = {R.id.brarania_info_codec, R.id.brarania_info_resolution, R.id.brarania_info_server_count,
                R.id.brarania_info_server_speed, R.id.brarania_info_peer_count, R.id.brarania_info_peer_speed};
        for (int i = 0; i < statusIds.length; i++)
            statusTexts[i] = findViewById(statusIds[i]);
        // One listener instance serves all five overlay buttons and is handed the clicked view.
        ControlClickListener controls = new ControlClickListener(this);
        for (int id : new int[]{R.id.brarania_overlay_play_pause_button, R.id.brarania_overlay_next_button,
                R.id.brarania_overlay_prev_button, R.id.brarania_overlay_lock_button, R.id.brarania_overlay_orientation_button})
            findViewById(id).setOnClickListener(controls);
        SpeedClickListener speed = new SpeedClickListener(this);
        for (int id : new int[]{R.id.brarania_overlay_speed_up, R.id.brarania_overlay_speed_down, R.id.brarania_overlay_speed_rate})
            findViewById(id).setOnClickListener(speed);
        // Shows the static speed left by any earlier player, so if the last screen chose X1_5 the
        // label starts at 1.5 rather than 1.0.
        speedRateView.setText(String.format(getString(R.string.info_rate), playbackSpeed.rate));
        seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        // Half alpha marks the unlocked state, matching what toggleLock sets.
        lockButton.setAlpha(0.5f);

        // Captured once here; onConfigurationChanged keeps it current.
        orientation = getResources().getConfiguration().orientation;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The ScreenConfig holds the display size at creation; onTouchEvent scales swipes by its
        // widthPixels.
        seekController = new SeekController(this, new ScreenConfig(metrics, metrics.widthPixels, metrics.heightPixels, orientation));
        // On failure castContext stays null, which hides the route button in onCreateOptionsMenu
        // and skips the listener removal in onDestroy.
        try {
            castContext = CastContext.getSharedInstance(this);
            // The listener is stored in its field in the same expression so onDestroy can remove
            // exactly this instance.
            castContext.getSessionManager().addSessionManagerListener(castSessionListener = new CastSessionListener(this), CastSession.class);
        } catch (RuntimeException e) {
            // No Play services on this device: no cast, the player still plays.
            castContext = null;
            Log.d("BRARANIA_ACTIVITY", "no cast: " + e);
        }

        // The stream info reaches the DownManager singleton before the service is started and
        // before reloadMedia asks that singleton for its streaming URL.
        DownManager.getInstance().setStreamContentInfo(streamInfo);
        new Thread(new HashInfoTask(this)).start();
        // Network interfaces are read off the main thread; localIp stays null until LocalIpLookup
        // stores the result.
        new Thread(new LocalIpLookup(this)).start();
        // Both observers are tied to this activity's lifecycle, so LiveData drops them when it is
        // destroyed.
        BraraniaPlaybackService.liveInstance.observe(this, new PlaybackServiceObserver(this));
        VlcPlayer.timeLiveData.observe(this, new TimeObserver(this));
        BraraniaPlaybackService.start(this);
        // First status update after 1 s, then every 1 s.
        timer.schedule(new StatusTimerTask(this), 1000, 1000);
        // The controls show for 3 s when the screen opens.
        showControlsFor(this, 3000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu when cast is unavailable.
        if (castContext == null) return false;
        getMenuInflater().inflate(R.menu.routemenu, menu);
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }

    /**
     * Taps and double taps go to the SeekController's detector; a horizontal swipe previews a seek
     * while it moves and seeks when it ends.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch the detector consumes ends here, so a tap or double tap never counts toward a
        // swipe.
        if (seekController.gestureDetector.onTouchEvent(event)) return true;
        // Distance from the down point scaled so a full screen width is 600: on a 1080 px wide
        // screen a 540 px drag right gives 300, and a drag left gives a negative value.
        float swipe = (event.getRawX() - touchX) * 600 / seekController.screenConfig.getMetrics().widthPixels;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Skipped while locked or while the loading view shows.
                if (!playbackLocked && !loadingShown) seekController.seekBySwipe(0, swipe, false);
                break;
            case MotionEvent.ACTION_UP:
                // The final seek happens only when the controller's state is 4; the state is then
                // reset to 0 either way, ready for the next gesture.
                if (seekController.state == 4) seekController.seekBySwipe(0, swipe, true);
                seekController.state = 0;
                break;
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientation = newConfig.orientation;
        // Posted rather than run at once, so the refresh runs on the main thread after this
        // callback returns; orientation is updated first.
        handler.post(new LayoutRefreshTask(new ActivityHolder(this)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further StatusTimerTask runs.
        timer.cancel();
        // A null token removes every pending callback and message, so no delayed message reaches
        // the destroyed views.
        handler.removeCallbacksAndMessages(null);
        // The receiver exists only once startPlayer has run.
        if (audioRouteReceiver != null) unregisterReceiver(audioRouteReceiver);
        if (castContext != null) castContext.getSessionManager().removeSessionManagerListener(castSessionListener, CastSession.class);
        if (playbackService != null) {
            playbackService.clearListener();
            playbackService.getVLCVout().detachViews();
            playbackService.stopPlayback(true);
        }
        DownManager.getInstance().stopDownload();
    }

    /**
     * Each of these four needs playbackService set by setPlaybackService.
     */
    public void play() { playbackService.startPlayback(); }
    public void pause() { playbackService.pausePlayback(); }
    public void setTime(long time) { playbackService.seekTo(time); }
    public void setRate(float rate) { playbackService.setPlaybackRate(rate); }

    /**
     * Both read the latest PlaybackTime value and give 0 before the player has posted one.
     */
    public long getTime() {
        VlcPlayer.PlaybackTime time = VlcPlayer.timeLiveData.getValue();
        return time == null ? 0 : time.time;
    }

    public long getLength() {
        VlcPlayer.PlaybackTime time = VlcPlayer.timeLiveData.getValue();
        return time == null ? 0 : time.length;
    }

    /**
     * Any pending message 12 is dropped first, so a newer text gets its full duration instead of
     * being cut short by the older timer.
     */
    public void showMessageText(String text, int durationMs) {
        infoText.setText(text);
        infoText.setVisibility(View.VISIBLE);
        handler.removeMessages(12);
        handler.sendEmptyMessageDelayed(12, durationMs);
    }

    /**
     * Flipping the flag only affects swipe seeking and the button's alpha here.
     */
    public void toggleLock() {
        playbackLocked = !playbackLocked;
        lockButton.setAlpha(playbackLocked ? 1f : 0.5f);
    }

    /**
     * Visible controls hide at once with no timer; hidden ones show for 3 s.
     */
    public void toggleControls() {
        if (overlay.getVisibility() == View.VISIBLE) showControlsState(this, false);
        else showControlsFor(this, 3000);
    }

    /** Message 21: the service is there; the video goes to the surface and the stream is played. */
    public static void startPlayer(BraraniaActivity a) {
        // Set first, so isStarted reports true even while the resume dialog is open.
        a.started = true;
        // The null check keeps a later startPlayer from registering a second receiver.
        if (a.audioRouteReceiver == null) {
            // Hears headset plugging and the becoming-noisy broadcast, which Android sends when
            // audio is about to move to the speaker.
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            a.registerReceiver(a.audioRouteReceiver = new AudioRouteReceiver(a), filter);
        }
        a.playbackService.getVLCVout().setVideoView(a.surface);
        // attachViews takes the listener that gets VLC's new-video-layout callbacks; the surface
        // must be set before this call.
        a.playbackService.getVLCVout().attachViews(new VideoLayoutListener(a));
        // A saved position above 0 under the file name asks whether to resume; the dialog cannot
        // be cancelled, so only its two buttons or the BackKeyListener decide.
        if (getPreferences(a).getLong(a.streamInfo.getFilename(), 0) > 0)
            new AlertDialog.Builder(a).setMessage(R.string.resume_message).setCancelable(false)
                    .setPositiveButton(R.string.resume_yes, new ResumeYesListener(a))
                    .setNegativeButton(R.string.resume_no, new ResumeNoListener(a))
                    .setOnKeyListener(new BackKeyListener(a)).show();
        else
            reloadMedia(a, false);
    }

    /** Plays the stream from the saved position (resume) or from the start. */
    public static void reloadMedia(BraraniaActivity a, boolean resume) {
        // Without resume the stream starts at 0 even when a position is saved.
        long time = resume ? getPreferences(a).getLong(a.streamInfo.getFilename(), 0) : 0;
        // The start goes to the download manager in whole minutes, truncated: a saved 754000 ms
        // gives 12.
        getDownManager(a).startDownloadDec((int) (time / 60000), 0, false);
        // Playback itself still starts at the exact millisecond position.
        a.playbackService.playMedia(getDownManager(a).getStreamingUrl(), time);
        // Observed from the new media on: the shared state still holds the last player's buffering until then.
        VlcPlayer.bufferingLiveData.removeObservers(a);
        VlcPlayer.bufferingLiveData.observe(a, new BufferingObserver(a));
        // The subtitle is fetched on a new thread each time the media reloads.
        if (getSubtitle(a) != null) new Thread(new SubtitleDownloadTask(a)).start();
    }

    /** Plays the stream on the cast receiver from this device's StreamingServer, with the subtitle as track 1. */
    public static void loadCastMedia(BraraniaActivity a, int position, boolean autoplay) {
        // Needs castSession set through setCastSession.
        RemoteMediaClient client = a.castSession.getRemoteMediaClient();
        // The local URL names localhost, which on the receiver would mean the receiver itself, so
        // the address from LocalIpLookup takes its place; the content type is guessed from the
        // file name's extension and is null for an unknown one.
        MediaInfo.Builder media = new MediaInfo.Builder(getDownManager(a).getStreamingUrl().replace("localhost", a.localIp))
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(URLConnection.guessContentTypeFromName(a.streamInfo.getFilename()));
        if (getSubtitle(a) != null) {
            // The track URL uses the same address with the DownManager's port and the path
            // /subtitle; SubtitleTranscodeTask is started right after.
            media.setMediaTracks(Collections.singletonList(new MediaTrack.Builder(1, MediaTrack.TYPE_TEXT)
                    .setSubtype(MediaTrack.SUBTYPE_SUBTITLES).setContentType("text/vtt")
                    .setContentId("http://" + a.localIp + ":" + getDownManager(a).getPort() + "/subtitle").build()));
            new Thread(new SubtitleTranscodeTask(a)).start();
        }
        // The callback is registered before load so it is in place for this load's status updates.
        client.registerCallback(new ExpandedControlsLauncher(a, client));
        // position is taken in milliseconds, as RemoteMediaClient.load expects.
        client.load(media.build(), autoplay, position);
    }

    public static void applyAspectRatioOf(BraraniaActivity a, int mode) {
        View parent = (View) a.surface.getParent();
        // Returns while the video size is unknown or the parent is not laid out, which also avoids
        // dividing by a zero size.
        if (a.videoWidth == 0 || a.videoHeight == 0 || parent.getWidth() == 0) return;
        // The smaller ratio fits the whole video inside the parent: a 640x480 video in a 1920x1080
        // parent gives min(3, 2.25) = 2.25, so 1440x1080 with bars at the sides.
        float scale = Math.min((float) parent.getWidth() / a.videoWidth, (float) parent.getHeight() / a.videoHeight);
        ViewGroup.LayoutParams params = a.surface.getLayoutParams();
        params.width = Math.round(a.videoWidth * scale);
        params.height = Math.round(a.videoHeight * scale);
        a.surface.setLayoutParams(params);
    }

    public static void showControlsFor(BraraniaActivity a, int ms) {
        // The pending message 11 is replaced, so each call restarts the timer; ms of 0 or less
        // shows the controls with no timer.
        showControlsState(a, true);
        a.handler.removeMessages(11);
        if (ms > 0) a.handler.sendEmptyMessageDelayed(11, ms);
    }

    public static void showControlsState(BraraniaActivity a, boolean show) {
        a.overlay.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public static void showLoading(BraraniaActivity a) {
        a.loadingShown = true;
        a.loading.setVisibility(View.VISIBLE);
    }

    public static void hideLoading(BraraniaActivity a) {
        a.loadingShown = false;
        // The first hide ends firstRun for good, and any pending message 15 is dropped.
        a.firstRun = false;
        a.handler.removeMessages(15);
        a.loading.setVisibility(View.GONE);
    }

    public static void hideInfo(BraraniaActivity a) {
        a.infoText.setVisibility(View.GONE);
    }

    public static void updatePlayPause(BraraniaActivity a) {
        a.playPauseButton.setImageResource(isPlaying(a) ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // Reapplies the static speed whenever playback is running, such as after a pause and play.
        if (isPlaying(a)) a.setRate(playbackSpeed.rate);
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * IPv4 one; IPv6 addresses are skipped, and null comes back when none is found or the
     * interfaces cannot be read.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InetAddress address : Collections.list(network.getInetAddresses()))
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) return address.getHostAddress();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * False while no service is set.
     */
    public static boolean isPlaying(BraraniaActivity a) { return a.playbackService != null && a.playbackService.isPlaying(); }
    /**
     * Ignores its argument and returns the shared singleton.
     */
    public static DownManager getDownManager(BraraniaActivity a) { return DownManager.getInstance(); }
    public static Handler getHandler(BraraniaActivity a) { return a.handler; }
    public static BraraniaPlaybackService.PlaybackListener getPlaybackCallback(BraraniaActivity a) { return a.playbackCallback; }
    public static BraraniaPlaybackService getPlaybackService(BraraniaActivity a) { return a.playbackService; }
    public static void setPlaybackService(BraraniaActivity a, BraraniaPlaybackService service) { a.playbackService = service; }
    public static StreamContentInfo getStreamInfo(BraraniaActivity a) { return a.streamInfo; }
    public static Subtitle getSubtitle(BraraniaActivity a) { return a.streamInfo.getSubtitle(); }
    /**
     * The activity's private preferences, where resume positions are read by file name.
     */
    public static SharedPreferences getPreferences(BraraniaActivity a) { return a.getPreferences(MODE_PRIVATE); }
    public static CastSession getCastSession(BraraniaActivity a) { return a.castSession; }
    public static void setCastSession(BraraniaActivity a, CastSession session) { a.castSession = session; }
    public static boolean isStarted(BraraniaActivity a) { return a.started; }
    public static boolean isFirstRun(BraraniaActivity a) { return a.firstRun; }
    public static void setLocalIp(BraraniaActivity a, String ip) { a.localIp = ip; }
    public static String getHashInfo(BraraniaActivity a) { return a.hashInfo; }
    public static void setHashInfo(BraraniaActivity a, String info) { a.hashInfo = info; }
    public static int getSubtitleResult(BraraniaActivity a) { return a.subtitleResult; }
    public static void setSubtitleResult(BraraniaActivity a, int result) { a.subtitleResult = result; }
    public static boolean isSubtitleConverted(BraraniaActivity a) { return a.subtitleConverted; }
    public static void setSubtitleConverted(BraraniaActivity a, boolean converted) { a.subtitleConverted = converted; }
    public static boolean isPausedByUnplug(BraraniaActivity a) { return a.pausedByUnplug; }
    public static void setPausedByUnplug(BraraniaActivity a, boolean paused) { a.pausedByUnplug = paused; }
    public static void setPendingSeek(BraraniaActivity a, boolean pending) { a.pendingSeek = pending; }
    public static void setSeekTarget(BraraniaActivity a, int position) { a.seekTarget = position; }
    /**
     * The stored int widens to long.
     */
    public static long getSeekTarget(BraraniaActivity a) { return a.seekTarget; }
    public static int getOrientation(BraraniaActivity a) { return a.orientation; }
    public static void setOrientation(BraraniaActivity a, int orientation) { a.orientation = orientation; }
    public static ImageView getOrientationButton(BraraniaActivity a) { return a.orientationButton; }
    public static TextView getSpeedRateView(BraraniaActivity a) { return a.speedRateView; }
    public static TextView getBufferingText(BraraniaActivity a) { return a.bufferingText; }
    public static TextView getTimeText(BraraniaActivity a) { return a.timeText; }
    public static TextView getLengthText(BraraniaActivity a) { return a.lengthText; }
    public static SeekBar getSeekBar(BraraniaActivity a) { return a.seekBar; }
    public static TextView getCodecText(BraraniaActivity a) { return a.statusTexts[0]; }
    public static TextView getResolutionText(BraraniaActivity a) { return a.statusTexts[1]; }
    public static TextView getServerCountText(BraraniaActivity a) { return a.statusTexts[2]; }
    public static TextView getServerSpeedText(BraraniaActivity a) { return a.statusTexts[3]; }
    public static TextView getPeerCountText(BraraniaActivity a) { return a.statusTexts[4]; }
    public static TextView getPeerSpeedText(BraraniaActivity a) { return a.statusTexts[5]; }
}
