/*
 * Shows recently viewed goods in a pull-to-refresh grid, loaded page by page with GET requests of
 * 16 items. onCreateView resets to page 1, makes a new goodsList and starts the first load.
 * Pulling down reloads page 1, and pulling up requests the next page. loadGoods replaces the list
 * on a first or pull-down load and appends on a pull-up, rolling currentPage back when a pull-up
 * fails. dataLoaded is false while a request runs, and both pull handlers refuse to start another
 * until it is true again.
 */
package com.privomex.gangwanapp.Collect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.entity.GoodsCategoryListEntity;
import com.privomex.gangwanapp.todaynew.GoodsDetailActivity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.util.ValidateUtils;
import com.lidroid.xutils.BitmapUtils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 最近浏览商品
 * 
 */
public class RecentlyViewedFragment extends Fragment {

	private Context context;
	private PullToRefreshGridView refreshGridView = null;
	private GridView gridView = null;
	/**
	 * Recreated in each onCreateView; loads of type 0 or 1 point the adapter at the current
	 * instance through setGoods.
	 */
	private List<RecentlyViewedGoods> goodsList;
	private CollectActivity collectActivity;
	private RecentlyViewedAdapter adapter;
	// 每页请求数
	private int pageSize = 16;
	// 当前页面
	private int currentPage = 1;

	// 数据是否已加载
	private boolean dataLoaded = false;

	/**
	 * collectActivity is then taken from the host in onCreateView.
	 */
	public RecentlyViewedFragment() {

	}

	/**
	 * context must be a CollectActivity, or the cast throws ClassCastException.
	 */
	public RecentlyViewedFragment(Context context) {
		this.context = context;
		collectActivity = (CollectActivity) context;
	}

	/**
	 * type 0 is the first load, 1 a pull-down and 2 a pull-up; 0 and 1 replace goodsList and 2
	 * appends. Every outcome ends with onRefreshComplete, dataLoaded set true and the loading
	 * dialog dismissed, so the grid and the pull guard never stay stuck.
	 */
	private void loadGoods(final int page, final int type) {
		dataLoaded = false;
		// 构造请求数据
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageSize", "" + pageSize);
		params.put("currentPage", "" + page);

		Log.d("gww", "sggw  _page_size  " + pageSize);
		Log.d("gww", "sggw  currentPage  " + page);
		Log.d("gww", "sggw  type  " + type);

		DialogHelper.showLoading(getActivity());
		HttpUtil.doGetAsync(collectActivity, ApiUrls.VIEW_HISTORY_URL, params, new App.ResultCallback() {

			@Override
			public void onRequestFailed(Request request, IOException e) {
				rollBackPage(page, type);
				refreshGridView.onRefreshComplete();
				dataLoaded = true;
				DialogHelper.dismissLoading();
			}

			@Override
			public void onResponse2(String response) {
				Log.d("gww", "sggw  response  " + response);
				// A body containing "<!" is an HTML page rather than JSON, so it is dropped.
				if (response.contains("<!")) {
					rollBackPage(page, type);
					refreshGridView.onRefreshComplete();
					dataLoaded = true;
					DialogHelper.dismissLoading();
					return;
				}
				JSONObject jo = JSON.parseObject(response);
				// A body that parses to null is handled like a failed request.
				if (jo == null) {
					rollBackPage(page, type);
					refreshGridView.onRefreshComplete();
					dataLoaded = true;
					DialogHelper.dismissLoading();
					return;
				}
				int result = jo.getIntValue("result");
				// Here success is result 1; any other value only rolls back a pull-up page.
				if (result == 1) {
					if (type == 1 || type == 0) {
						goodsList.clear();
					}
					JSONArray goodsArray = jo.getJSONObject("data")
							.getJSONArray("goodsList");
					for (int i = 0; i < goodsArray.size(); i++) {
						RecentlyViewedGoods goods = new RecentlyViewedGoods();
						goods.imageUrl = goodsArray.getJSONObject(i).getString(
								"goods_image");
						goods.goodsName = goodsArray.getJSONObject(i).getString(
								"goods_name");
						goods.goodsPrice = goodsArray.getJSONObject(i)
								.getString("goods_price");
						goods.storePrice = goodsArray.getJSONObject(i)
								.getString("store_price");
						goods.goodsId = goodsArray.getJSONObject(i).getString(
								"id");
						if (goodsArray.getJSONObject(i).containsKey(
								"coupon_amount")) {
							goods.couponAmount = goodsArray.getJSONObject(i).getString(
									"coupon_amount");
						}
						goodsList.add(goods);
					}
					// Created on the first successful load and bound to the grid.
					if (adapter == null) {
						adapter = new RecentlyViewedAdapter(collectActivity,
								goodsList);
						gridView.setAdapter(adapter);
					}
					// A replace also rebinds the adapter to the current list and grid. This
					// matters after onCreateView has made a new goodsList and grid while an older
					// adapter survived. Appends only notify.
					if (type == 1 || type == 0) {
						adapter.setGoods(goodsList);
						gridView.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					rollBackPage(page, type);
				}
				refreshGridView.onRefreshComplete();
				dataLoaded = true;
				DialogHelper.dismissLoading();

			}
		});

	};

	/**
	 * Undoes the increment made by a failed pull-up, e.g. page 3 fails with currentPage still 3,
	 * so currentPage goes back to 2 and the next pull-up asks for 3 again. If a pull-down has
	 * since set currentPage to 1, it is left alone.
	 */
	private void rollBackPage(int page, int type) {
		if (type == 2 && currentPage == page) {
			currentPage = page - 1;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (collectActivity == null) {
			collectActivity = (CollectActivity) getActivity();
		}
		// Reset because the fragment instance can outlive its view, and each new view starts from
		// page 1.
		currentPage = 1;
		View view = inflater.inflate(R.layout.recently_view_fragmet, container,
				false);
		refreshGridView = (PullToRefreshGridView) view
				.findViewById(R.id.pull_refresh_grid);
		gridView = refreshGridView.getRefreshableView();

		goodsList = new ArrayList<RecentlyViewedGoods>();

		// 设置拉动刷新事件监听器
		refreshGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						if (!dataLoaded) {
							Toast.makeText(getActivity(), "正在加载，请稍等.",
									Toast.LENGTH_SHORT).show();
							return;
						}
						currentPage = 1;
						loadGoods(currentPage, 1);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						if (!dataLoaded) {
							Toast.makeText(getActivity(), "正在加载，请稍等.",
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Incremented before the request; rollBackPage reverses it when the page
						// cannot be loaded.
						currentPage++;
						loadGoods(currentPage, 2);
					}
				});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (null == goodsList || null == goodsList.get(position))
					return;
				try {

					String goodsId = goodsList.get(position).goodsId;
					Log.e("bay", "position == " + position);
					Log.e("bay", "id == " + goodsId);
					Intent i = new Intent(getActivity(),
							GoodsDetailActivity.class);
					// Long.valueOf throws NumberFormatException for a non-numeric id; the catch
					// logs it and the tap does nothing.
					i.putExtra("goodid", Long.valueOf(goodsId));
					startActivity(i);

				} catch (Exception ex) {
					Log.e("bay", ex.toString());
				}
			}
		});

		goodsList.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// Type 0 replaces the list just like a pull-down.
		loadGoods(currentPage, 0);
		return view;
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	public class RecentlyViewedGoods {
		public String goodsId;
		public String imageUrl;
		public String goodsPrice;
		public String goodsName;
		public String storePrice;
		public String couponAmount;
		private List<GoodsCategoryListEntity> categories;
	}

	/**
	 * Keeps its own list reference, swapped by setGoods; getItemId is always 0.
	 */
	class RecentlyViewedAdapter extends BaseAdapter {

		private Context context;
		private List<RecentlyViewedGoods> goods;

		BitmapUtils imageLoader;

		public RecentlyViewedAdapter(Context context,
				List<RecentlyViewedGoods> goods) {
			this.context = context;
			this.goods = goods;

			imageLoader = new BitmapUtils(context);
		}

		public List<RecentlyViewedGoods> getGoods() {
			return goods;
		}

		public void setGoods(List<RecentlyViewedGoods> goods) {
			this.goods = goods;
		}

		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public Object getItem(int position) {
			return goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RecentlyViewedHolder holder;
			if (convertView == null) {
				holder = new RecentlyViewedHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.recently_viewed_gridview_item, null);
				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.category_goods_pic);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.goods_category_name_tv);
				holder.newPriceView = (TextView) convertView
						.findViewById(R.id.goods_new_price_tv);
				holder.oldPriceView = (TextView) convertView
						.findViewById(R.id.goods_old_price_tv);
				holder.discountView = (TextView) convertView
						.findViewById(R.id.youhui_tv);
				convertView.setTag(holder);
			} else {
				holder = (RecentlyViewedHolder) convertView.getTag();
			}

			RecentlyViewedGoods g = goods.get(position);

			// Images load through xUtils BitmapUtils, created once per adapter.
			imageLoader.display(holder.thumbnail, g.imageUrl);
			holder.nameView.setText(g.goodsName);
			holder.newPriceView.setText("\uffe5 " + PriceFormatter.formatPrice(g.storePrice));
			holder.oldPriceView.setText("\uffe5 " + PriceFormatter.formatPrice(g.goodsPrice));
			// The old price is hidden when both price strings are identical and struck through
			// otherwise; the comparison is on the raw strings, so e.g. 10 and 10.00 count as
			// different.
			if (g.storePrice.toString().equals(g.goodsPrice.toString())) {
				holder.oldPriceView.setVisibility(View.GONE);
			} else {
				holder.oldPriceView.setVisibility(View.VISIBLE);
				ValidateUtils.strikethrough(holder.oldPriceView);
			}

			// INVISIBLE rather than GONE keeps the label's space, so cells lay out the same with
			// or without a coupon; a missing coupon_amount or "0" hides it.
			if ("0".equals(g.couponAmount)||TextUtils.isEmpty(g.couponAmount)) {
				holder.discountView.setVisibility(View.INVISIBLE);
			} else {
				holder.discountView.setVisibility(View.VISIBLE);

				holder.discountView.setText(PriceFormatter.formatPrice(g.couponAmount));
			}
			return convertView;
		}

		class RecentlyViewedHolder {
			ImageView thumbnail;
			TextView nameView;
			TextView newPriceView;
			TextView oldPriceView;
			TextView discountView;
		}
	};

}
