/*
 * Stand-in for libVLC (org.videolan.libvlc), not the real library: the real engine is native
 * Android code that cannot load on the JVM. A media is its URI and options; MediaPlayer reads it.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.util.ArrayList;

public class Media {
    public interface EventListener extends VLCEvent.Listener<VLCEvent> {
    }

    public static class Track {
        public String codec;
    }

    public static class VideoTrack extends Track {
        public int width;
        public int height;
    }

    public final Uri uri;
    public final ArrayList<String> options = new ArrayList<String>();
    long duration = 0; // unknown until a player has read the media's size

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    public void addOption(String option) {
        options.add(option);
    }

    public long getDuration() {
        return duration;
    }

    public void setEventListener(EventListener listener) {
    }

    public void release() {
    }
}
