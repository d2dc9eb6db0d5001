/*
 * Shows the user's coupons and gift cards on two pager tabs, with back and add buttons in the
 * header. onCreate saves the activity reference and then runs initViews, which sets the layout,
 * attaches a CouponPagerAdapter and binds the tab strip to the pager. The adapter reads the outer
 * titles array on each call, so that array sets both the page count and the tab labels; setTitles
 * replaces it.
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

import com.astuetz.PagerSlidingTabStrip;
import com.privomex.coupon.GiftCardFragment;
import com.privomex.coupon.MyCouponFragment;
import com.privomex.gangwanapp.R;

/**
 * 我的卡券
 *
 */
public class MyCartCouponsActivity extends FragmentActivity {
	
	private MyCartCouponsActivity activity;
	
	private ViewPager mViewPager = null;
	private PagerSlidingTabStrip tabs = null;   //自定义的控件的对象
	
	private String[] titles = { "优惠券","礼品卡" };  

	private String defaultAmount="500";
	
	private void initViews() {
		setContentView(R.layout.mycartcoupons_layout);
		
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		CouponPagerAdapter adapter = new CouponPagerAdapter(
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
		
		// Uses the activity field, which onCreate assigns before initViews runs, to open the
		// screen for adding a card or coupon.
		findViewById(R.id.setting_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
					activity.startActivity(new Intent(activity, AddCartCouponsActivity.class));
			}
		});
		
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
	}

	public String[] getTitles() {
		return titles;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = MyCartCouponsActivity.this;
		initViews();
	}
	
	class CouponPagerAdapter extends FragmentPagerAdapter{

		public CouponPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Fallback for positions beyond the two known tabs; it returns an empty Fragment.
		 */
		public Fragment createFragment(int id) {
			return new Fragment();
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		MyCouponFragment couponFragment;
		GiftCardFragment giftCardFragment;
		/**
		 * Positions 0 and 1 give a new MyCouponFragment and a new GiftCardFragment, each also kept
		 * in a field. Any other position, such as 2 if setTitles supplied three titles, gets the
		 * empty Fragment from createFragment.
		 */
		@Override
		public Fragment getItem(int id) {
			Fragment fragment = null;
			switch (id) {
			case 0:
				couponFragment = new MyCouponFragment();
				fragment = couponFragment;
				break;
			case 1:
				giftCardFragment = new GiftCardFragment();
				fragment = giftCardFragment;
				break;
			default:
				fragment = createFragment(id);
				break;
			}
			return fragment;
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
	

}
