/*
 * Shows a row of sliding tabs over a ViewPager whose pages are CategoryFragment instances, built
 * by a state-saving inner adapter with 2 as the second argument on every page. Each built page is
 * stored in categoryFragments by page position. That map is how page changes and title-bar clicks
 * reach the right page: leaving a page switches off its edit mode, and the left title-bar button
 * goes to the page shown. A CategoryDelete event makes the adapter rebuild its pages, and the map
 * is dropped with the view and remade in onCreateView.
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
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import kr.selmelor.smartcrew3down.R;
import kr.selmelor.smartcrew3down.base.BaseFragment;
import kr.selmelor.smartcrew3down.common.LogUtils;
import kr.selmelor.smartcrew3down.common.Prefs;
import kr.selmelor.smartcrew3down.listener.CategoryDelete;
import kr.selmelor.smartcrew3down.listener.onTitleBarButtonClickListener;
import kr.selmelor.smartcrew3down.view.pagetab.SlidingTabLayout;

public class BuyDataTabFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener,
        onTitleBarButtonClickListener {

    private ViewPager viewPager;
    private PageSlidingTabAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;
    /**
     * Page position to the CategoryFragment that getItem last built for it; only getItem fills it,
     * and it is null between onDestroyView and the next onCreateView.
     */
    private HashMap<Integer, CategoryFragment> categoryFragments;

    // 해체 모드
    public void disableEditMode(int position) {
        // A position with no stored page, such as one not built yet, is skipped.
        if (categoryFragments.get(position) != null) {
            categoryFragments.get(position).disableEditMode();
        }
    }

    //_____________ LifeCycle _________________________________________________________

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so CategoryDelete events arrive for the
        // fragment's whole life, with or without a view.
        EventBus.getDefault().register(this);
        // Made once per fragment on the child fragment manager, so the same adapter is reattached
        // each time the view is rebuilt.
        pagerAdapter = new PageSlidingTabAdapter(getChildFragmentManager());
        categoryFragments = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.vv("DEBUG12", "PageSlidingTabAdapter onCreateView");
        if (categoryFragments == null) categoryFragments = new HashMap<>(); // a view back from the back stack: onCreate doesn't run again
        View root = inflater.inflate(R.layout.fragment_pagesliding, null);
        tabLayout = root.findViewById(R.id.tabs);
        tabLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        tabLayout.setBottomBorderColor(Color.parseColor("#CFCFCF"));
        tabLayout.setSelectedIndicatorColors(Color.parseColor("#03AEDA"));
        tabLayout.setDividerColors(Color.parseColor("#ffffff"));
        viewPager = root.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // 4 dp turned into pixels for this screen and truncated by the cast; at a density of 2.0
        // this gives 8 px between pages.
        final int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());

        viewPager.setPageMargin(pageMargin);
        // Page callbacks are registered on the tab layout rather than directly on viewPager.
        tabLayout.setOnPageChangeListener(this);
        tabLayout.setViewPager(viewPager);
        return root;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // getItem refills the map once onCreateView has made a new one.
        categoryFragments.clear();
        categoryFragments= null;
    }

    @Override
    protected void onNewIntent(Intent intent) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Reselecting the shown page does nothing; otherwise the page being left loses edit mode
        // before mPrevPosition moves, so going from page 0 to page 2 calls disableEditMode(0) and
        // leaves mPrevPosition at 2.
        if(mPrevPosition == position)
                return;
        disableEditMode(mPrevPosition);
        mPrevPosition = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResume() {
        super.onResume();
        initTitleBar(TYPE_TITLE_RIGHT_SETTING | TYPE_TITLE_LEFT_DEFAULT, getResources().getString(R.string.buydata_title));
        setOnTitleBarButtonClickListener(this);
        boolean isNew = Prefs.getBoolean("event_new_mark");
        // The mark is shown when the stored flag is true, else made INVISIBLE, which keeps its
        // space in the layout.
        mParent.setNew_top_mark((isNew  ? View.VISIBLE : View.INVISIBLE));
        LogUtils.vv("DEBUG17", "BuyDataTabFragment onresume");
    }



    public class PageSlidingTabAdapter extends FragmentStatePagerAdapter {
        /**
         * Read from the outer fragment's resources while the adapter is built, which needs the
         * fragment attached; onCreate meets this.
         */
        private final String[] titles = getResources().getStringArray(R.array.slidingtab);

        public PageSlidingTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * For this state-saving adapter, notifyDataSetChanged then removes each page and calls
         * getItem again, and the new fragment replaces the old one in categoryFragments.
         */
        @Override
        public int getItemPosition(Object object) {
            // 데이터 변경 시 모든 페이지를 다시 생성
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // Position maps to the first argument as 0 to 0, 1 to 2, 2 to 3, 3 to 4, 4 to 6 and 5
            // to 5; each page gets this fragment as its title-bar listener and is stored under its
            // position.
            switch (position) {
                case 0:
                    CategoryFragment categoryFragment0 = CategoryFragment.newInstance(0, 2);
                    categoryFragment0.setOnTitleBarButtonClickListener(BuyDataTabFragment.this);
                    categoryFragments.put(position, categoryFragment0);
                    return categoryFragment0;
                case 1:
                    CategoryFragment categoryFragment1 = CategoryFragment.newInstance(2, 2);
                    categoryFragment1.setOnTitleBarButtonClickListener(BuyDataTabFragment.this);
                    categoryFragments.put(position, categoryFragment1);
                    return categoryFragment1;
                case 2:
                    CategoryFragment categoryFragment2 = CategoryFragment.newInstance(3, 2);
                    categoryFragment2.setOnTitleBarButtonClickListener(BuyDataTabFragment.this);
                    categoryFragments.put(position, categoryFragment2);
                    return categoryFragment2;
                case 3:
                    CategoryFragment categoryFragment3 = CategoryFragment.newInstance(4, 2);
                    categoryFragments.put(position, categoryFragment3);
                    categoryFragment3.setOnTitleBarButtonClickListener(BuyDataTabFragment.this);
                    return categoryFragment3;
                case 4:
                    CategoryFragment categoryFragment4 = CategoryFragment.newInstance(6, 2);
                    categoryFragments.put(position, categoryFragment4);
                    categoryFragment4.setOnTitleBarButtonClickListener(BuyDataTabFragment.this);
                    return categoryFragment4;
                case 5:
                    CategoryFragment categoryFragment5 = CategoryFragment.newInstance(5, 2);
                    categoryFragments.put(position, categoryFragment5);
                    categoryFragment5.setOnTitleBarButtonClickListener(BuyDataTabFragment.this);
                    return categoryFragment5;
                // Positions past 5 get no page, so the slidingtab array can hold at most six
                // titles for every tab to get one.
                default:
                    return null;
            }
        }
    }

    //_____________ Override methods ___________________________________________________
    @Override
    public void onTitleBarButtonClick(View v) {
        // Only the left button is handled, for the page now shown, and nothing happens if that
        // page is not stored; other ids fall through.
        int position = viewPager.getCurrentItem();
        int id = v.getId();
        switch (id) {
            case R.id.left_btn_layout:
                if (categoryFragments.get(position) != null) {
                    categoryFragments.get(position).leftButton();
                }
                break;
        }

    }

    /**
     * EventBus calls this on the main thread for each posted CategoryDelete.
     */
    public void onEventMainThread(CategoryDelete categoryDelete) {
        pagerAdapter.notifyDataSetChanged();
    }
}
