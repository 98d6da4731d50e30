/*
 * Creates a VlcPlayer from the service's application context and keeps it together with the
 * service and a forwarder that routes player events to that service.
 */
package app.player.vlc;

import kr.co.brarania.libnexgs.BraraniaPlaybackService;

public class PlaybackHolder {

    public VlcPlayer player;

    public BraraniaPlaybackService service;

    public VlcPlayer.PlayerEventHandler eventListener = new PlayerEventForwarder(this);

    public PlaybackHolder(BraraniaPlaybackService service) {
        this.service = service;
        this.player = new VlcPlayer(service.getApplicationContext());
    }
}
