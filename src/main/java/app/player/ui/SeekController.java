/*
 * Holds the seek gesture state for the player screen and applies horizontal swipe seeks. It builds
 * the GestureDetector and GestureListener that handle taps, and exposes the activity and screen
 * configuration they read. Callers pass a normalized swipe speed; small speeds are ignored, and
 * each swipe either previews the target or seeks at once.
 */
package app.player.ui;

import android.view.GestureDetector;

import kr.co.brarania.libnexgs.BraraniaActivity;
import kr.co.brarania.libnexgs.util.Utils;
import kr.co.brarania.libnexgs.vo.ScreenConfig;

public class SeekController {
    private static final int MIN_SCROLL_VELOCITY = 50;

    /**
     * seekBySwipe acts only in states 0 and 4 and sets 4 while seeking. It never resets the state
     * itself.
     */
    public int state = 0;

    public boolean enabled = true;

    public Float baseSpeed = -1.0f;
    public Float speed = -1.0f;

    public Float scale = 0.0f;

    /**
     * A field initializer runs before the constructor body, so this listener already exists when
     * the detector is built from it.
     */
    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureListener(this);

    public BraraniaActivity activity;
    public ScreenConfig screenConfig;

    public GestureDetector gestureDetector;


    public SeekController(BraraniaActivity activity, ScreenConfig screenConfig) {
        this.activity = activity;
        this.screenConfig = screenConfig;

        gestureDetector = new GestureDetector(activity, gestureListener);
    }

    public final void seekBySwipe(int which, Float normalizedSpeed, Boolean seekNow) {
        // if the gesture is too small, ignore it.
        if (Math.abs(normalizedSpeed) < MIN_SCROLL_VELOCITY) {
            return;
        }

        // seek only from the initial state (0) or while already seeking (4)
        if (state != 0 && state != 4) {
            return;
        }

        // seeking
        state = 4;

        long duration = activity.getLength();
        long currentTime = activity.getTime();

        // Each unit of normalized speed is 200 ms: a speed of 75 gives +15000 ms, while 40 was
        // already dropped by the threshold of 50. Clamping follows: at 3000 ms, a speed of -100
        // (-20000 ms) becomes -3000 ms.
        int skipTime = Math.round(normalizedSpeed * 200);

        if (skipTime > 0 && currentTime + skipTime > duration) {
            skipTime = Math.round(duration - currentTime - 1);
        }
        if (skipTime < 0 && currentTime + skipTime < 0) {
            skipTime = Math.round(-1 * currentTime);
        }

        // With seekNow the player jumps and the text shows for 50 ms. Otherwise only the previewed
        // target shows, for one second, and playback does not move.
        if (seekNow) {
            activity.setTime(currentTime + skipTime);
            activity.showMessageText(String.format("%s%s (%s)",
                            skipTime < 0 ? "" : "+",
                            Utils.millisToString(skipTime),
                            Utils.millisToString(currentTime + skipTime)),
                    50);
        } else {
            activity.showMessageText(String.format("%s%s (%s)",
                            skipTime < 0 ? "" : "+",
                            Utils.millisToString(skipTime),
                            Utils.millisToString(currentTime + skipTime)),
                    1000);
        }
    }
}
