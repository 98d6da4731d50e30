/*
 * Logs, under the activity's log tag, whether a Cast remote media request succeeded, along with
 * its status code.
 */
package app.player.ui;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

public class CastResultLogger implements ResultCallback {
    public CastResultLogger(MessageHandler messageHandler) {
    }

    @Override
    public void onResult(@NonNull Result result) {
        // The cast assumes each result comes from a RemoteMediaClient request; any other Result
        // type throws ClassCastException.
        RemoteMediaClient.MediaChannelResult castResult = (RemoteMediaClient.MediaChannelResult) result;

        Log.w("BRARANIA_ACTIVITY", (castResult.getStatus().isSuccess() ? "Success with status code:" : "Failed with status code:") + castResult.getStatus().getStatusCode());
    }
}
