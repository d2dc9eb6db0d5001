/*
 * A FrameLayout carousel: a ViewPager fills the frame, with a row of indicator images laid over
 * it. Setting an adapter on the inner pager, directly or through setEasyData, records the page
 * count and rebuilds one clickable indicator per page. That rebuild uses the gravity and margins
 * current at that moment, so setIndicatorPosition has to come first. startAutoScroll runs a
 * Handler loop that moves one page per duration. Every page selection, whether by swipe, indicator
 * click or timer, updates currentPage and repaints the indicators with the selected or unselected
 * resource. Detaching pauses the loop and attaching resumes it.
 */
package com.privomex.gangwanapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class ShowView extends FrameLayout {
	private Context context;
	private MyViewPager viewPager;
	private LinearLayout indicatorLayout;
	
	/**
	 * Background resource ids; they stay 0 until setIndicator is called.
	 */
	private int unselectedIndicatorRes, selectedIndicatorRes;// 标志图片
	
	private int indicatorGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;// 标志的位置
	/**
	 * Read only when an adapter is set; later changes apply at the next setAdapter.
	 */
	private int indicatorBottomMargin = 10;// 标志下部的距离
	private int indicatorRightMargin = 10;// 标志之间的间距
	private int duration = 4000;// 自动滚动的时间间隔
	private Handler handler;// 用于滚动
	/**
	 * Written by onPageSelected with the shown page, and by the handler with the next page to
	 * show.
	 */
	private int currentPage;// 当前的page
	private int pageCount;// page数量
	private static final int MSG_NEXT_PAGE = 0x01;
	
	
	public ShowView(Context context) {
		super(context);
		init(context);
	}

	public ShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	// 初始化
	private void init(Context context) {
		this.context = context;
		// The pager is added before the indicator row; FrameLayout draws children in order, so the
		// indicators appear on top.
		viewPager = new MyViewPager(context);
		viewPager.setBackgroundColor(Color.WHITE);
		this.addView(viewPager,new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorLayout=new LinearLayout(context);
		// Added with default params; setAdapter replaces them with gravity and a bottom margin.
		this.addView(indicatorLayout);
	}
	
    // 更新标志颜色
    private void updateIndicator() {
    	// Any failure, such as a missing indicator child, is logged, and the indicators not yet
    	// reached keep their old background.
    	try{
    		for (int i = 0; i < pageCount; i++) {
        		ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
        		if (currentPage == i) {
        			imageView.setBackgroundResource(selectedIndicatorRes);
        		} else {
        			imageView.setBackgroundResource(unselectedIndicatorRes);
        		}
        	}
    	}catch(Exception e){
    		Log.d("gww", "er == "+e.toString());
    		e.printStackTrace();
    	}
        
    }
	
	 @SuppressLint("HandlerLeak")
	public void startAutoScroll() {
	 	// Pending ticks of an earlier loop are dropped before the handler is replaced, so repeated
	 	// calls leave only one loop running.
	 	if (handler != null){
	 		handler.removeMessages(MSG_NEXT_PAGE);
	 	}
	 	handler = null;
		 
		handler = new Handler() {
		 	public void handleMessage(Message msg) {
        		// Wraps after the last page, e.g. pageCount 3: after showing page 2, currentPage
        		// becomes 3, and the next tick resets it to 0.
        		if (currentPage >= pageCount) {
        			currentPage = 0;
        		}
        		// The pager shows the current index, and the next tick moves one page further
        		// (onPageSelected has set currentPage to the page shown by then).
        		viewPager.setCurrentItem(currentPage);
        		currentPage = viewPager.getCurrentItem() + 1;
        		// The loop reschedules itself without end; only removeMessages stops it.
        		handler.sendEmptyMessageDelayed(MSG_NEXT_PAGE, duration);
		 	}
		 };
		 
		 updateIndicator();
		 // The first tick runs without delay, so currentPage is shown at once.
		 handler.sendEmptyMessage(MSG_NEXT_PAGE);
	 }
	 
	 @Override
	 protected void onAttachedToWindow() {
		 super.onAttachedToWindow();
		 // Resume the auto-scroll loop if it was running before the view was detached.
		 if (handler != null && !handler.hasMessages(MSG_NEXT_PAGE)) {
			 handler.sendEmptyMessageDelayed(MSG_NEXT_PAGE, duration);
		 }
	 }

	 @Override
	 protected void onDetachedFromWindow() {
		 // The handler is kept, not nulled, so onAttachedToWindow can tell that a loop had been
		 // started.
		 if (handler != null) {
			 handler.removeMessages(MSG_NEXT_PAGE);
		 }
		 super.onDetachedFromWindow();
	 }

	 // ViewPager 指示器变化
	 private class PageChangeListener implements ViewPager.OnPageChangeListener {

		 @Override
		 public void onPageScrollStateChanged(int arg0) {
		 }

		 @Override
		 public void onPageScrolled(int arg0, float arg1, int arg2) {
		 }

		 @Override
		 public void onPageSelected(int position) {
			 // This keeps the handler's next index in line with manual swipes and indicator
			 // clicks.
			 currentPage = position;
		 	 updateIndicator();
		 }
	}
	 
    // 点击指示器变化
    private class IndicatorClickListener implements OnClickListener {

    	@Override
    	public void onClick(View v) {
    		// The tag is the page index set on this indicator in setAdapter.
    		int page = (Integer) v.getTag();
    		viewPager.setCurrentItem(page);
    	}
    }
	
	/**
	 * An inner, non-static pager so setAdapter can build indicators in the outer layout; it
	 * registers the page-change listener on creation.
	 */
	public class MyViewPager extends ViewPager {

		public MyViewPager(Context context) {
			super(context);
			this.setOnPageChangeListener(new PageChangeListener());
		}
		
		 @Override
		 public void setAdapter(PagerAdapter adapter) {
			 // pageCount is read only here, when the adapter is set.
			 pageCount = adapter.getCount();
			 Log.d("gww", "count == "+pageCount);
			 // 创建指示器
			 LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT);
			 params.weight=1;
			 params.rightMargin=indicatorRightMargin;
		    // Clearing first keeps a second setAdapter call from adding duplicate indicators.
		    indicatorLayout.removeAllViews();
		    IndicatorClickListener indicatorClickListener = new IndicatorClickListener();
	        for (int i = 0; i < pageCount; i++) {
	             ImageView imageView = new ImageView(context);
	             imageView.setTag(i);
	             imageView.setOnClickListener(indicatorClickListener);
	             indicatorLayout.addView(imageView, params);
	        }
	        FrameLayout.LayoutParams indicatorParams=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        indicatorParams.gravity=indicatorGravity;
	        indicatorParams.bottomMargin=indicatorBottomMargin;
	        indicatorLayout.setLayoutParams(indicatorParams);
	        
			// The base adapter is set only after the indicators exist.
			super.setAdapter(adapter);
		 }

	}
	
	public MyViewPager getViewPager() {
		return viewPager;
	}

	// 设置阻隔时间
	public void setDuration(int duration) {
		// Read at every tick, so a change applies from the next scheduled page.
		this.duration = duration;
	}
	
	// 设置本地数据源
	public void setEasyData(ArrayList<Integer> data) {
		// Each list element is a drawable resource id, shown as one page.
		viewPager.setAdapter(new ImageAdapter(data));
	}
	
	// 设置标志图片
	public void setIndicator(int unselectedRes, int selectedRes) {
		this.unselectedIndicatorRes = unselectedRes;
		this.selectedIndicatorRes = selectedRes;
	}
	
	// 设置标志位置
	public void setIndicatorPosition(int gravity, int bottomMargin, int rightMargin) {
		this.indicatorGravity = gravity;
		this.indicatorBottomMargin = bottomMargin;
		this.indicatorRightMargin = rightMargin;
	}
	
	/**
	 * Builds every page's ImageView up front, stretched with FIT_XY. instantiateItem adds the view
	 * and returns that view as the page key, which isViewFromObject checks by identity.
	 */
	class ImageAdapter extends PagerAdapter{

		private ArrayList<ImageView> images;
		
		public ImageAdapter(ArrayList<Integer> data) {
			int count = data.size();
			images = new ArrayList<ImageView>();
			
			for (int i = 0; i < count; i++) {
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				image.setImageResource(data.get(i));
				images.add(image);
			}
		}
		
	    /**
	     * 释放资源
	     */
	    @Override
	    public void destroyItem(View container, int position, Object object) {
	        ((ViewPager) container).removeView(images.get(position));
	    }

	    /**
	     * 返回要滑动的VIew的个数
	     */
	    @Override
	    public int getCount() {
	        return images.size();
	    }

	    /**
	     * 将滑动的VIew加入到ViewGroup中
	     */
	    @Override
	    public Object instantiateItem(View container, int position) {
	        ((ViewPager) container).addView(
	        		images.get(position), 
	        		new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	        return images.get(position);
	    }

	    /** 是否将显示的VIew加入到Layout中 */
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return (view == object);
	    }
	}
}
