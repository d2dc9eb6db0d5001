/*
 * Builds a banner layout holding a HackyViewPager of AdvImageFragment pages, an optional page
 * indicator, and a timer that advances the pager. setAdapter fixes pageCount, adds an indicator if
 * none exists, and starts the pager far from position 0. refreshPages and setFileList use the
 * adapter that setAdapter creates, so they need it called first. Pager positions can run past the
 * data size and are folded back with position % size, both for the fragment shown and for the
 * indicator. The entries therefore repeat in a loop when the caller passes a count larger than the
 * list.
 */
package com.privomex.gangwanapp.image;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.entity.ImagesVPBaseEntity;
import com.privomex.gangwanapp.util.DisplayUtil;

import java.util.List;

public class ImagesVewPager extends RelativeLayout{
	private static final int MSG_AUTO_SCROLL = 1;
	public static final int MODE_TEXT = 0;
	public static final int MODE_DOTS = 1;
	private HackyViewPager viewPager;
	/**
	 * Delay between automatic page steps, in milliseconds; 15000 by default. setDuration changes
	 * it for the next step that gets scheduled.
	 */
	private int scrollDuration = 15 * 1000;
	private Handler autoScrollHandler;
	private Context context;
	private int widthHint, heightHint;
	private ImageClickListener mClickListener; // 监听器

	public interface ImageClickListener {
		public abstract void onImageClick(ImagesVPBaseEntity bannerInfo);
	}

	public ImageClickListener getmClickListener() {
		return mClickListener;
	}

	public void setmClickListener(ImageClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}

	public int getmIndicatormode() {
		return mIndicatormode;
	}

	public void setmIndicatormode(int mIndicatormode) {
		this.mIndicatormode = mIndicatormode;
	}

	private PageIndicator pageIndicator;
	private TextView indicatorText;
	/**
	 * Defaults to MODE_DOTS. setAdapter reads it to choose which indicator to build.
	 */
	private int mIndicatormode = 1;
	private ImagePagerAdapter pagerAdapter;
	/**
	 * Number of distinct entries, used as the modulus for the indicator. It stays 0 until
	 * setAdapter or refreshPages sets it.
	 */
	private int pageCount = 0;

	public ImagesVewPager(Context context) {
		super(context);
		initViews(context);
	}

	public ImagesVewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public ImagesVewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * idx is already folded into 0..pageCount-1. The text form shows it 1-based, so idx 2 of 5
	 * reads as 3 of 5 through the viewpager_indicator string.
	 */
	private void updateIndicator(int idx) {
		if (mIndicatormode == MODE_TEXT) {
			String indicatorString = context.getString(
					R.string.viewpager_indicator, idx + 1, pageCount);
			indicatorText.setText(indicatorString);
		} else {
			pageIndicator.setActivePage(idx);
		}

	}

	private void initViews(final Context context) {
		this.context = context;
		viewPager = new HackyViewPager(context);
		viewPager.setBackgroundColor(Color.parseColor("#fff0f0f0"));
		// A fixed id lets the RelativeLayout rules in setIndicatorMode align the indicator to the
		// pager.
		viewPager.setId("vp".hashCode());
		viewPager.setOnPageChangeListener(new PageChangeListener());
		addView(viewPager, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void startAutoScroll() {
		// Removes the pending step of any earlier handler first, so calling this twice does not
		// run two loops.
		if (autoScrollHandler != null)
			autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);

		if (pageCount == 0)
			return;
		autoScrollHandler = null;
		// Each message moves the pager one page forward and posts the next step, so the loop runs
		// until stopAutoScroll removes the pending message.
		autoScrollHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL,
						scrollDuration);
			}
		};
		// Shows the current page at once rather than waiting for the first step.
		updateIndicator(viewPager.getCurrentItem() % pageCount);
		autoScrollHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, scrollDuration);
	}

	public void stopAutoScroll() {
		if (autoScrollHandler != null)
			autoScrollHandler.removeMessages(MSG_AUTO_SCROLL);
	}

	public class ImagePagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Page count the pager reports, taken from the caller rather than from the list; with more
		 * pages than entries, the entries repeat.
		 */
		private int count = 1;

		public List<? extends ImagesVPBaseEntity> getFileList() {
			return fileList;
		}

		public void setFileList(List<? extends ImagesVPBaseEntity> fileList) {
			this.fileList = fileList;
		}

		private List<? extends ImagesVPBaseEntity> fileList;

		public ImagePagerAdapter(FragmentManager fragmentManager,
				List<? extends ImagesVPBaseEntity> fileList, final int count) {
			super(fragmentManager);
			this.count = count;
			this.fileList = fileList;

		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Fragment getItem(int position) {
			// Picks entry position % size, so with 3 entries, position 31 shows entry 1. A single
			// entry is returned at every position.
			return fileList.size()==1 ? ( new AdvImageFragment(fileList.get(0), mClickListener)) :  new AdvImageFragment(
					fileList.get(position % fileList.size()) ,mClickListener);
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			updateIndicator(position % pageCount);
		}

	}

	/**
	 * Takes pageCount from the adapter's current list (for example after setFileList), then
	 * redraws the pages and the dot count. The text indicator is not updated here.
	 */
	public void refreshPages() {
		pageCount = pagerAdapter.getFileList().size();
		pagerAdapter.notifyDataSetChanged();
		if (pageIndicator != null)
			pageIndicator.setPageNumber(pageCount);
	}

	public void setAdapter(FragmentManager fragmentManager, List<? extends ImagesVPBaseEntity> dataList,int count) {
		// A null or empty list leaves the view unchanged, with no adapter set.
		if (dataList == null || dataList.size() == 0)
			return;
		pageCount = dataList.size();
		
		// Indicators are created only when missing, so one built earlier by setIndicatorMode, with
		// its positioning rules, is reused.
		if (mIndicatormode == MODE_TEXT) {
			if (indicatorText == null) {
				RelativeLayout t_indicator_layout = (RelativeLayout) LayoutInflater
						.from(context).inflate(R.layout.viewpager_tv_indicator,
								null);
				indicatorText = (TextView) t_indicator_layout
						.findViewById(R.id.indicator);
				addView(t_indicator_layout);
			}
			String indicatorString = context.getString(
					R.string.viewpager_indicator, 1, pageCount);
			indicatorText.setText(indicatorString);
		} else {
			if (pageIndicator == null) {
				RelativeLayout indicator_layout = (RelativeLayout) LayoutInflater
						.from(context)
						.inflate(R.layout.viewpager_indicator, null);
				pageIndicator = (PageIndicator) indicator_layout
						.findViewById(R.id.pageIndicator);
				addView(indicator_layout);
			}
			Log.d("gww", "fileList.size() == " + dataList.size());
			pageIndicator
					.setPageNumber(dataList.size());
		}
		
		pagerAdapter = new ImagePagerAdapter(fragmentManager, dataList,count);

		viewPager.setAdapter(pagerAdapter);
		// Starting at size * 10 leaves room to swipe backwards. With 3 entries it starts at 30,
		// and 30 % 3 is 0, so the first entry shows first. ViewPager clamps this to count - 1, so
		// it only works when count is larger.
		viewPager.setCurrentItem(dataList.size() * 10);
	}

	public void setDuration(final int duration) {
		scrollDuration = duration;
	}

	public void setFileList(List<? extends ImagesVPBaseEntity> fileList) {
		pagerAdapter.setFileList(fileList);
	}

	/**
	 * Builds a new indicator on each call, with rules that pin it to the bottom centre of the
	 * pager. Call it before setAdapter, so that setAdapter reuses this indicator instead of adding
	 * an unpositioned one.
	 */
	public void setIndicatorMode(final int mode) {
		setmIndicatormode(mode);
		if (mode == MODE_TEXT) {
			RelativeLayout t_indicator_layout = (RelativeLayout) LayoutInflater
					.from(context).inflate(R.layout.viewpager_tv_indicator,
							null);
			indicatorText = (TextView) t_indicator_layout
					.findViewById(R.id.indicator);
			LayoutParams indicator_layout_params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			indicator_layout_params.addRule(RelativeLayout.ALIGN_BOTTOM,
					viewPager.getId());

			indicator_layout_params.addRule(RelativeLayout.CENTER_HORIZONTAL,
					viewPager.getId());
			indicator_layout_params.bottomMargin = DisplayUtil.dip2px(context, 5.0F);
			indicator_layout_params.leftMargin = DisplayUtil.dip2px(context, 8.0F);
			addView(t_indicator_layout, indicator_layout_params);

		} else {
			RelativeLayout indicator_layout = (RelativeLayout) LayoutInflater
					.from(context).inflate(R.layout.viewpager_indicator, null);
			pageIndicator = (PageIndicator) indicator_layout
					.findViewById(R.id.pageIndicator);
			LayoutParams indicator_layout_params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			indicator_layout_params.addRule(RelativeLayout.ALIGN_BOTTOM,
					viewPager.getId());
			indicator_layout_params.addRule(RelativeLayout.CENTER_HORIZONTAL,
					viewPager.getId());
			indicator_layout_params.bottomMargin = DisplayUtil.dip2px(context, 5.0F);
			addView(indicator_layout, indicator_layout_params);
		}
	}


	public void setVPBackGround(int color) {
		this.viewPager.setBackgroundColor(color);
	}

	public void setVPSize(int widthHint, int heightHint) {
		// Needs existing layout params, which the view has once it is placed in a parent.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = widthHint;
		lp.height = heightHint;
		setLayoutParams(lp);
	}
	public void setVPSizeByImg(int bannerWidth,int bannerHeight) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = DisplayUtil.getScreenWidth(context);
		// Height keeps the banner's aspect ratio at full screen width. A 1080 px screen and a
		// 750x300 banner give 1080 * 300 / 750 = 432. bannerWidth must not be 0.
		lp.height = DisplayUtil.getScreenWidth(context) * bannerHeight / bannerWidth;
		setLayoutParams(lp);
	}
}
