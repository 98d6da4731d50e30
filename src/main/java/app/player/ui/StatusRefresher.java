/*
 * Refreshes the activity's diagnostic labels: codec and resolution come from the playback service,
 * and server and peer counts and speeds come from a PeerStatus filled by the download manager.
 * Nothing is updated unless a playback service exists and the activity reports playback.
 */
package app.player.ui;

import kr.co.brarania.libnexgs.BraraniaActivity;
import kr.co.brarania.libnexgs.vo.PeerStatus;

public class StatusRefresher implements Runnable {

    public final StatusTimerTask task;

    public StatusRefresher(StatusTimerTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The null check comes first, so the && stops before isPlaying when there is no service.
        if (BraraniaActivity.getPlaybackService(task.activity) != null && BraraniaActivity.isPlaying(task.activity)) {
            PeerStatus status = new PeerStatus();
            // getCurrentPeerInfo fills the fresh PeerStatus in place, and its getters are read
            // only after this call.
            BraraniaActivity.getDownManager(task.activity).getCurrentPeerInfo(status);
            BraraniaActivity.getCodecText(task.activity).setText("Codec:" + BraraniaActivity.getPlaybackService(task.activity).getCodec());
            BraraniaActivity.getResolutionText(task.activity).setText("Resolution:" + BraraniaActivity.getPlaybackService(task.activity).getResolution());
            BraraniaActivity.getServerCountText(task.activity).setText("Server count:" + status.getServerCount());
            BraraniaActivity.getServerSpeedText(task.activity).setText("Server speed:" + status.getServerSpeed());
            BraraniaActivity.getPeerCountText(task.activity).setText("Peer count:" + status.getPeerCount());
            BraraniaActivity.getPeerSpeedText(task.activity).setText("Peer speed:" + status.getPeerSpeed());
        }
    }
}
