/*
 * Wraps a libVLC MediaPlayer and publishes its position, length and buffering state through static
 * LiveData shared by all instances. play builds a Media for the path, seeds time and buffering,
 * attaches this object as event listener and starts playback. onEvent then updates playState, the
 * LiveData and the seekable, pausable and prepared flags, and forwards every event to the
 * registered handler. release detaches the listener, frees media and player, and resets the
 * published state.
 */
package app.player.vlc;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class VlcPlayer implements MediaPlayer.EventListener {

    public interface PlayerEventHandler {
    }


    /**
     * LiveData.setValue must run on the main thread, so setTimeAndLength and setBuffering, and
     * everything that calls them, carry that requirement.
     */
    public static MutableLiveData<PlaybackTime> timeLiveData = new MutableLiveData<PlaybackTime>();
    public static MutableLiveData<BufferingState> bufferingLiveData = new MutableLiveData<BufferingState>();
    public LibVLC libVlc;
    public MediaPlayer mediaPlayer;
    // 1 = idle, 2 = paused, 3 = playing
    public static int playState = 1;
    /**
     * Must be a PlayerEventForwarder or null, because onEvent casts it to that class before
     * forwarding.
     */
    public PlayerEventHandler listener = null;
    public boolean seekable = false;
    public boolean pausable = false;
    public boolean prepared = false;

    public long lastTime = 0;

    public class PlaybackTime {
        public long time = 0;
        public long length = 0;

        public long getLength() {
            return length;
        }

        public long getTime() {
            return time;
        }
    }

    public class BufferingState {
        public boolean buffering = false;
        public float bufferPercent = 0f;

        public float getBufferPercent() {
            return bufferPercent;
        }
    }

    /**
     * timeLiveData has no value until setTimeAndLength first runs, so getLength and getTime need a
     * prior play or reset.
     */
    public long getLength() {
        return timeLiveData.getValue().length;
    }

    public void setTimeAndLength(long time, long length) {
        // Reuses the published PlaybackTime object when there is one, so observers receive the
        // same instance with updated fields.
        PlaybackTime playtime = timeLiveData.getValue();
        if (playtime == null) {
            playtime = new PlaybackTime();
        }
        playtime.time = time;
        playtime.length = length;

        timeLiveData.setValue(playtime);
    }

    public VlcPlayer(Context context) {
        ArrayList<String> options = new ArrayList<String>();
        options.add("-vvv"); // verbosity
        // Subtitles are decoded as EUC-KR, video goes out through gles2 with none as fallback, and
        // network caching is set to 0.
        options.add("--subsdec-encoding=EUC-KR");
        options.add("--vout=gles2,none");
        options.add("--network-caching=" + 0);


        libVlc = new LibVLC(context, options);
        mediaPlayer = new MediaPlayer(libVlc);
    }

    public void play(String path, PlayerEventHandler eventListener, long playTime) {
        listener = eventListener;
        Media media = new Media(libVlc, Uri.parse(path));

        media.setHWDecoderEnabled(true, false);

        if (playTime > 0) {
            // start-time takes seconds, so playTime in ms is divided by 1000 and truncated: 95500
            // becomes 95.
            media.addOption(":start-time=" + String.valueOf(playTime / 1000));
        }
        long length = media.getDuration();

        seekable = true;
        pausable = true;
        lastTime = playTime;

        setTimeAndLength(playTime, length);
        setBuffering(true, 0f);
        // The listener is unset while the media is swapped and set again before play starts.
        mediaPlayer.setEventListener(null);
        mediaPlayer.setMedia(media);
        media.release();
        mediaPlayer.setEventListener(this);
        if (mediaPlayer.isReleased()==false) mediaPlayer.play();
    }

    public void setBuffering(boolean buffering, float percent) {
        BufferingState buffering_state = bufferingLiveData.getValue();
        if (buffering_state == null) {
            buffering_state = new BufferingState();
        }
        buffering_state.buffering = buffering;
        buffering_state.bufferPercent = percent;

        bufferingLiveData.setValue(buffering_state);
    }

    public long getTime() {
        return timeLiveData.getValue().time;
    }

    public boolean isPlaying() {
        return (playState == 3);
    }

    public void release() {
        mediaPlayer.setEventListener(null);
        // releaseMedia runs only when a media is attached. The player is released after it, and
        // the state is reset last.
        if (mediaPlayer.hasMedia()) releaseMedia();
        mediaPlayer.release();
        reset();
    }

    public final void releaseMedia() {
        Media media = mediaPlayer.getMedia();
        media.setEventListener(null);
        media.release();
    }

    public void onStopped() {
        prepared = false;
        reset();
    }

    public final void reset() {
        playState = 1;
        setTimeAndLength(0, 0);
        setBuffering(false, 0f);
        lastTime = 0;
    }

    @Override
    public void onEvent(MediaPlayer.Event mediaEvent) {
        switch (mediaEvent.type) {
            case MediaPlayer.Event.TimeChanged: {
                long timeChanged = mediaEvent.getTimeChanged();
                // Publishes only changes of more than 950 ms in either direction: with lastTime
                // 10000, 10400 is skipped and 10960 is published. A seek back to 2000 also passes.
                if (Math.abs(timeChanged - lastTime) > 950) {
                    setTimeAndLength(timeChanged, getLength());
                    lastTime = timeChanged;
                }
            }
            break;
            case MediaPlayer.Event.Playing:
                playState = 3;
                prepared = true;
                break;
            case MediaPlayer.Event.Paused:
                playState = 2;
                break;
            case MediaPlayer.Event.EncounteredError:
                reset();
                break;
            case MediaPlayer.Event.LengthChanged: {
                setTimeAndLength(getTime(), mediaEvent.getLengthChanged());
                break;
            }
            case MediaPlayer.Event.PausableChanged: {
                pausable = mediaEvent.getPausable();
                break;
            }

            case MediaPlayer.Event.SeekableChanged: {
                seekable = mediaEvent.getSeekable();
                break;
            }
            case MediaPlayer.Event.Buffering: {
                // Buffering progress is published only while playState is 3. Exactly 100 clears
                // the buffering flag, and any other value, such as 42.5, publishes buffering true
                // with that percent.
                if (isPlaying()) {
                    boolean stillBuffering = false;
                    float buffer = 0.0f;
                    if (mediaEvent.getBuffering() == 100.0) {
                        stillBuffering = false;
                        buffer = mediaEvent.getBuffering();
                    } else {
                        stillBuffering = true;
                        buffer = mediaEvent.getBuffering();
                    }
                    setBuffering(stillBuffering, buffer);
                }
            }
            break;
            default:
                break;
        }
        // The handler gets each event after local state is updated, so it sees the new playState
        // and LiveData values.
        if (listener != null) {
            ((PlayerEventForwarder) listener).forwardEvent(mediaEvent);
        }
    }
}
