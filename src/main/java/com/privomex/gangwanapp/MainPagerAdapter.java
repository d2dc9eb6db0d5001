/*
 * Supplies the main screen's pager pages from navEntities, which sets both the page count and the
 * titles. Positions 0 and 1 are always TodayNewFragment and SpecialListFragment whatever their
 * entities say, and later positions are chosen by the entity's type. References to the created
 * fragments are kept in fields, and the owner can read or replace the today-new one.
 */
package com.privomex.gangwanapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.privomex.gangwanapp.fragment.SpecialListFragment;
import com.privomex.gangwanapp.entity.MainNavEntity;
import com.privomex.gangwanapp.goods.GoodsCategoryFragment;
import com.privomex.gangwanapp.todaynew.TodayNewFragment;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {

    String[] titles = new String[]{"今日上新", "即将上线"};
    SpecialListFragment comingSoonFragment;
    TodayNewFragment todayNewFragment;
    GoodsCategoryFragment goodsFragment;
    private List<MainNavEntity> navEntities;

    public MainPagerAdapter(FragmentManager fm, List<MainNavEntity> navEntities) {
        super(fm);
        this.navEntities = navEntities;
    }

    public List<MainNavEntity> getNavEntities() {
        return navEntities;
    }

    public void setNavEntities(List<MainNavEntity> navEntities) {
        this.navEntities = navEntities;
    }

    @Override
    public int getCount() {
        // Follows the list, so a list passed to setNavEntities changes the count the next time the
        // pager asks for it.
        return navEntities.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                // The field holds the latest instance built here. FragmentPagerAdapter calls
                // getItem only when the FragmentManager has no fragment for the position, so
                // setTodayNewFragment lets the owner store an instance obtained another way.
                todayNewFragment = new TodayNewFragment();
                fragment = todayNewFragment;
                break;
            case 1:
                comingSoonFragment = new SpecialListFragment();
                fragment = comingSoonFragment;
                break;
            default:
                // YAOYIYAO_TYPE and any type not matched below both get an empty placeholder
                // Fragment. Only GOODS_FENLEI_TYPE gets real content.
                if (navEntities.get(position).type == MainNavEntity.YAOYIYAO_TYPE) {
                    fragment = new Fragment();
                    break;
                }
                if (navEntities.get(position).type == MainNavEntity.GOODS_FENLEI_TYPE) {
                    goodsFragment = new GoodsCategoryFragment();
                    Bundle args = new Bundle();
                    args.putString("goodsClassId", navEntities.get(position).classId);
                    // The class id travels as the "goodsClassId" argument, which stays with the
                    // fragment if the framework recreates it.
                    goodsFragment.setArguments(args);
                    fragment = goodsFragment;
                    break;
                }
                fragment = new Fragment();
                break;

        }
        return fragment;
    }

    public void setTodayNewFragment(TodayNewFragment todayNewFragment) {
        this.todayNewFragment = todayNewFragment;
    }

    public TodayNewFragment getTodayNewFragment() {
        return todayNewFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return navEntities.get(position).title;
    }
}
