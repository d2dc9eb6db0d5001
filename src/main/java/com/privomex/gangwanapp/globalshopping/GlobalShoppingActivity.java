/*
 * Builds the global shopping screen from four parts, started in order by onCreate: an advert
 * banner, a hot-sale grid, the fixed country grid and a tabbed pager of floor fragments. The
 * banner, hot-sale and floor sections each send an asynchronous request and build their adapters
 * only inside the response callback. Their failure callbacks are empty, so these sections stay
 * empty until data arrives and also when a request fails. The "more" label is handed to
 * GlobalShoppingPagerAdapter, and its text and click target follow the selected tab.
 */
package com.privomex.gangwanapp.globalshopping;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.astuetz.PagerSlidingTabStrip;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.entity.AdvertEntity;
import com.privomex.gangwanapp.entity.HostSaleInfo;
import com.privomex.gangwanapp.goods.GoodsCategoryActivity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.DisplayUtil;
import com.privomex.gangwanapp.view.GridViewForScrollView;
import com.privomex.gangwanapp.view.ShowView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GlobalShoppingActivity extends FragmentActivity implements
		View.OnClickListener {
	private Context context;
	private ShowView showView;
	ImageView backImage;
	/**
	 * Banner aspect ratio: the height is screen width times 480/810.
	 */
	private final float designWidth = 810;
	private final float designHeight = 480;
	private List<View> adViews;
	List<AdvertEntity> adverts = new ArrayList<AdvertEntity>();
	private AdvertPagerAdapter advertAdapter;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions imageOptions;
	GridView hotSaleGrid;
	private GridViewForScrollView goodsGrid = null;
	private TextView moreText;
	/**
	 * Filled from the hot-sale response; entries are appended, never cleared.
	 */
	List<HostSaleInfo> hotSales = new ArrayList<HostSaleInfo>();
	HotSaleAdapter hotSaleAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.globel_shopping_layout);
		initBanner();
		initHotSale();
		initGoodsGrid();
		initCategoryTabs();
	}

	private void initBanner() {
		showView = (ShowView) findViewById(R.id.showview);
		backImage = (ImageView) findViewById(R.id.back_img);
		backImage.setOnClickListener(this);
		ViewGroup.LayoutParams layoutParams = showView.getLayoutParams();
		layoutParams.width = DisplayUtil.getScreenWidth(this);
		// For a screen 1080 px wide: 1080 * 480 / 810 = 640 px tall.
		layoutParams.height = (int) (DisplayUtil.getScreenWidth(this)
				* designHeight / designWidth);
		showView.setLayoutParams(layoutParams);
		showView.setIndicator(R.drawable.indicator_unfocus,
				R.drawable.indicator_focus);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("titleType", "xsj");
		HttpUtil.doGetAsync(this, ApiUrls.APP_HOME_IMGS_ALT_URL, params,
				new App.ResultCallback() {
					@Override
					public void onRequestFailed(Request request, IOException e) {

					}

					@Override
					public void onResponse2(String response) {
						// The banner is built only when the response arrives; before that the
						// ShowView has no adapter.
						DebugLog.log("sggw response " + response);
						loadAdverts(response);
					}
				});
	}

	/**
	 * Expects a top-level "imagesLinkInfo" array; each entry becomes an AdvertEntity and one
	 * full-size, centre-cropped ImageView.
	 */
	private void loadAdverts(String json) {
		com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(json);
		com.alibaba.fastjson.JSONArray jsonArray = jsonObject
				.getJSONArray("imagesLinkInfo");
		// Replaces the initially empty adverts list with the parsed one.
		adverts = JSON.parseArray(jsonArray.toJSONString(), AdvertEntity.class);

		adViews = new ArrayList<View>();
		String[] titleArray = new String[adverts.size()];
		for (int i = 0; i < adverts.size(); i++) {
			ImageView img1 = new ImageView(this);
			img1.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			img1.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The background colour shows behind the image until the image loader fills it.
			img1.setBackgroundColor(Color.parseColor("#fff0f0f0"));

			imageLoader.displayImage(adverts.get(i).getImgPath(), img1,
					imageOptions);
			titleArray[i] = adverts.get(i).getRemark();
			adViews.add(img1);
		}
		// adViews and adverts share indexes, since each view was built from the advert at the same
		// position.
		advertAdapter = new AdvertPagerAdapter(this, adViews, adverts);
		showView.getViewPager().setAdapter(advertAdapter);
		// Auto-scroll starts only after the adapter is set.
		showView.startAutoScroll();
	}

	private void initHotSale() {
		hotSaleGrid = (GridView) findViewById(R.id.listView2);

		// set grid view size
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// The grid is 520 dp wide so that five fixed 100 dp columns fit. At density 2 the grid is
		// 1040 px and holds 5 * 200 px of columns plus 4 * 5 px of spacing (1020 px).
		LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(
				(int) (520 * density), LinearLayout.LayoutParams.MATCH_PARENT);
		hotSaleGrid.setLayoutParams(gridParams); // set grid view size of screen
		int columnWidth = (int) (100 * density);// set width of each
												// item
		hotSaleGrid.setColumnWidth(columnWidth);
		// Spacing is given in raw pixels, not dp.
		hotSaleGrid.setHorizontalSpacing(5);
		// NO_STRETCH keeps each column at exactly columnWidth.
		hotSaleGrid.setStretchMode(GridView.NO_STRETCH);
		int columnNum = 5;
		hotSaleGrid.setNumColumns(columnNum);

		// The hot-sale request is sent with an empty form body.
		RequestBody requestBody = new FormEncodingBuilder().build();
		HttpUtil.doPostAsync(this, ApiUrls.INDEX_HOT_SALE_URL, requestBody,
				new App.ResultCallback() {
					@Override
					public void onRequestFailed(Request request, IOException e) {

					}

					@Override
					public void onResponse2(String response) {
						com.alibaba.fastjson.JSONObject jsonObject = JSON
								.parseObject(response);
						String data = jsonObject.getString("data");
						// A missing or empty "data" field skips the grid, and the adapter is never
						// set.
						if (data != null && !data.equals("")) {
							com.alibaba.fastjson.JSONObject jsonObject2 = JSON
									.parseObject(data);
							com.alibaba.fastjson.JSONArray jsonArray = jsonObject2
									.getJSONArray("hotSaleAdvsList");
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.size(); i++) {
									HostSaleInfo _save_info = new HostSaleInfo();
									DebugLog.log("sggw"
											+ jsonArray.getJSONObject(i)
													.getString("goods_name"));
									DebugLog.log("sggw"
											+ jsonArray.getJSONObject(i)
													.getString("gm_img"));
									DebugLog.log("sggw"
											+ jsonArray.getJSONObject(i)
													.getString("id"));
									_save_info.id = jsonArray
											.getJSONObject(i).getString("id");
									_save_info.img_path = jsonArray
											.getJSONObject(i).getString(
													"gm_img");
									// The display name comes from "origin", while the goods name
									// goes to detail_name.
									_save_info.name = jsonArray.getJSONObject(i)
											.getString("origin");
									_save_info.detail_name = jsonArray
											.getJSONObject(i).getString(
													"goods_name");
									hotSales.add(_save_info);
								}

								// The adapter is created only on the first response; later calls
								// reuse the existing instance.
								if (hotSaleAdapter == null) {
									DebugLog.log("sggw _host_sale_info_list"
											+ hotSales.size());

									hotSaleAdapter = new HotSaleAdapter(
											context, hotSales);
								}
								hotSaleGrid.setAdapter(hotSaleAdapter);
							}

						}
						DebugLog.log("favorite_id" + data);
					}
				});
	}

	private void initGoodsGrid() {
		goodsGrid = (GridViewForScrollView) findViewById(R.id.GridViewForScrollView);
		// The country grid needs no network data, so it is filled at once.
		CountryGridAdapter countryAdapter = new CountryGridAdapter(context);
		goodsGrid.setAdapter(countryAdapter);
	}

	private void initCategoryTabs() {
		// The label is set before the floor request returns, so the first tab's title shows even
		// while the pager is still empty.
		moreText = (TextView) findViewById(R.id.more_textview);
		// set first title
		moreText.setText("更多" + GlobalShoppingPagerAdapter.TAB_TITLES[0]);// default
																		// show
																		// the
																		// first
																		// string
																		// of
																		// TAB_TITLES

		// data source
		RequestBody requestBody = new FormEncodingBuilder().build();
		// The pager and tab strip are wired only in the response callback; the whole response text
		// goes to GlobalShoppingPagerAdapter.
		HttpUtil.doPostAsync(this, ApiUrls.INDEX_FLOOR_GOODS_URL, requestBody,
				new App.ResultCallback() {
					@Override
					public void onRequestFailed(Request request, IOException e) {
					}

					@Override
					public void onResponse2(String response) {
						final ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
						pager.setAdapter(new GlobalShoppingPagerAdapter(
								getSupportFragmentManager(), context,
								moreText, response));
						final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
						tabs.setIndicatorHeight(10);
						tabs.setIndicatorColor(Color.parseColor("#ff88ccff"));
						tabs.setTextSize(getResources().getDimensionPixelSize(
								R.dimen.sliding_tab_ts));
						tabs.setViewPager(pager);
						// Indexed by the same tab position as
						// GlobalShoppingPagerAdapter.TAB_TITLES, so the two arrays must stay
						// aligned in order and length.
						final String[] goodsTypeIds = { "71311", "71309",
								"71326", "71415", "71301" };
						// moreText jump
						moreText.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										GlobalShoppingActivity.this,
										GoodsCategoryActivity.class);
								intent.putExtra(
										GoodsCategoryActivity.FROM_WHERE_KEY,
										512);
								intent.putExtra("title_emu",
										GlobalShoppingPagerAdapter.TAB_TITLES[0]);
								intent.putExtra(GoodsCategoryActivity.KEYWORD_KEY,
										goodsTypeIds[0]);
								startActivity(intent);
							}
						});
						// On each selection the label text changes and its click handler is
						// replaced by one bound to the new index, so tapping "more" always opens
						// the category of the current tab.
						tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageScrollStateChanged(int index) {
							}

							@Override
							public void onPageScrolled(int index, float num,
									int num2) {
							}

							@Override
							public void onPageSelected(final int index) {
								moreText.setText("更多"
										+ GlobalShoppingPagerAdapter.TAB_TITLES[index]);
								moreText.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(
												GlobalShoppingActivity.this,
												GoodsCategoryActivity.class);
										intent.putExtra(
												GoodsCategoryActivity.FROM_WHERE_KEY,
												512);
										intent.putExtra("title_emu",
												GlobalShoppingPagerAdapter.TAB_TITLES[index]);
										intent.putExtra(GoodsCategoryActivity.KEYWORD_KEY,
												goodsTypeIds[index]);
										startActivity(intent);
									}
								});
							}
						});

					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener, and it closes the screen.
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		}
	}

	/**
	 * Sends every debug message to Log.d under one fixed tag.
	 */
	static class DebugLog {
		public static void log(String msg) {
			Log.d("ganggwsg", msg);
		}
	}
}
