/*
 * Supplies the Cast framework's options: the receiver app, the media notification's buttons, and
 * the activity that the notification and the expanded controller open. The framework calls
 * getCastOptions to configure its shared context. The returned options tie both the notification
 * and the expanded controls to ExpandedControlsActivity.
 */
package kr.co.brarania.libnexgs.cast;

import android.content.Context;

import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.List;

import kr.co.brarania.libnexgs.R;

public class BraraniaCastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        // Notification buttons in display order; the index array below refers to positions in this
        // list.
        List<String> buttonActions = new ArrayList<>();
        buttonActions.add(MediaIntentReceiver.ACTION_REWIND);
        buttonActions.add(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK);
        buttonActions.add(MediaIntentReceiver.ACTION_FORWARD);
        buttonActions.add(MediaIntentReceiver.ACTION_STOP_CASTING);

        // Positions 1 and 3, toggle playback and stop casting, are the two actions kept in the
        // compact notification view.
        int[] compatButtonActionsIndices = new int[] {1, 3};
        // Rewind and forward jump 10000 ms, ten seconds, per press.
        NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setActions(buttonActions, compatButtonActionsIndices)
                .setSkipStepMs(10000L)
                .setSkipPrevDrawableResId(R.drawable.ic_playlist_previous_circle)
                .setSkipNextDrawableResId(R.drawable.ic_playlist_next_circle)
                .setTargetActivityClassName(ExpandedControlsActivity.class.getName())
                .build();
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(ExpandedControlsActivity.class.getName())
                .build();


        // Uses the default media receiver, so no custom receiver app is registered.
        return new CastOptions.Builder()
                .setReceiverApplicationId(CastMediaControlIntent.DEFAULT_MEDIA_RECEIVER_APPLICATION_ID)
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
