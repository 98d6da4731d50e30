/*
 * Stand-in for libVLC's MediaPlayer (org.videolan.libvlc), not the real library: the real engine
 * is native Android code that cannot load on the JVM. It decodes and draws nothing. It reads the
 * media's bytes from its http URI as a renderer consumes its input, at a nominal rate of
 * BYTES_PER_SECOND (2 Mbit/s) times the playback rate, one TICK_MS step at a time, and reports from
 * what it has read: Opening, LengthChanged (the Content-Range total at the nominal rate),
 * SeekableChanged, PausableChanged, Playing, Buffering (the share of the next step at hand, before
 * the first step and before any step whose bytes have not arrived yet; 100 once read),
 * TimeChanged (the byte position at the nominal rate), Paused, Stopped, EndReached, and
 * EncounteredError when the URI cannot be read. Events are delivered on the main thread.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MediaPlayer {
    public static final int BYTES_PER_SECOND = 250000;
    private static final int TICK_MS = 100;

    public static class Event extends VLCEvent {
        public static final int Opening = 1, Buffering = 2, Playing = 3, Paused = 4, Stopped = 5, EndReached = 6,
                EncounteredError = 7, TimeChanged = 8, LengthChanged = 9, SeekableChanged = 10, PausableChanged = 11;
        private final long arg;
        private final float argf;

        Event(int type, long arg, float argf) {
            super(type);
            this.arg = arg;
            this.argf = argf;
        }

        public long getTimeChanged() { return arg; }
        public long getLengthChanged() { return arg; }
        public float getBuffering() { return argf; }
        public boolean getSeekable() { return arg != 0; }
        public boolean getPausable() { return arg != 0; }
    }

    public interface EventListener extends VLCEvent.Listener<Event> {
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final IVLCVout vout = new IVLCVout() {
        public void setVideoView(SurfaceView view) {}
        public void attachViews(OnNewVideoLayoutListener listener) {}
        public void detachViews() {}
    };
    private volatile EventListener listener;
    private volatile Reader reader; // the running read, null while stopped
    private volatile float rate = 1f;
    private Media media;
    private boolean released;
    /** Subtitle and audio files added with addSlave, in order. */
    public final ArrayList<String> slaves = new ArrayList<String>();

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) { this.listener = listener; }
    public void setMedia(Media media) { stop(); this.media = media; }
    public Media getMedia() { return media; }
    public boolean hasMedia() { return media != null; }
    public boolean isReleased() { return released; }
    public IVLCVout getVLCVout() { return vout; }
    public void setRate(float rate) { this.rate = rate; }
    public float getRate() { return rate; }
    /** Nothing is decoded, so no track is known. */
    public Media.VideoTrack getCurrentVideoTrack() { return null; }

    public boolean addSlave(int type, String uri, boolean select) {
        slaves.add(uri);
        return true;
    }

    public void play() {
        Reader r = reader;
        if (r == null) {
            long start = 0;
            for (String option : media.options)
                if (option.startsWith(":start-time=")) start = Long.parseLong(option.substring(12)) * BYTES_PER_SECOND;
            start(new Reader(start, true, false));
        } else if (r.paused) {
            synchronized (r) { r.paused = false; r.notifyAll(); }
            post(r, Event.Playing, 0, 0);
        }
    }

    public void pause() {
        Reader r = reader;
        if (r != null && !r.paused) {
            r.paused = true;
            post(r, Event.Paused, 0, 0);
        }
    }

    public void setTime(long time) {
        Reader r = reader;
        if (r != null) start(new Reader(time * BYTES_PER_SECOND / 1000, false, r.paused));
    }

    public void stop() {
        if (reader == null) return;
        start(null);
        post(null, Event.Stopped, 0, 0);
    }

    public void release() {
        stop();
        released = true;
    }

    private void start(Reader next) {
        Reader old = reader;
        reader = next;
        if (old != null) old.close();
        if (next != null) next.start();
    }

    /** Delivers on the main thread, unless the read that saw it has been replaced by then. */
    private void post(final Reader source, final int type, long arg, float argf) {
        final Event event = new Event(type, arg, argf);
        main.post(new Runnable() {
            public void run() {
                if (source != null && source != reader) return;
                if (type == Event.EndReached || type == Event.EncounteredError) reader = null;
                EventListener l = listener;
                if (l != null) l.onEvent(event);
            }
        });
    }

    private class Reader extends Thread {
        final long from;
        final boolean opening;
        volatile boolean paused, closed;
        volatile HttpURLConnection conn;

        Reader(long from, boolean opening, boolean paused) {
            this.from = from;
            this.opening = opening;
            this.paused = paused;
        }

        void close() {
            closed = true;
            interrupt(); // the read sees it and disconnects: a disconnect from here would wait for the read
        }

        @Override
        public void run() {
            try {
                if (opening) post(this, Event.Opening, 0, 0);
                else post(this, Event.TimeChanged, from * 1000 / BYTES_PER_SECOND, 0);
                conn = (HttpURLConnection) new URL(media.uri.toString()).openConnection();
                conn.setRequestProperty("Range", "bytes=" + from + "-");
                InputStream in = conn.getInputStream();
                String range = conn.getHeaderField("Content-Range");
                long total = range != null ? Long.parseLong(range.substring(range.lastIndexOf('/') + 1)) : from + conn.getContentLengthLong();
                media.duration = total * 1000 / BYTES_PER_SECOND;
                if (opening) {
                    post(this, Event.LengthChanged, media.duration, 0);
                    post(this, Event.SeekableChanged, 1, 0);
                    post(this, Event.PausableChanged, 1, 0);
                    post(this, Event.Playing, 0, 0);
                }
                byte[] buf = new byte[BYTES_PER_SECOND];
                long pos = from;
                int n = 0;
                while (!closed && n >= 0 && pos < total) {
                    synchronized (this) { while (paused && !closed) wait(); }
                    int want = Math.min(buf.length, Math.max(1, (int) (BYTES_PER_SECOND * rate) * TICK_MS / 1000));
                    int atHand = in.available();
                    boolean waiting = pos == from || atHand < want;
                    if (waiting) post(this, Event.Buffering, 0, 100f * Math.min(atHand, want) / want);
                    int got = 0;
                    while (got < want && !closed) {
                        // Reads only bytes that have arrived, so a stop is seen while none come.
                        if (in.available() == 0 && pos + got < total) Thread.sleep(5);
                        else if ((n = in.read(buf, got, want - got)) < 0) break;
                        else got += n;
                    }
                    if (waiting) post(this, Event.Buffering, 0, 100f);
                    pos += got;
                    post(this, Event.TimeChanged, pos * 1000 / BYTES_PER_SECOND, 0);
                    Thread.sleep(TICK_MS);
                }
                if (!closed) post(this, Event.EndReached, 0, 0);
            } catch (IOException | InterruptedException | RuntimeException e) {
                if (!closed) post(this, Event.EncounteredError, 0, 0);
            } finally {
                if (conn != null) conn.disconnect();
            }
        }
    }
}
