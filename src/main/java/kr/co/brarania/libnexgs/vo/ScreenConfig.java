/*
 * Public-field holder that bundles Android DisplayMetrics with an orientation value and x and y
 * ranges. The constructor stores the given references unchanged, and callers may read them through
 * the getters or write the fields directly.
 */
package kr.co.brarania.libnexgs.vo;

import android.util.DisplayMetrics;

public class ScreenConfig {

	public DisplayMetrics mMetrics;

	public int orientation;
	public int xRange;
	public int yRange;

	public ScreenConfig(DisplayMetrics mMetrics, int xRange, int yRange, int orientation) {
		super();
		this.mMetrics = mMetrics;
		this.xRange = xRange;
		this.yRange = yRange;
		this.orientation = orientation;
	}

	public DisplayMetrics getMetrics() {
		return mMetrics;
	}

	public int getOrientation() {
		return orientation;
	}

	public int getxRange() {
		return xRange;
	}

	public int getyRange() {
		return yRange;
	}
}
