/*
 * Shows three rule pages in a swipeable pager with a tab strip above it, and closes when the back
 * image is tapped. onCreate calls initViews, which sets the layout, attaches a RulePagerAdapter
 * built on the support fragment manager and binds the tab strip to the pager. The adapter's page
 * count and tab labels both come from the outer titles array, so its length and order decide how
 * many pages exist and what each is called. Each page position maps to one of the three static
 * fragment classes, and each of those only inflates a fixed layout.
 */
package com.privomex.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.privomex.gangwanapp.R;

public class HangBi_ruleAcivitiy extends FragmentActivity {
	private HangBi_ruleAcivitiy activity;
	
	private ViewPager mViewPager = null;
	private PagerSlidingTabStrip tabs = null;   //自定义的控件的对象
	
	public String[] titles = {"使用规则", "如何获取", "减扣规则"};  
	/**
	 * Every findViewById here resolves against the layout set on the first line, so that call must
	 * come first. The tab strip is bound last so that it reads its labels from an adapter already
	 * attached to the pager.
	 */
	private void initViews() {
		setContentView(R.layout.hangpi_rule_layout);
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		RulePagerAdapter adapter = new RulePagerAdapter(
				getSupportFragmentManager());
		mViewPager.setAdapter(adapter);
		
		mViewPager.setCurrentItem(0);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setIndicatorHeight(3);
		tabs.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.sliding_tab_ts));
		tabs.setViewPager(mViewPager);
		
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * Static, so the framework can recreate it through its no-argument constructor; it inflates
	 * its layout without attaching it and leaves attaching to the pager.
	 */
	public static class UseRoleFragment extends Fragment{
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.use_role_fragment, container, false);
			return view;
		}
		
	}
	
	public static class GetRoleFragment extends Fragment{
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.get_role_fragment, container, false);
			return view;
		}
		
	}
	
	
	public static class ConsumeRoleFragment extends Fragment{
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.consume_role_fragment, container, false);
			return view;
		}
		
	}
	
	
	
	private class RulePagerAdapter extends FragmentPagerAdapter{

		public RulePagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		/**
		 * Maps a page index to its fragment: 0, 1 and 2 give the three rule fragments, and any
		 * other index keeps the plain Fragment made first. Case 2 falls into default, which only
		 * breaks, so index 2 still returns a ConsumeRoleFragment.
		 */
		public Fragment createFragment(int id) {
			Fragment fragment = new Fragment();
			switch (id) {         //如果是第0页就产生第0页对应的Fragment，如果是第1页就产生第一页对应的Fragment
			case 0:
				fragment = new UseRoleFragment();
				break;
			case 1:
				fragment = new GetRoleFragment();
				break;
			case 2:
				fragment = new ConsumeRoleFragment();
			default:
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int pos) {
			return createFragment(pos);
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		
		@Override
		public CharSequence getPageTitle(int pos) {
			return titles[pos];
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return super.isViewFromObject(view, object);
		}
		
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = HangBi_ruleAcivitiy.this;
		
		initViews();
	}
}
