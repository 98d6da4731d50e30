/*
 * Tests the playback service behind the player screen. Audio-route broadcasts pause playback and
 * resume it. The service keeps playing after the screen is paused, stopped and destroyed, and
 * stops itself only when its task is removed. A saved position makes the service show a resume
 * prompt, and each of its three answers is checked. Each test opens board 105's file 1051 through
 * PlayerTest.open, and PlayerTest's close() destroys whatever activity and service controllers
 * remain.
 */
package kr.co.brarania.libnexgs;

import static kr.selmelor.smartcrew3down.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.player.vlc.VlcPlayer;

/** J28 audio route, J29 background playback, J30 resume prompt. */
public class PlaybackServiceTest extends PlayerTest {

    @Test
    public void noisyAudioPausesAndAHeadsetPluggedInResumes() {
        open(105, 1051);
        waitPlaying();
        // The pause is posted through the main looper, so waitFor has to run it before playing can
        // be seen as false.
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        waitFor(() -> !BraraniaActivity.isPlaying(activity));
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // Running the looper twice also runs anything the first run posts, so a resume wrongly set
        // off by the unplug (state 0) would show before the assertion.
        idle(0);
        idle(0);
        assertFalse(BraraniaActivity.isPlaying(activity));
        // Only a plug-in (state 1) after a noisy pause brings playback back.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        waitFor(() -> BraraniaActivity.isPlaying(activity));
    }

    @Test
    public void theServicePlaysBehindTheScreenAndOutlivesItUntilStopped() {
        open(105, 1051);
        waitPlaying();
        // The controller was set by waitPlaying's createService, so the service object is the one
        // the player is using.
        BraraniaPlaybackService service = playback.get();
        assertTrue(service.mediaSession.isActive());
        assertEquals(service.mediaSession.getSessionToken(), service.getSessionToken());
        // started as a foreground service, with its media notification (which it takes down at once)
        playback.startCommand(0, 1);
        assertTrue(service.foregroundStarted);
        Notification notification = service.notification;
        assertEquals("brarania_playback", notification.getChannelId());
        assertEquals("play", notification.actions[0].title);
        assertTrue(shadowOf(service).isForegroundStopped());

        // the screen goes to the background: the player goes on
        player.pause().stop();
        VlcPlayer vlc = service.playerManager.player;
        long time = vlc.getTime();
        waitFor(() -> vlc.getTime() > time);
        assertTrue(service.isPlaying());
        assertTrue(service.getPlaybackTime() < service.getLength());

        // the screen closes; the service stays until the task is removed, when it stops itself
        player.destroy();
        // Clearing the field keeps close() from destroying the activity a second time.
        player = null;
        assertSame(service, BraraniaPlaybackService.liveInstance.getValue());
        // An empty intent is enough here, since the check is only that the service stops itself.
        service.onTaskRemoved(new Intent());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Opens the file that has a saved position, with its service: the prompt. */
    private AlertDialog prompt() {
        // The prompt comes from the service, so it appears only once createService has made it.
        open(105, 1051);
        createService();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void aSavedPositionPromptsToResumeStartOverOrLeave() {
        // the position a cast session leaves under the file's name (CastSessionListener.onSessionEnding)
        RuntimeEnvironment.getApplication().getSharedPreferences(BraraniaActivity.class.getName(), 0).edit()
                .putLong("starlight_01.mp4", 3000).commit();

        // Resume turns 3000 ms into the media option start-time=3, in seconds, so the player
        // starts at or after 3000 ms.
        prompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitPlaying();
        assertEquals("[:start-time=3]", playback.get().getPlayer().getMedia().options.toString());
        assertTrue(activity.getTime() >= 3000);
        // Closing tears down the activity and service so the next prompt() opens both fresh; that
        // the prompt shows again means the saved position outlives each answer.
        close();

        // Start over gives the media no options, so playback begins below 3000 ms.
        prompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitPlaying();
        assertTrue(playback.get().getPlayer().getMedia().options.isEmpty());
        assertTrue(activity.getTime() < 3000);
        close();

        AlertDialog dialog = prompt();
        // Back on the prompt leaves it and finishes the player screen instead of playing.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
