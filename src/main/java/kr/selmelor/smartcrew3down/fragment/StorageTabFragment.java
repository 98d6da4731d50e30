/*
 * Shows the storage category pages in a ViewPager under a sliding tab strip, and passes title-bar
 * clicks and page changes on to those pages. The adapter's getItem builds each
 * StorageCategoryFragment, registers this fragment as its title-bar listener, and records it in
 * categoryFragments under its pager position. onPageSelected and onTitleBarButtonClick then look
 * pages up in that map. The map is created in onCreate, or again in onCreateView, and
 * onDestroyView clears it and sets it to null, so lookups only work while the view exists.
 */
package kr.selmelor.smartcrew3down.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.base.BaseFragment;
import kr.selmelor.smartcrew3down.common.Common;
import kr.selmelor.smartcrew3down.common.LogUtils;
import kr.selmelor.smartcrew3down.listener.onTitleBarButtonClickListener;
import kr.selmelor.smartcrew3down.view.pagetab.SlidingTabLayout;

public class StorageTabFragment extends BaseFragment implements onTitleBarButtonClickListener,
        ViewPager.OnPageChangeListener {

    /**
     * Created once in onCreate with the child fragment manager, so the same adapter is attached to
     * each new ViewPager that onCreateView builds.
     */
    private PageSlidingTabAdapter pagerAdapter;

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Maps each pager position to the page fragment getItem built for it. An entry exists only if
     * getItem ran for that position, and FragmentPagerAdapter can reuse a page fragment it already
     * holds without calling getItem, so a position can be missing; every read here checks for
     * null.
     */
    private HashMap<Integer, StorageCategoryFragment> categoryFragments;
    /**
     * Last position handled by onPageSelected; it starts at 0, the pager's first page.
     */
    private int prevPosition;

    public StorageTabFragment() {
    }

    /**
     * Turns off edit mode on the page recorded at prev, and ignores a position with no entry; call
     * it only while the view exists, because onDestroyView sets the map to null.
     */
    public void disableEditMode(int prev) {
        if(categoryFragments.get(prev) != null) {
            categoryFragments.get(prev).disableEditMode();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter reads its titles from resources while it is being constructed, so it can
        // only be created once the fragment is attached, as it is by onCreate.
        pagerAdapter = new PageSlidingTabAdapter(getChildFragmentManager());
        categoryFragments = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.d("DEBUG12", "PageSlidingTabAdapter onCreateView");
        if (categoryFragments == null) categoryFragments = new HashMap<>(); // a view back from the back stack: onCreate doesn't run again
        // The layout is inflated with a null parent, so the container's layout params are not
        // applied to its root.
        View view = inflater.inflate(R.layout.fragment_pagesliding, null);
        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        tabLayout.setBottomBorderColor(Color.parseColor("#CFCFCF"));
        tabLayout.setSelectedIndicatorColors(Color.parseColor("#03AEDA"));
        tabLayout.setDividerColors(Color.parseColor("#ffffff"));
        tabLayout.setOnPageChangeListener(this);

        viewPager = view.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // Converts 4 dp to pixels for the screen density; for example, at a density of 2.0 the
        // margin is 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        tabLayout.setViewPager(viewPager);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references to the page fragments together with the view; onCreateView starts a
        // new empty map when the view comes back.
        categoryFragments.clear();
        categoryFragments = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // Reselecting the current page does nothing. Moving from page 0 to page 2 turns off edit
        // mode on page 0 and then stores 2.
        if (prevPosition == position) {
            return;
        }
        // leave edit mode on the page that was just left
        disableEditMode(prevPosition);
        prevPosition = position;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title bar and its click listener are set on every resume, and the storage badge is
        // reset at the same time.
        initTitleBar(TYPE_TITLE_LEFT_DEFAULT, getResources().getString(R.string.storage_title));
        setOnTitleBarButtonClickListener(this);
        setStorageBadge();
        LogUtils.vv("DEBUG17", "StorageTabFragment onresume");
    }

    @Override
    public void onTitleBarButtonClick(View v) {
        // The left button acts on the page currently showing; if no fragment is recorded for that
        // position, the tap does nothing.
        int currentIndex = viewPager.getCurrentItem();
        LogUtils.vv("DEBUG12", "idx : " + currentIndex);
        switch (v.getId()) {
            case R.id.left_btn_layout:
                if(categoryFragments.get(currentIndex) != null) {
                    categoryFragments.get(currentIndex).leftButton();
                }
                break;
        }
    }

    public void requestStorage() {
    }

    /**
     * Hides the storage count badge on the parent's main tab and resets the shared
     * Common.storageCnt counter to 0.
     */
    public void setStorageBadge() {
        mParent.mainTab.setStorageCntLayoutVisility(View.GONE);
        Common.storageCnt = 0;
    }

    public class PageSlidingTabAdapter extends FragmentPagerAdapter {

        /**
         * Tab titles come from the slidingtab array, whose length sets getCount; the array must
         * hold no more than six entries, because getItem returns null past position 5.
         */
        private final String[] titles = StorageTabFragment.this.getResources().getStringArray(R.array.slidingtab);

        public PageSlidingTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            clearStack();
            LogUtils.vv("DEBUG12", "position: " + position);

            // Each case builds a page with its own fixed newInstance argument, which differs from
            // the position from case 1 onward, and records the page under the position so
            // onTitleBarButtonClick and disableEditMode can reach it.
            switch (position) {
                case 0 :
                    StorageCategoryFragment fragment0 = StorageCategoryFragment.newInstance(0);
                    fragment0.setOnTitleBarButtonClickListener(StorageTabFragment.this);
                    categoryFragments.put(position, fragment0);
                    return fragment0;
                case 1:
                    StorageCategoryFragment fragment1 = StorageCategoryFragment.newInstance(2);
                    fragment1.setOnTitleBarButtonClickListener(StorageTabFragment.this);
                    categoryFragments.put(position, fragment1);
                    return fragment1;
                case 2:
                    StorageCategoryFragment fragment2 = StorageCategoryFragment.newInstance(3);
                    fragment2.setOnTitleBarButtonClickListener(StorageTabFragment.this);
                    categoryFragments.put(position, fragment2);
                    return fragment2;
                case 3:
                    StorageCategoryFragment fragment3 = StorageCategoryFragment.newInstance(4);
                    categoryFragments.put(position, fragment3);
                    fragment3.setOnTitleBarButtonClickListener(StorageTabFragment.this);
                    return fragment3;
                case 4:
                    StorageCategoryFragment fragment4 = StorageCategoryFragment.newInstance(6);
                    categoryFragments.put(position, fragment4);
                    fragment4.setOnTitleBarButtonClickListener(StorageTabFragment.this);
                    return fragment4;
                case 5:
                    StorageCategoryFragment fragment5 = StorageCategoryFragment.newInstance(5);
                    categoryFragments.put(position, fragment5);
                    fragment5.setOnTitleBarButtonClickListener(StorageTabFragment.this);
                    return fragment5;
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as removed whenever
            // notifyDataSetChanged is called, so it instantiates all the pages again.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position indexes titles directly, so it must be below getCount.
            return titles[position];
        }

    }
}
