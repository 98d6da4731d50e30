/*
 * Animates a view inside a LinearLayout by stepping its bottom margin from its current value to a
 * target, switching it between slid out and shown. A view that started visible ends hidden with
 * GONE.
 */
package kr.selmelor.smartcrew3down.activity.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class ExpandAnimation extends Animation{

	    private View view;
	    private int targetBottomMargin;
	    private int originalBottomMargin;
	    private LinearLayout.LayoutParams layoutParams;
	    private boolean wasVisible = false;
	    private boolean finished = false;

	    public ExpandAnimation(View view, int duration) {

	        this.setDuration(duration);
	        this.view = view;
	        this.layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
	        this.wasVisible = view.getVisibility() == View.VISIBLE;
	        this.originalBottomMargin = this.layoutParams.bottomMargin;
	        // A zero margin means the view is fully shown, so it slides out to minus its height;
	        // any other margin slides back to 0. Example: height 120 and margin 0 give a target of
	        // -120, so halfway the margin is -60.
	        this.targetBottomMargin = (this.originalBottomMargin == 0 ? (0 - view.getHeight()) : 0);
	        view.setVisibility(View.VISIBLE);
	    }


	    @Override
	    protected void applyTransformation(float interpolatedTime, Transformation t) {

	        super.applyTransformation(interpolatedTime, t);

	        if (interpolatedTime < 1.0f) {
	            this.layoutParams.bottomMargin = this.originalBottomMargin +

	                    (int) ((this.targetBottomMargin - this.originalBottomMargin) * interpolatedTime);

	            this.view.requestLayout();

	        } else {

	            // This guard makes the final margin, layout request and hide run only once, even
	            // if the framework keeps calling at time 1.
	            if (!this.finished) {

	                this.layoutParams.bottomMargin = this.targetBottomMargin;
	                this.view.requestLayout();

	                if (this.wasVisible)
	                    this.view.setVisibility(View.GONE);

	                this.finished = true;
	            }
	        }
	    }
	}
