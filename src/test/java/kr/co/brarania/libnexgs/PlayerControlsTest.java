package kr.co.brarania.libnexgs;

import static kr.selmelor.smartcrew3down.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;

/** J22 player controls and J23 playback speed, with the rules they rest on (skips stop at the stream's ends, speed steps). */
public class PlayerControlsTest extends PlayerTest {

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /** Waits until the paused player shows the time (ms) it was sought to. */
    private void waitTime(long time) {
        waitFor(() -> activity.getTime() == time);
    }

    private void touch(int action, float x, long at) {
        MotionEvent event = MotionEvent.obtain(at, at, action, x, 400, 0);
        activity.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void buttonsSeekBarLockOrientationAndTheOverlayTimer() {
        open(105, 1051);
        waitPlaying();
        View overlay = activity.findViewById(R.id.brarania_overlay);

        click(R.id.brarania_overlay_play_pause_button);
        waitFor(() -> !BraraniaActivity.isPlaying(activity));
        click(R.id.brarania_overlay_next_button);
        assertEquals("+10초", text(R.id.brarania_info));
        waitTime(3291); // 10 s ahead of a 6.29 s stream: 3 s before its end
        idle(500);
        assertFalse(activity.findViewById(R.id.brarania_info).isShown());
        click(R.id.brarania_overlay_prev_button);
        waitTime(0);
        assertEquals("-10초", text(R.id.brarania_info));

        // the seek bar: a drag seeks where it is let go
        SeekBar bar = activity.findViewById(R.id.brarania_overlay_seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 2500, true);
        drag.onStopTrackingTouch(bar);
        waitTime(2500);

        click(R.id.brarania_overlay_play_pause_button);
        waitFor(() -> BraraniaActivity.isPlaying(activity) && activity.getTime() > 2500);
        click(R.id.brarania_overlay_play_pause_button);
        waitFor(() -> !BraraniaActivity.isPlaying(activity));

        // a swipe to the left seeks back
        long now = SystemClock.uptimeMillis(), time = activity.getTime();
        touch(MotionEvent.ACTION_DOWN, 300, now);
        touch(MotionEvent.ACTION_MOVE, 200, now + 50);
        assertTrue(text(R.id.brarania_info).startsWith("-"));
        touch(MotionEvent.ACTION_UP, 200, now + 100);
        waitFor(() -> activity.getTime() < time);

        // the lock button (a locked player takes no double taps or swipes)
        click(R.id.brarania_overlay_lock_button);
        assertTrue(activity.playbackLocked);
        click(R.id.brarania_overlay_lock_button);
        assertFalse(activity.playbackLocked);

        // the orientation button asks for the other orientation, once the device has turned
        click(R.id.brarania_overlay_orientation_button);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        player.configurationChange(land);
        click(R.id.brarania_overlay_orientation_button);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());

        // the overlay hides 3 s after the last touch of a control, and a tap shows it again
        assertTrue(overlay.isShown());
        idle(3000);
        assertFalse(overlay.isShown());
        touch(MotionEvent.ACTION_DOWN, 160, SystemClock.uptimeMillis());
        touch(MotionEvent.ACTION_UP, 160, SystemClock.uptimeMillis());
        idle(400);
        assertTrue(overlay.isShown());
    }

    @Test
    public void doubleTapsSkipTenSecondsWithinTheStream() {
        open(105, 1051);
        waitPlaying();
        click(R.id.brarania_overlay_play_pause_button);
        waitFor(() -> !BraraniaActivity.isPlaying(activity));
        int width = activity.getResources().getDisplayMetrics().widthPixels;

        doubleTap(width * 6 / 7);
        assertEquals("+10초", text(R.id.brarania_info));
        waitTime(activity.getLength() - 1); // 10 s ahead of a 6.29 s stream: its last millisecond
        doubleTap(width / 7);
        waitTime(0);
        click(R.id.brarania_overlay_lock_button);
        doubleTap(width * 6 / 7);
        assertEquals("-10초", text(R.id.brarania_info)); // a locked player takes no double tap
    }

    private void doubleTap(float x) {
        long now = SystemClock.uptimeMillis();
        touch(MotionEvent.ACTION_DOWN, x, now);
        touch(MotionEvent.ACTION_UP, x, now + 50);
        touch(MotionEvent.ACTION_DOWN, x, now + 150);
        touch(MotionEvent.ACTION_UP, x, now + 200);
    }

    @Test
    public void speedButtonsStepThroughTheRatesAndShowTheRate() {
        open(105, 1051);
        waitPlaying();
        String[] rates = {"0.50x", "0.75x", "1.00x", "1.25x", "1.50x", "2.00x"};
        assertEquals("1.00x", text(R.id.brarania_overlay_speed_rate));
        for (int i = 3; i <= 6; i++) {
            click(R.id.brarania_overlay_speed_up);
            String shown = rates[Math.min(i, 5)];
            assertEquals(shown, text(R.id.brarania_overlay_speed_rate));
            assertEquals(Float.parseFloat(shown.replace("x", "")), playback.get().getPlayer().getRate(), 0);
        }
        for (int i = 4; i >= -1; i--) {
            click(R.id.brarania_overlay_speed_down);
            assertEquals(rates[Math.max(i, 0)], text(R.id.brarania_overlay_speed_rate));
        }
        assertEquals(0.5f, playback.get().getPlayer().getRate(), 0);
        click(R.id.brarania_overlay_speed_rate);
        assertEquals("0.50x", text(R.id.brarania_info));
    }
}
