/*
 * Shows a wallet screen whose pager holds three tabs, each a new ShopFragment, with buttons for
 * help and for going back. onCreate stores the activity reference before calling initViews, so the
 * help button's listener has a non-null context when it starts the help screen.
 */
package com.privomex.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.astuetz.PagerSlidingTabStrip;
import com.privomex.gangwanapp.R;

public class HangYangQianBao_activity extends FragmentActivity {
	
	HangYangQianBao_activity activity;
	private ViewPager viewPager = null;
	private PagerSlidingTabStrip tabs = null;
	
	private void initViews() {
		setContentView(R.layout.hang_yang_qian_bao);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		TransactionPagerAdapter adapter = new TransactionPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);

		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabs.setIndicatorHeight(3);
		tabs.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.sliding_tab_ts));
		tabs.setViewPager(viewPager);
		
		((Button) findViewById(R.id.ChongZhi)).setText("钱包充值");
		
		findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(activity, HangYangQianBao_helpActivity.class));
			}
		});
		
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * Tab count and labels come from this adapter's own titles array, which gives three pages.
	 * getItem ignores the position and gives every tab the same fragment type, keeping only the
	 * most recent instance in the fragment field.
	 */
	private class TransactionPagerAdapter extends FragmentPagerAdapter{
		
		String[] titles = new String[]{"全部", "收入", "支出"};
		ShopFragment fragment = null;
		public TransactionPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		public int getCount() {
			return titles.length;
		}
		
		/**
		 * FragmentPagerAdapter calls this only when the fragment manager does not already hold a
		 * fragment for the position, so a new instance is made once per tab.
		 */
		public Fragment getItem(int position) {
			fragment = new ShopFragment();
			return fragment;
		}

		public java.lang.CharSequence getPageTitle(int position) {
			return titles[position];
		}
		
	}

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = HangYangQianBao_activity.this;
		initViews();
	}
	
}
