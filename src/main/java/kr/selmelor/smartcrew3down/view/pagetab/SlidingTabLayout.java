/*
 * Draws a row of page titles over a ViewPager and keeps the underline following the pager.
 * setViewPager builds one title per page into the TabStrip and registers this view as a page
 * listener. Pager callbacks then write the strip's position and offset, redraw it, scroll the row
 * and pass each event on to the outside listener. The strip's fields are the state shared between
 * those callbacks and onDraw, so color setters only store values and invalidate.
 */
package kr.selmelor.smartcrew3down.view.pagetab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The title strip over a ViewPager: one title per page from the adapter's getPageTitle, a tap on a
 * title selects its page, and the selected page is underlined. The pager's events go on to the
 * listener given to setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private final TabStrip strip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Holds the last state from onPageScrollStateChanged, which onPageSelected checks.
     */
    private int scrollState;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the full width when the titles fit, and the weight 1
        // given to each title shares that width evenly.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * The indicator uses the color at its page index modulo the array length, so two colors
     * alternate page by page; dividers cycle the same way.
     */
    public void setSelectedIndicatorColors(int... colors) {
        strip.indicatorColors = colors;
        strip.invalidate();
    }

    public void setDividerColors(int... colors) {
        strip.dividerColors = colors;
        strip.invalidate();
    }

    public void setBottomBorderColor(int color) {
        strip.borderPaint.setColor(color);
        strip.invalidate();
    }

    /**
     * This view registers itself on the pager, so outside code sets its listener here to still
     * receive every pager event.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * The pager must already have its adapter. Titles are built once, so a change in page count
     * needs another call.
     */
    public void setViewPager(ViewPager pager) {
        // Old titles are removed first, so a repeated call does not add duplicates.
        strip.removeAllViews();
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        PagerAdapter adapter = pager.getAdapter();
        // The padding is 12 dp converted to pixels; for example, density 2 gives 24 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            title.setPadding(padding, padding, padding, padding);
            final int position = i;
            title.setOnClickListener(v -> viewPager.setCurrentItem(position));
            strip.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
        }
        // The indicator starts under the pager's current page, before any scroll event arrives.
        strip.position = pager.getCurrentItem();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the left page of the pair on screen, and offset runs from 0 toward 1 as the
        // next page comes in.
        strip.position = position;
        strip.offset = positionOffset;
        strip.invalidate();
        View title = strip.getChildAt(position);
        if (title != null) {
            // Example: a title with left 200 and width 100 at offset 0.5 scrolls to 200 + 50 - 100
            // = 150. HorizontalScrollView.scrollTo clamps the value to its range, so negative
            // results stop at 0.
            scrollTo(title.getLeft() + (int) (positionOffset * title.getWidth()) - title.getWidth(), 0);
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // During a drag or settle, onPageScrolled already moves the indicator, so it moves here
        // only when the pager is idle, as for a jump with no scroll.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            strip.position = position;
            strip.offset = 0;
            strip.invalidate();
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /** The row of titles; it draws the bottom border, the dividers and the selected page's indicator. */
    private static class TabStrip extends LinearLayout {
        final Paint borderPaint = new Paint();
        final Paint paint = new Paint();
        int[] indicatorColors = {0xff03aeda};
        int[] dividerColors = {0x20000000};
        int position;
        float offset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw without this, and then no border, divider or indicator
            // would appear.
            setWillNotDraw(false);
            borderPaint.setColor(0xffcfcfcf);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float density = getResources().getDisplayMetrics().density;
            int height = getHeight();
            // The bottom border is 1 dp high across the whole strip.
            canvas.drawRect(0, height - density, getWidth(), height, borderPaint);
            // There is one divider fewer than there are titles: each sits at a title's right edge
            // and spans the middle half of the height.
            for (int i = 0; i < getChildCount() - 1; i++) {
                View title = getChildAt(i);
                paint.setColor(dividerColors[i % dividerColors.length]);
                canvas.drawRect(title.getRight(), height / 4f, title.getRight() + density, height * 3 / 4f, paint);
            }
            View selected = getChildAt(position);
            if (selected == null) {
                return;
            }
            float left = selected.getLeft(), right = selected.getRight();
            View next = getChildAt(position + 1);
            // Example: the selected title spans 0 to 100 and the next spans 100 to 250; at offset
            // 0.4 the indicator spans 40 to 160.
            if (offset > 0 && next != null) {
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            paint.setColor(indicatorColors[position % indicatorColors.length]);
            // The indicator is a 3 dp bar along the bottom.
            canvas.drawRect(left, height - 3 * density, right, height, paint);
        }
    }
}
