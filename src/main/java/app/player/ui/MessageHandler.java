/*
 * Runs queued and delayed UI work for the player activity on the given looper, keyed by message
 * codes posted by other classes. The codes cover player start, subtitle attachment, cast subtitle
 * selection, hiding controls and info, showing loading, and a hash-status toast followed by
 * closing the activity. The two subtitle cases re-post themselves every second until playback is
 * running, so they may be sent before the player is ready.
 */
package app.player.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import kr.co.brarania.libnexgs.BraraniaActivity;
import kr.co.brarania.libnexgs.R;

public class MessageHandler extends Handler {
    public final BraraniaActivity activity;

    public MessageHandler(BraraniaActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);

        final int HANDLER_MESSAGE_REQUEST_PLAY = 21;
        final int HANDLER_MESSAGE_REQUEST_SUBTITLE = 22;
        final int HANDLER_MESSAGE_REQUEST_CAST_SUBTITLE = 23;
        final int HANDLER_MESSAGE_REQUEST_CONTROLS = 11;
        final int HANDLER_MESSAGE_REQUEST_INFO = 12;
        final int HANDLER_MESSAGE_REQUEST_LOADING = 15;
        final int HANDLER_MESSAGE_REQUEST_HASH_INFO = 98;
        final int HANDLER_MESSAGE_REQUEST_STOP = 99;

        switch (message.what) {
            case HANDLER_MESSAGE_REQUEST_PLAY: {
                BraraniaActivity.startPlayer(activity);
            }
            break;
            case HANDLER_MESSAGE_REQUEST_SUBTITLE: {
                if (!BraraniaActivity.getPlaybackService(activity).isPlaying()) {
                    BraraniaActivity.getHandler(activity).sendEmptyMessageDelayed(HANDLER_MESSAGE_REQUEST_SUBTITLE, 1000);
                } else {
                    // A nonzero download result stops here: no track is attached and the message
                    // is not posted again.
                    if (BraraniaActivity.getSubtitleResult(activity) != 0)
                        break;

                    String subtitlePath;

                    // The UTF-8 copy in the caches directory, written by SubtitleDownloadTask for
                    // UTF-16LE input, takes precedence over the downloaded file.
                    if (BraraniaActivity.isSubtitleConverted(activity))
                        subtitlePath = activity.getExternalFilesDir("caches").getAbsolutePath() + "/s_0";
                    else
                        subtitlePath = BraraniaActivity.getSubtitle(activity).getFileName();

                    // In libVLC, slave type 0 is a subtitle, and true selects the track as soon as
                    // it is added.
                    BraraniaActivity.getPlaybackService(activity).getPlayer().addSlave(0, subtitlePath, true);
                }
            }
            break;
            case HANDLER_MESSAGE_REQUEST_CAST_SUBTITLE: {
                Log.d("BRARANIA_ACTIVITY", "Request cast subtitle");
                RemoteMediaClient playInfo = BraraniaActivity.getCastSession(activity).getRemoteMediaClient();
                // Returning here also ends the polling when the cast session has no media client.
                if (playInfo == null) return;
                if (!playInfo.isPlaying()) {
                    BraraniaActivity.getHandler(activity).sendEmptyMessageDelayed(HANDLER_MESSAGE_REQUEST_CAST_SUBTITLE, 1000);
                } else {
                    // Track id 1 is activated on the remote player; CastResultLogger only logs the
                    // outcome.
                    playInfo.setActiveMediaTracks(new long[]{1})
                            .setResultCallback(new CastResultLogger(this));
                }
            }
            break;
            case HANDLER_MESSAGE_REQUEST_CONTROLS: {
                BraraniaActivity.showControlsState(activity, false);
            }
            break;
            case HANDLER_MESSAGE_REQUEST_INFO: {
                BraraniaActivity.hideInfo(activity);
            }
            break;
            case HANDLER_MESSAGE_REQUEST_LOADING: {
                BraraniaActivity.showLoading(activity);
            }
            break;
            case HANDLER_MESSAGE_REQUEST_HASH_INFO:
                String[] REQUEST_RESPONSE = this.activity.getResources().getStringArray(R.array.server_response_information);
                // arg1 is the index chosen by HashInfoTask from server_response_array, so this
                // array needs at least as many entries as that one to avoid an out-of-range index.
                Toast.makeText(this.activity, REQUEST_RESPONSE[message.arg1], Toast.LENGTH_SHORT).show();

                // The two-second delay before message 99 lets the toast stay visible before the
                // activity finishes.
                BraraniaActivity.getHandler(activity).sendEmptyMessageDelayed(HANDLER_MESSAGE_REQUEST_STOP, 2000);
                break;
            case HANDLER_MESSAGE_REQUEST_STOP:
                this.activity.finish();
                break;
        }
    }
}
