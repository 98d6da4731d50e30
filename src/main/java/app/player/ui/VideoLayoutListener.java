/*
 * Stores the video width and height reported by libVLC's video output on the activity, then
 * reapplies the current aspect-ratio mode so the layout is recomputed for the new size.
 */
package app.player.ui;

import kr.co.brarania.libnexgs.BraraniaActivity;

import org.videolan.libvlc.IVLCVout;

public class VideoLayoutListener implements IVLCVout.OnNewVideoLayoutListener {
    public final BraraniaActivity activity;

    public VideoLayoutListener(BraraniaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        activity.videoWidth = width;
        activity.videoHeight = height;
        BraraniaActivity.applyAspectRatioOf(activity, BraraniaActivity.aspectMode);
    }
}
