/*
 * Shows a paged, pull-to-refresh grid of goods loaded from the goods list API, and opens a goods
 * detail screen when an item is tapped. The arguments read in onCreate decide which query
 * parameters loadGoods sends. The header tabs decide the sort value, which is kept in mOrderBy so
 * that later pulls reuse it. Every load goes through loadGoods, which clears mCanRefresh until one
 * of its callbacks runs; the tabs and pull listeners refuse to start another load while it is
 * false. Results are parsed into goodsList, the list the grid adapter shows.
 */
package com.privomex.gangwanapp.goods;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.adapter.GoodsCategoryAdapter;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.GoodsCategoryEntity;
import com.privomex.gangwanapp.entity.GoodsCategoryListEntity;
import com.privomex.gangwanapp.todaynew.GoodsDetailActivity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品分类列表
 */
public class GoodsCategoryFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private GridView mGridView;

	private PullToRefreshGridView mPullRefreshGridView;

	public static final String TITLE_KEY = "title_emu";

	private TextView mAll, mSalesVolume, mPrice, mFilter;

	private List<GoodsCategoryListEntity> goodsList;

	private GoodsCategoryAdapter mAdapter;

	/**
	 * mCurrentPage is the page last asked for when appending; mSize is the fixed page size of 16,
	 * sent as pageSize.
	 */
	private int mCurrentPage = 1, mSize = 16;

	/**
	 * Sort value sent as orderBy. A value of -1 means no orderBy parameter is sent. Pull refreshes
	 * reuse whatever the last tab set.
	 */
	private int mOrderBy = -1;

	/**
	 * False while a request is in flight. Both callbacks set it back to true, so a failed load
	 * unlocks the tabs and pulls just as a successful one does.
	 */
	private boolean mCanRefresh = true;

	private String goodsClassId;

	/**
	 * Sales tab toggle: at 0 the next tap sends orderBy 1 and flips this to 1; at 1 the tap sends
	 * orderBy 0 and flips it back.
	 */
	private int mXiaolFlag = 0;// 销量标示
	/**
	 * Price tab toggle: at 0 the next tap sends orderBy 3, and at 1 it sends orderBy 2.
	 */
	private int mPriceFlag = 0;// 价格标示

	private DialogHelper loadingDialog;
	
	public static String FROM_WHERE_KEY = "fromwhere";
	public static String STORE_ID_KEY = "storeid";
	public static String KEYWORD_KEY = "keyword";

	//分类来源
	public static final int FROM_CLASS = 0x200;// 分类
	public static final int FROM_COUNTRY = 0x100;// 国家

	/**
	 * Source code from the arguments, 0 when absent. Sources 0 and 1 send the goodsClassId
	 * argument. FROM_COUNTRY and FROM_CLASS send keyWord as goodsClassId along with a source tag.
	 * Sources 2 and 4 send storeId, and 3 and 4 send keywords. Source 1 also sends type=store and
	 * storeID.
	 */
	private int mFromWhere = 0;
	public String storeId = "";
	public String keyWord = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must not be null: the fragment has to be created with a Bundle, or this
		// line throws.
		goodsClassId = getArguments().getString("goodsClassId");

		mFromWhere = getArguments().getInt(FROM_WHERE_KEY);
		storeId = getArguments().getString(STORE_ID_KEY);
		keyWord = getArguments().getString(KEYWORD_KEY);
		Log.e("gww", "mKeyWord == " + keyWord);
		Log.e("gww", "mFromWhere == " + mFromWhere);
		Log.e("gww", "mStoreId == " + storeId);

		Log.e("gww", "goodsClassId == " + goodsClassId);

		loadingDialog = new DialogHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		LinearLayout goodsView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.goods_category_fra_layout, null);

		mAll = (TextView) goodsView.findViewById(R.id.all_all);
		mSalesVolume = (TextView) goodsView.findViewById(R.id.sales_volume_radio);
		mPrice = (TextView) goodsView.findViewById(R.id.price_radio);
		mFilter = (TextView) goodsView.findViewById(R.id.filter_radio);

		mAll.setOnClickListener(this);
		mSalesVolume.setOnClickListener(this);
		mPrice.setOnClickListener(this);
		mFilter.setOnClickListener(this);

		mPullRefreshGridView = (PullToRefreshGridView) goodsView.findViewById(R.id.pull_refresh_grid);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setOnItemClickListener(this);

		// loadGoods only starts the request. Its callback adds into this same list instance and
		// then notifies mAdapter, so the list must exist before the call.
		goodsList = new ArrayList<GoodsCategoryListEntity>();
		// Initial load: mode 0 shows the loading dialog and asks for page 1 with no sort.
		loadGoods(-1, 0);
		mAll.setSelected(true);
		mAdapter = new GoodsCategoryAdapter(getActivity(), goodsList);
		mGridView.setAdapter(mAdapter);

		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (!mCanRefresh) {
					Toast.makeText(getActivity(), "正在加载，请稍等.", Toast.LENGTH_SHORT).show();
				} else {
					// Pull down restarts from page 1 with mode 1, which replaces the list on
					// success.
					mCurrentPage = 1;
					loadGoods(mOrderBy, 1);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (!mCanRefresh) {
					Toast.makeText(getActivity(), "正在加载，请稍等.", Toast.LENGTH_SHORT).show();
				} else {
					// Pull up advances the page before the request. Mode 2 sends that page and
					// appends the results. If the request fails, the failure callback steps
					// mCurrentPage back so the same page is asked for again. For example, at page
					// 2 a pull asks for page 3, and on failure mCurrentPage returns to 2.
					mCurrentPage++;
					loadGoods(mOrderBy, 2);
				}
			}
		});

		return goodsView;
	}

	/**
	 * 商品数据加载
	 */
	private void loadGoods(final int headerOrderBy, final int loadMode) {
		// loadMode 0 is the first load with the dialog, 1 reloads from page 1, and 2 appends page
		// mCurrentPage. A headerOrderBy of -1 leaves orderBy out.
		mCanRefresh = false;
		if (0 == loadMode) {
			loadingDialog.showProgress("正在载入，请稍等.");
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageSize", "" + mSize);

		// Modes 0 and 1 always ask for page 1 whatever mCurrentPage holds; the success callback
		// resets mCurrentPage to 1 to match.
		if (2 != loadMode) {
			params.put("currentPage", "" + 1);
		} else {
			params.put("currentPage", "" + mCurrentPage);
		}

		if (1 == mFromWhere||0==mFromWhere) {
			params.put("goodsClassId", goodsClassId);
		}
		
		if (FROM_COUNTRY == mFromWhere) {
			params.put("goodsClassId", keyWord);
			params.put("source", "country");
		}
		
		if (FROM_CLASS == mFromWhere) {
			params.put("goodsClassId", keyWord);
			params.put("source", "class");
		}
		
		if (2 == mFromWhere) {
			params.put("storeId", storeId);
		}

		if (1 == mFromWhere) {
			params.put("type", "store");
			params.put("storeID", storeId);
		}

		if (3 == mFromWhere) {
			params.put("keywords", keyWord);
		}

		if (4 == mFromWhere) {
			params.put("keywords", keyWord);
			params.put("storeId", storeId);
		}

		if (-1 != headerOrderBy) {
			params.put("orderBy", "" + headerOrderBy);
		}

		HttpUtil.doGetAsync(getActivity(), ApiUrls.GOODS_LIST_BY_NEW_URL, params, new App.ResultCallback() {

			@Override
			public void onRequestFailed(Request request, IOException e) {
				loadingDialog.dismissProgress();
				// The toast appears only when NetworkUtil.checkNetwork returns true.
				if (NetworkUtil.checkNetwork(getActivity())) {
					Toast.makeText(getActivity(), "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
				}
				// Ends the pull animation on failure as well, so the grid does not stay in its
				// refreshing state.
				mPullRefreshGridView.onRefreshComplete();
				if (2 == loadMode) {
					mCurrentPage--;
				}
				mCanRefresh = true;
			}

			@Override
			public void onResponse2(String response) {
				Log.d("gww", "GOODS_CATEGORY_LIST_URL == " + response);
				loadingDialog.dismissProgress();
				GoodsCategoryEntity goodsListVO = JSON.parseObject(response, GoodsCategoryEntity.class);

				// Modes other than 2 clear the list before adding, so a refresh or tab switch
				// replaces the grid. Mode 2 keeps earlier pages and appends.
				if (2 != loadMode) {
					goodsList.clear();
					mCurrentPage = 1;
				}

				List<GoodsCategoryListEntity> list = goodsListVO.getGoodsList();
				goodsList.addAll(list);
				mAdapter.notifyDataSetChanged();
				mPullRefreshGridView.onRefreshComplete();
				mCanRefresh = true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The back id is handled before the busy check, so going back works even while a load is
		// running.
		if (v.getId() == R.id.back_img) {
			getActivity().finish();
			return;
		}

		// Tabs are ignored while a load is in flight, so the selection and mOrderBy never change
		// without a matching request.
		if (!mCanRefresh) {
			Toast.makeText(getActivity(), "正在加载，请稍等.", Toast.LENGTH_SHORT).show();
			return;
		}

		Drawable down;

		switch (v.getId()) {
		case R.id.back_img:// 返回
			getActivity().finish();
			break;
		case R.id.all_all:// 全部

			// The sort is passed in directly, so setting mOrderBy after the call still takes
			// effect for later pulls.
			loadGoods(-1, 1);
			mOrderBy = -1;
			mAll.setSelected(true);
			mSalesVolume.setSelected(false);
			mPrice.setSelected(false);
			mFilter.setSelected(false);

			break;
		case R.id.sales_volume_radio:// 销量

			Log.d("gww", "mXiaolFlag == " + mXiaolFlag);
			// Repeated taps alternate between orderBy 1 and 0 and swap the arrow between the down
			// and up drawables.
			if (mXiaolFlag == 0) {
				loadGoods(1, 1);
				mOrderBy = 1;
				mXiaolFlag = 1;
				down = getResources().getDrawable(R.drawable.icon_down_pre);
				// setCompoundDrawables draws nothing unless bounds are set, so the bounds are set
				// to the drawable's minimum size.
				down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
				mSalesVolume.setCompoundDrawables(null, null, down, null);
			} else if (mXiaolFlag == 1) {
				loadGoods(0, 1);
				mOrderBy = 0;
				mXiaolFlag = 0;
				down = getResources().getDrawable(R.drawable.icon_up_pre);
				down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
				mSalesVolume.setCompoundDrawables(null, null, down, null);
			}

			mAll.setSelected(false);
			mSalesVolume.setSelected(true);
			mPrice.setSelected(false);
			mFilter.setSelected(false);
			break;

		case R.id.price_radio:// 价格

			Log.d("gww", "mPriceFlag == " + mPriceFlag);
			// Works like the sales toggle, but alternates between orderBy 3 and 2, with the same
			// icon swap.
			if (mPriceFlag == 0) {
				loadGoods(3, 1);
				mOrderBy = 3;
				mPriceFlag = 1;

				down = getResources().getDrawable(R.drawable.icon_down_pre);
				down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
				mPrice.setCompoundDrawables(null, null, down, null);
			} else if (mPriceFlag == 1) {
				loadGoods(2, 1);
				mOrderBy = 2;
				mPriceFlag = 0;
				down = getResources().getDrawable(R.drawable.icon_up_pre);
				down.setBounds(0, 0, down.getMinimumWidth(), down.getMinimumHeight());
				mPrice.setCompoundDrawables(null, null, down, null);
			}
			mAll.setSelected(false);
			mSalesVolume.setSelected(false);
			mPrice.setSelected(true);
			mFilter.setSelected(false);
			break;

		case R.id.filter_radio:// 筛选
			// Filter always sends orderBy 4 and has no toggle.
			loadGoods(4, 1);
			mOrderBy = 4;
			mAll.setSelected(false);
			mSalesVolume.setSelected(false);
			mPrice.setSelected(false);
			mFilter.setSelected(true);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes goodsList directly, the list backing the grid adapter. The id goes to
		// the detail screen under the key goodid.
		String mGoodsId = goodsList.get(position).getId();

		Intent intent = new Intent();
		intent.putExtra("goodid", mGoodsId);
		intent.setClass(getActivity(), GoodsDetailActivity.class);
		getActivity().startActivity(intent);
	}
}
