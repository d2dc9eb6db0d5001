/*
 * Pages through the recommend groups, one RecommendFragment per group. The list here only sets the
 * page count and the item ids. Each page is built with just its index and fetches its group from
 * TodayNewFragment, so both sources must hold the same groups in the same order.
 */
package com.privomex.gangwanapp.todaynew;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.entity.RecommendEntityList;
import com.privomex.gangwanapp.view.PageSource;

import java.util.List;

class RecommendPagerAdapter extends FragmentPagerAdapter implements PageSource {
	
	// 为你推荐
	private List<RecommendEntityList> groups = null;

	public RecommendPagerAdapter(FragmentManager fm,List<RecommendEntityList> rGroup) {
		super(fm);
		this.groups = rGroup;
	}

	/**
	 * Positions map straight through, with no wrapping.
	 */
	@Override
	public int toRealPosition(int position) {
		return position;
	}

	public List<RecommendEntityList> getGroups() {
		return groups;
	}

	public void setGroups(List<RecommendEntityList> groups) {
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups != null?groups.size():0;
	}

	@Override
	public Fragment getItem(int position) {
		return RecommendFragment.newInstance(position);
	}

	/**
	 * FragmentPagerAdapter tags fragments by this id, so a group with a new hashCode gets a new
	 * fragment.
	 */
	public long getItemId(int position) {
		return groups.get(position).hashCode();
	}
	@Override
	public CharSequence getPageTitle(int position) {
		return "Test";
	}
}
