/*
 * Hosts a three-page tabbed screen: a ViewPager backed by CollectPagerAdapter, with a
 * PagerSlidingTabStrip bound to it that takes its labels from titles. The adapter builds the
 * fragments for pages 0 to 2 and keeps them in fields, so toggleEditMode can reach the brand page.
 * editMode is shared state: the setting button flips it, any pager scroll-state change forces it
 * back to false, and fragments can read it through isEditMode or retitle tabs through getTabStrip.
 * activity is set before initViews, and the adapter passes it to each fragment constructor.
 */
package com.privomex.gangwanapp.Collect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.privomex.gangwanapp.R;

public class CollectActivity extends FragmentActivity {
    /**
     * The length of this array sets the page count through getCount, and getPageTitle reads it by
     * position, so its order must match the cases in createFragment.
     */
    public String[] titles = new String[]{"品牌", "商品", "浏览记录"};
    private CollectActivity activity;
    private ViewPager viewPager = null;
    private PagerSlidingTabStrip tabStrip = null;
    private TextView settingButton;
    private FavoriteSpecialFragment brandFragment = null;
    private FavoritesFragment favoritesFragment = null;
    private RecentlyViewedFragment historyFragment = null;
    private boolean editMode = false;

    private void initViews() {
        setContentView(R.layout.collect_layout);
        viewPager = (ViewPager) findViewById(R.id.viewPager_collect);
        CollectPagerAdapter adapter = new CollectPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);


        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs_collect);
        tabStrip.setIndicatorHeight(3);
        tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.sliding_tab_ts));
        // The strip reads the pager's adapter here to build its tabs, so setAdapter must already
        // have run.
        tabStrip.setViewPager(viewPager);
        // Registered on the strip rather than the pager because the strip installs itself as the
        // pager's listener and forwards page events to this one.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Setting true and then toggling always leaves editMode false with the label "编辑".
                // Each scroll-state change (drag start, settling, idle) therefore leaves edit mode
                // and refreshes the brand page if tab 0 is selected.
                editMode = true;
                toggleEditMode();
            }
        });

        settingButton = (TextView) findViewById(R.id.setting_btn);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The button starts hidden. Edit mode can still be reset from the scroll listener above.
        hideSettingButton();

    }

    private void hideSettingButton() {
        settingButton.setVisibility(View.GONE);
    }

    /**
     * Flips editMode, updates the button label, and then asks the selected page to redraw. For
     * example, a tap while not editing sets editMode to true and the label to "完成", and on tab 0
     * brandFragment.refresh() runs so the page can read isEditMode().
     */
    private void toggleEditMode() {
        editMode = !editMode;
        if (editMode) {
            settingButton.setText("完成");
        } else {
            settingButton.setText("编辑");
        }
        // Only the brand tab reacts. brandFragment is assigned when the adapter instantiates page 0,
        // and it is null before that.
        switch (tabStrip.getSelectedPosition()) {
            case 0:
                brandFragment.refresh();
                break;
            case 1:

                break;
            case 2:
                break;
        }
    }

    public PagerSlidingTabStrip getTabStrip() {
        return tabStrip;
    }

    public boolean isEditMode() {
        return editMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        initViews();

    }

    /**
     * FragmentPagerAdapter keeps each page's fragment in the FragmentManager and calls getItem
     * only when none exists yet for that position. The fields are therefore assigned in two
     * places: here on first creation, and in instantiateItem when an instance is reused.
     */
    private class CollectPagerAdapter extends FragmentPagerAdapter {

        public CollectPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Returns null for any position outside 0 to 2, but getCount limits requests to
         * titles.length, which is 3.
         */
        public Fragment createFragment(int pos) {

            Fragment obj = null;
            switch (pos) {
                case 0:
                    brandFragment = new FavoriteSpecialFragment(activity);
                    obj = brandFragment;
                    break;
                case 1:
                    favoritesFragment = new FavoritesFragment(activity);
                    obj = favoritesFragment;
                    break;
                case 2:
                    historyFragment = new RecentlyViewedFragment(activity);
                    obj = historyFragment;
                    break;
            }

            return obj;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When the FragmentManager already holds this page, for example after the activity is
            // recreated, super returns that instance without calling getItem. The checks below
            // store it so the fields point at the fragment that is actually shown.
            Object obj = super.instantiateItem(container, position);
            if (position == 0 && obj instanceof FavoriteSpecialFragment) {
                brandFragment = (FavoriteSpecialFragment) obj;
            } else if (position == 1 && obj instanceof FavoritesFragment) {
                favoritesFragment = (FavoritesFragment) obj;
            } else if (position == 2 && obj instanceof RecentlyViewedFragment) {
                historyFragment = (RecentlyViewedFragment) obj;
            }
            return obj;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return super.isViewFromObject(view, object);
        }


    }
}
