/*
 * Shows one ImageView per URL in a ViewPager and turns the pages on a repeating timer.
 * setImagesUrl rebuilds the view list and the adapter and starts the timer when it is not running;
 * release stops it, and a later setImagesUrl starts it again. The turn task reschedules itself
 * every 4 seconds even with one image or none, and moves only when there are at least two.
 */
package com.privomex.parking.utils;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner: one image view per URL, in the order given, paged by a ViewPager that turns to the
 * next image every few seconds and wraps round after the last.
 */
public class Kanner extends FrameLayout {
    /**
     * Delay between page turns in milliseconds, and also the wait before the first turn.
     */
    private static final int DELAY_MS = 4000;

    private ViewPager viewPager;
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private Handler handler = new Handler();
    /**
     * Stops a second setImagesUrl from posting turnTask again, which would turn the pages twice as
     * often.
     */
    private boolean running = false;

    private Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (imageViews.size() > 1) {
                // The modulo wraps from the last page to the first: with 3 images, item 2 goes to
                // 0.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
            }
            // Reposted even when no turn was made, so the loop goes on until release removes it.
            handler.postDelayed(this, DELAY_MS);
        }
    };

    public Kanner(Context context) {
        this(context, null);
    }

    public Kanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImagesUrl(String[] urls) {
        // A new list is assigned, so a list obtained earlier from getImageViews keeps the old
        // views.
        imageViews = new ArrayList<ImageView>();
        for (String url : urls) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(url, imageView);
            imageViews.add(imageView);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are the prebuilt views, added to the pager when needed and removed again
                // in destroyItem.
                container.addView(imageViews.get(position));
                return imageViews.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (!running) {
            running = true;
            handler.postDelayed(turnTask, DELAY_MS);
        }
    }

    public List<ImageView> getImageViews() {
        return imageViews;
    }

    public void release() {
        running = false;
        // Removes any pending turn; the views and the adapter stay in place.
        handler.removeCallbacks(turnTask);
    }
}
