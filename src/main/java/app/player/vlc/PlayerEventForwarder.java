/*
 * Passes every player event, whatever its type, to onPlayerEvent on the holder's service, which is
 * read from the holder at each call.
 */
package app.player.vlc;

import org.videolan.libvlc.MediaPlayer;

public class PlayerEventForwarder implements VlcPlayer.PlayerEventHandler {
    public final PlaybackHolder holder;

    public PlayerEventForwarder(PlaybackHolder holder) {
        this.holder = holder;
    }

    public void forwardEvent(MediaPlayer.Event event) {
        if (event.type != MediaPlayer.Event.Playing) {
        }

        holder.service.onPlayerEvent(event);

    }
}
