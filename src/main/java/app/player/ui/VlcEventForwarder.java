/*
 * Relays each libVLC media player event to the listener currently registered on the playback
 * service. The listener is looked up on every event, so one set or cleared later takes effect at
 * once.
 */
package app.player.ui;

import kr.co.brarania.libnexgs.BraraniaPlaybackService;

import org.videolan.libvlc.MediaPlayer;

public class VlcEventForwarder implements MediaPlayer.EventListener {
    public final BraraniaPlaybackService service;

    public VlcEventForwarder(BraraniaPlaybackService service) {
        this.service = service;
    }

    @Override
    public void onEvent(MediaPlayer.Event mediaEvent) {
        // Events are dropped while the service has no listener.
        if (BraraniaPlaybackService.getListener(service) != null)
            BraraniaPlaybackService.getListener(service).onPlayerEvent(mediaEvent);
    }
}
