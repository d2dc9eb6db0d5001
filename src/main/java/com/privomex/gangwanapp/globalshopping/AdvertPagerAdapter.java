/*
 * Shows a row of prebuilt advert views in a ViewPager and opens a goods detail screen or a web
 * page when a page is tapped. The views list holds the pages, and adverts supplies the data for
 * each tap, matched by position.
 */
package com.privomex.gangwanapp.globalshopping;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.privomex.gangwanapp.entity.AdvertEntity;
import com.privomex.gangwanapp.todaynew.GoodsDetailActivity;
import com.privomex.gangwanapp.view.WebViewActivity;

import java.util.List;

public class AdvertPagerAdapter extends PagerAdapter {
    private Context context;

    /**
     * Read by index alongside views, so it needs at least as many entries as views has pages, or a
     * tap on a later page fails.
     */
    List<AdvertEntity> adverts;
    private List<View> views;

    public AdvertPagerAdapter(Context context, List<View> views, List<AdvertEntity> adverts) {
        this.context = context;
        this.views = views;
        this.adverts = adverts;
    }

    /**
     * Detaches the page's view from the pager but keeps it in views, so instantiateItem can add
     * the same view again later.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page's View itself as the
        // key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, final int position) {
        ((ViewPager) container).addView(views.get(position), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The listener is set again each time the page is added and replaces the previous one. The
        // captured position picks the advert when the view is tapped.
        views.get(position).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdvertEntity advertBean = adverts.get(position);
                String link = advertBean.getUrl();
                String type = advertBean.getType();

                /**
                 0  商品详情，URL表示commodity_id
                 其他  活动详情，URL表示活动Url
                 */

                Intent intent = new Intent();
                // Example: type "0" with url "123" opens GoodsDetailActivity with goodid "123".
                // Any other type, including null, opens WebViewActivity with the url and a fixed
                // title.
                if ("0".equals(type)) {
                    intent.putExtra("goodid", link);
                    intent.setClass(context, GoodsDetailActivity.class);
                    context.startActivity(intent);
                } else {
                    intent.putExtra("url", link);
                    intent.putExtra("title", "活动详情");
                    intent.setClass(context, WebViewActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        return views.get(position);
    }
}
