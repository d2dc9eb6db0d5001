/*
 * Shows a full-screen, swipeable gallery of the image URLs passed in the intent, opening at the
 * given index. With more than one URL, the adapter reports Integer.MAX_VALUE pages and maps each
 * position to position % urls.size(). It starts at urls.size() * 50 + index so both directions can
 * be swiped. With one URL there is a single page and touches are consumed. The indicator text and
 * the saved position follow the same modulo mapping.
 */
package com.privomex.gangwanapp.image;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.privomex.gangwanapp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen image gallery. Swipe to navigate between images.
 */
public class ImagesViewerActivity extends FragmentActivity {

	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	private static final String STATE_POSITION_KEY = "STATE_POSITION";
	private HackyViewPager viewPager;
	private TextView indicatorText;
	private int currentIndex;
	private ViewerPagerAdapter pagerAdapter = null;
	private int pageCount = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		currentIndex = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		final ArrayList<String> urls = getIntent().getStringArrayListExtra(
				EXTRA_IMAGE_URLS);
		viewPager = (HackyViewPager) findViewById(R.id.pager);
		if (urls.size()<=1) {//只有一张图片时不循环，多张时无限循环
			pageCount = urls.size();
		}else {
			pageCount =  Integer.MAX_VALUE;
		}
		pagerAdapter = new ViewerPagerAdapter(getSupportFragmentManager(), urls,pageCount);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setPageMargin(10);
		indicatorText = (TextView) findViewById(R.id.indicator);
		CharSequence text = getString(R.string.viewpager_indicator, 1,
				urls.size());
		indicatorText.setText(text);
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageSelected(int position) {
						CharSequence text = getString(
								R.string.viewpager_indicator, position
										% urls.size() + 1, urls.size());
						indicatorText.setText(text);
					}
				});
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch when there are zero or one URLs keeps the pager from being
				// swiped.
				if (urls.size() == 0||urls.size() == 1) {
					return true;
				} else {
					return false;
				}
			}
		});
		// The saved value is a raw pager position. Adding urls.size() * 50 again keeps the same
		// remainder, so the same image comes back. With 4 URLs and index 2 the pager opens at 202,
		// shown as 3 of 4; restoring 202 opens at 402, which is also image 3.
		if (savedInstanceState != null) {
			currentIndex = savedInstanceState.getInt(STATE_POSITION_KEY);
		}
		if (urls.size() == 1) {
			viewPager.setCurrentItem(currentIndex);
		}else {
			viewPager.setCurrentItem(urls.size() * 50+currentIndex);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the bitmaps held in the Universal Image Loader memory cache when the gallery
		// closes.
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_POSITION_KEY, viewPager.getCurrentItem());
	}

	private class ViewerPagerAdapter extends FragmentStatePagerAdapter {
		private int count = 1;
		public List<String> urls;
		
		public ViewerPagerAdapter(FragmentManager fm, List<String> urls,
				final int count) {
			super(fm);
			this.count = count;
			this.urls = urls;
		}
		
		public List<String> getUrls() {
			return urls;
		}

		public void setUrls(List<String> urls) {
			this.urls = urls;
		}

		public int getUrlCount() {
			return urls.size();
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Fragment getItem(int position) {
			// Uses the same modulo mapping as the indicator, so the image shown and the position
			// number always agree.
			String url = urls.size() == 1 ? urls.get(0) : urls.get(position%urls.size());
			return ImageDetailFragment.newInstance(url);
		}
	}

}
