/*
 * Turns taps on the video into player actions: a confirmed single tap toggles the controls, and a
 * double tap on the right or left part of the screen seeks ten seconds forward or back. It reads
 * the activity and the screen metrics through the owning SeekController.
 */
package app.player.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import kr.co.brarania.libnexgs.BraraniaActivity;

public class GestureListener extends GestureDetector.SimpleOnGestureListener {
    public final SeekController controller;

    public GestureListener(SeekController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        BraraniaActivity activity = controller.activity;
        // Returning true still consumes the gesture, so no seek happens while loading or locked.
        if (activity.loadingShown || activity.playbackLocked) {
            return true;
        }

        boolean forward;

        // The width is split into sevenths: right of 4/7 seeks forward, left of 3/7 seeks
        // backward, and the middle band does nothing. On a 1080-pixel screen, forward needs x
        // above about 617 and backward needs x below about 463.
        if (Math.round(event.getRawX()) > controller.screenConfig.getMetrics().widthPixels * 4 / 7.0f) {
            forward = true;
        } else {
            forward = false;
        }

        boolean backward;
        backward = !forward
                && Math.round(event.getRawX()) < controller.screenConfig.getMetrics().widthPixels * 3 / 7.0f;

        if (!forward && !backward) {
            // 더블 탭 동작이 없다.
            return false;
        }

        long duration = controller.activity.getLength();
        long currentTime = controller.activity.getTime();
        int skipTime = (forward ? 1 : -1) * 10000;

        // Clamping keeps the target inside the media. At 5000 ms, a backward skip becomes -5000
        // and lands on 0; near the end, a forward skip stops 1 ms before the duration.
        if (skipTime > 0 && currentTime + skipTime > duration) {
            skipTime = Math.round(duration - currentTime - 1);
        }
        if (skipTime < 0 && currentTime + skipTime < 0) {
            skipTime = Math.round(-1 * currentTime);
        }

        controller.activity.setTime(currentTime + skipTime);

        controller.activity.showMessageText((forward ? "+" : "-") + 10 + "초", 500);

        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        controller.activity.toggleControls();
        return true;
    }
}
