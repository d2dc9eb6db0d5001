/*
 * Supplies five tabs of FloorGoodsFragment to a ViewPager, each built for one floor type and
 * titled from a matching array. FragmentPagerAdapter calls getItem only when no fragment for that
 * item id is already in the FragmentManager. currentFragment is therefore the most recently
 * created fragment, not necessarily the one on screen.
 */
package com.privomex.gangwanapp.globalshopping;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class GlobalShoppingPagerAdapter extends FragmentPagerAdapter {
    /**
     * TAB_TITLES and TAB_TYPES are parallel: tab index i shows TAB_TITLES[i] and loads floor type
     * TAB_TYPES[i]. Example: tab 2 loads type 5. getCount uses the titles' length, so both arrays
     * must keep the same size.
     */
    static final String[] TAB_TITLES = new String[] { "美容护肤", "母婴用品", "酒饮冲调", "休闲美食", "厨房用品" };
    final int[] TAB_TYPES = { 3, 4, 5, 6, 7 };
    Context context;
    String extraValue;
    FloorGoodsFragment currentFragment = null;
    TextView titleView;

    public GlobalShoppingPagerAdapter(FragmentManager fm, Context c, TextView titleView, final String extraValue) {
        super(fm);
        this.context = c;
        this.titleView = titleView;
        this.extraValue = extraValue;
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    public int getCount() {
        return TAB_TITLES.length;
    }


    public Fragment getItem(int position) {
        Log.d("sggw ", "sggwp getItem" + position);
        // each tab gets a fresh fragment for its floor type
        currentFragment = new FloorGoodsFragment(context, extraValue, TAB_TYPES[position]);
        return currentFragment;
    }


    /**
     * FragmentPagerAdapter uses this id to tag and find existing fragments. Returning the position
     * keeps one fragment per tab index.
     */
    public long getItemId(int position) {
        Log.d("sggw ", "sggwp getItemId" + position + " " + TAB_TITLES[0]);
        return position;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Log.d("sggw ", "sggwp getPageTitle" +  position);
        return TAB_TITLES[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return super.isViewFromObject(view, object);
    }
}
