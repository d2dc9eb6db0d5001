/*
 * Supplies the pages of a date-tabbed pager. The page count and tab titles come only from the
 * titles list. Each page is a new ByTimeFragment that receives just its index under the "position"
 * argument key. The entities list supplies only item ids, so it needs at least as many elements as
 * titles has.
 */
package com.privomex.gangwanapp.todaynew;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.privomex.gangwanapp.entity.ByTimeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Page适配器。
 */
public class DatePagerAdapter extends FragmentPagerAdapter {
    private List<ByTimeEntity> entities;

    private List<String> titles = new ArrayList<>();

    public DatePagerAdapter(FragmentManager fm, List<ByTimeEntity> entities) {
        super(fm);
        this.entities = entities;
    }

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Fragment getItem(int position) {
        ByTimeFragment fragment = new ByTimeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Overrides FragmentPagerAdapter's id lookup: the hash code of the entity at the same index
     * becomes the page's id, and the fragment manager tags the page's fragment with that id.
     */
    public long getItemId(int position) {
        return entities.get(position).hashCode();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
