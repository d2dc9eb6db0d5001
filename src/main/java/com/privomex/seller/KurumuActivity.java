/*
 * Shows a seller's orders in two swipeable tabs, undelivered and delivered, each a pull-to-refresh
 * list filled page by page from the same parcel endpoint. loadOrders builds one tab's form from
 * that tab's page counter and any kept search condition, posts it through postForm, and on success
 * appends the parsed entities to the tab's fragment, clearing the list first when the page is 1.
 * search takes a different path: queryOrders asks for both tabs at once and handleOrders replaces
 * each list, while a scanned code opens the detail screen directly. The activity and its fragments
 * share the order lists, page counters and loading flag, and after a pull only appendOrders or
 * loadFailed turns pulls back on.
 */
package com.privomex.seller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.astuetz.PagerSlidingTabStrip;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.KurumuEntity;
import com.privomex.gangwanapp.todaynew.TodayNewFragment;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.DisplayUtil;
import com.mining.app.zxing.camera.MipcaActivityCapture;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KurumuActivity extends FragmentActivity {
	/**
	 * Set to this in onCreate; hideKeyboard and the row clicks go through it, so they need
	 * onCreate to have run first.
	 */
	private KurumuActivity activity;
	private EditText orderIdInput;//订单编号
	private ViewPager viewPager = null;//页面容器
	private PagerSlidingTabStrip tabStrip = null;//Tab栏
	/**
	 * Index 0 is the undelivered tab and index 1 the delivered tab; the pager adapter and
	 * updateTitle both index into this array, so its order fixes which fragment each tab shows.
	 */
	private final String[] tabTitles = {"未配送", "已配送"};//Tab标题
	private List<KurumuEntity> allOrders;//所有订单
	/**
	 * Kept in step with the fragment lists: each successful response adds the same entities to
	 * both, and a page-1 load or a search clears both.
	 */
	private List<KurumuEntity> undeliveredOrders = new ArrayList<KurumuEntity>();//未派送的订单
	private List<KurumuEntity> deliveredOrders = new ArrayList<KurumuEntity>();//已经派送的订单
	/**
	 * Both fragments exist before onCreate runs and are handed to the pager as they are, so the
	 * tabs always show these two objects.
	 */
	private OrderListFragment undeliveredFragment = new OrderListFragment(this);//未派送Tab
	private OrderListFragment deliveredFragment = new OrderListFragment(this);//已派送Tab
	/**
	 * Kept as a string because it goes straight into the form map next to the page number.
	 */
	private String pageSize = "10";//每页显示条数
	/**
	 * Set by search and cleared in onResume; while set, loadOrders sends it as condition, so
	 * pulling a tab pages through the search results instead of all orders.
	 */
	private String searchCondition;//查询条件
	
	/**
	 * Callers treat a result of 1 as success; any other value, including a missing field that
	 * getIntValue reads as 0, counts as failure.
	 */
	private int parseResult(JSONObject response) {
		return response.getIntValue("result");
	}
	
	private <T extends View> T findView(int id) {
		return (T) super.findViewById(id);
	}
	
	private <T extends View> T findChildView(View parent, int id) {
		return (T) parent.findViewById(id);
	}
	
	/**
	 * 	跳转到订单详情
	 * @param orderId
	 */
	private void openDetail(String orderId) {
		// The search flag 1 and the order id are the extras the detail screen receives; the id
		// comes from a list row or a scanned code.
		Intent intent = new Intent(this, KurumuDetailActivity.class);
		intent.putExtra("search", 1);
		intent.putExtra("order_id", orderId);
		startActivity(intent);
	}
	
	/**
	 * postForm calls onFailure for a network error or a body that can't be parsed as JSON, and
	 * onSuccess with the parsed object otherwise.
	 */
	public interface ResultCallback {
		void onSuccess(JSONObject response);
		
		void onFailure();
	}
	
	/**
	 * 通用化Post的方法
	 */
	private void postForm(final String url, HashMap<String, String> params, final ResultCallback callback) {
		// With null params no form is built and null is passed on as the request body.
		RequestBody requestBody = null;
		if (params != null) {
			FormEncodingBuilder requestBuilder = new FormEncodingBuilder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				String key = param.getKey();
				String value = param.getValue();
				requestBuilder.add(key, value);
			}
			// The body is built here, before the async call, so a caller may change the map
			// afterwards without touching this request; queryOrders depends on that.
			requestBody = requestBuilder.build();
		}

		HttpUtil.doPostAsync(this, url, requestBody, new App.ResultCallback() {
			@Override
			public void onRequestFailed(Request request, IOException e) {
				callback.onFailure();
			}

			@Override
			public void onResponse2(String response) {
				try {
					System.out.println("gwwg  onSaveStatus " + url + response);
					// Parse errors land in the catch below and are reported as onFailure; so does
					// any exception thrown by callback.onSuccess.
					JSONObject json = JSON.parseObject(response);
					callback.onSuccess(json);
				} catch (Exception e) {
					callback.onFailure();
				}
			}
		});
	}
	
	/**
	 * 按条件查询已配送和未配送的订单
	 * @param params
	 */
	private void queryOrders(HashMap<String, String> params) {
		// Both requests share one loading dialog; whichever handler runs first dismisses it.
		DialogHelper.showLoading(this);
		// status yes asks for delivered orders and status no for undelivered ones, matching the
		// boolean that handleOrders receives.
		params.put("status", "yes");
		params.put("queryType", "yes");
		postForm(ApiUrls.GET_PARSEL_URL, params, new ResultCallback() {
			
			@Override
			public void onSuccess(JSONObject response) {
				handleOrders(true, response);
			}
			
			@Override
			public void onFailure() {
				DialogHelper.dismissLoading();
			}
		});
		
		// Overwriting the same map is fine because the first request's body was already built
		// inside postForm.
		params.put("status", "no");
		params.put("queryType", "yes");
		postForm(ApiUrls.GET_PARSEL_URL, params, new ResultCallback() {
			
			@Override
			public void onSuccess(JSONObject response) {
				handleOrders(false, response);
			}
			
			@Override
			public void onFailure() {
				DialogHelper.dismissLoading();
			}
		});
	}
	
	/**
	 * 处理订单响应
	 * @param isAllTab 是否是已配送订单
	 * @param response
	 */
	private void handleOrders(boolean isAllTab, JSONObject response) {
		// Only result 1 replaces a tab's list; on any other result the tab keeps its rows and only
		// the dialog is closed.
		if (parseResult(response) == 1) {
			if (isAllTab) {
				deliveredOrders.clear();
				deliveredFragment.orders.clear();
				// page is reset to 1 so the next pull-up asks for page 2 of the search results.
				deliveredFragment.page =1;
				JSONObject data = response.getJSONObject("data");
				String str = data.getJSONArray("parsel_array").toString();
				List<KurumuEntity> orders = JSON.parseArray(str, KurumuEntity.class);
				for (int i = 0; i < orders.size(); i++) {
					deliveredOrders.add(orders.get(i));
				}
				deliveredFragment.appendOrders(orders);
			} else {
				undeliveredOrders.clear();
				undeliveredFragment.orders.clear();
				undeliveredFragment.page = 1;
				JSONObject data = response.getJSONObject("data");
				String str = data.getJSONArray("parsel_array").toString();
				List<KurumuEntity> orders = JSON.parseArray(str, KurumuEntity.class);
				for (int i = 0; i < orders.size(); i++) {
					undeliveredOrders.add(orders.get(i));
				}
				undeliveredFragment.appendOrders(orders);
			}
		}
		DialogHelper.dismissLoading();
	}
	
	/**
	 * 加载订单
	 * @param isAllTab 是否是已配送订单
	 * @param params 参数对象
	 */
	private void loadOrders(final boolean isAllTab, HashMap<String, String> params) {
		DialogHelper.showLoading(this);
		// The two branches differ only in status and in which fragment's page is read; the
		// callback fills the matching lists.
		if (isAllTab) {
		// A caller-supplied map is sent as is; with null, the form is built from the fragment's
		// current page, so a pull must change page before calling.
		if (params == null) {
		params = new HashMap<String, String>();
		params.put("page", deliveredFragment.page+"");
		params.put("pageSize", pageSize);
		params.put("status", "yes");
		params.put("queryType", "yes");
		// Keeps a previous search in force while paging.
		if (searchCondition != null) params.put("condition", searchCondition);
		}
		} else {
			if (params == null) {
				params = new HashMap<String, String>();
				params.put("page", undeliveredFragment.page+"");
				params.put("pageSize", pageSize);
				params.put("status", "no");
				params.put("queryType", "yes");
				if (searchCondition != null) params.put("condition", searchCondition);
				}
		}
		postForm(ApiUrls.GET_PARSEL_URL, params, new ResultCallback() {

			@Override
			public void onSuccess(JSONObject response) {
				if (parseResult(response) == 1) {
					if (isAllTab) {
						// Page 1 means a fresh load, so old rows are dropped; later pages append.
						// Example: three rows from page 1 plus ten from page 2 give thirteen rows.
						if(deliveredFragment.page == 1 ){
							deliveredOrders.clear();
							deliveredFragment.orders.clear();
						}
						JSONObject data = response.getJSONObject("data");
						String str = data.getJSONArray("parsel_array").toString();
						List<KurumuEntity> orders = JSON.parseArray(str, KurumuEntity.class);
						for (int i = 0; i < orders.size(); i++) {
							deliveredOrders.add(orders.get(i));
						}
						deliveredFragment.appendOrders(orders);
					} else {
						if(undeliveredFragment.page == 1 ){
							undeliveredOrders.clear();
							undeliveredFragment.orders.clear();
						}
						JSONObject data = response.getJSONObject("data");
						String str = data.getJSONArray("parsel_array").toString();
						List<KurumuEntity> orders = JSON.parseArray(str, KurumuEntity.class);
						for (int i = 0; i < orders.size(); i++) {
							undeliveredOrders.add(orders.get(i));
						}
						undeliveredFragment.appendOrders(orders);
					}
				} else if (isAllTab) {
					deliveredFragment.loadFailed();
				} else {
					undeliveredFragment.loadFailed();
				}
				DialogHelper.dismissLoading();
			}

			@Override
			public void onFailure() {
				if (isAllTab) {
					// Ends the pull animation and allows the next pull. The list content is left as it was.
					deliveredFragment.loadFailed();
				} else {
					undeliveredFragment.loadFailed();
				}
				DialogHelper.dismissLoading();
			}
		});
	}
	
	/**
	 * One list tab; tabIndex picks which of the two requests a pull sends, and the orders list is
	 * what the adapter renders.
	 */
	class OrderListFragment extends Fragment implements AdapterView.OnItemClickListener {//订单列表Tab
		protected PullToRefreshListView listView;//下拉刷新列表
		private BaseAdapter adapter;//列表适配器
		/**
		 * The page last requested for this tab; pulls change it before the request and loadFailed
		 * may restore it.
		 */
		protected int page = 1;//默认页
		/**
		 * The page before the current pull. Example: on page 2 a pull-up sets lastPage 2 and page
		 * 3; a failure puts page back to 2.
		 */
		private int lastPage = 1;//请求前的页
		/**
		 * False while a pull request is outstanding. A second pull is refused with a toast until
		 * the request ends and sets it back to true.
		 */
		protected boolean loading = true;//是否允许加载
		private Context context;//上下文
		
		/**
		 * The context is used for toasts; the activity's fields are reached through the enclosing
		 * instance.
		 */
		public OrderListFragment(Context context) {
			this.context = context;
		}
		
		private List<KurumuEntity> orders = new ArrayList<KurumuEntity>();//订单列表
		/**
		 * Stays -1 until TabPagerAdapter sets 0 or 1; updateTitle and the pull handlers both
		 * depend on it.
		 */
		private int tabIndex = -1;//tab索引
		
		private void updateTitle() {//更新标题
			// Shows the row count in the tab. Example: five orders in tab 0 give tabTitles[0]
			// followed by (5).
			tabStrip.setTitle(tabIndex, tabTitles[tabIndex] + "(" + orders.size() + ")");
		}
		
		private void appendOrders(List<KurumuEntity> newOrders) {//插入单据
			// Size before appending, used to keep the scroll position.
			int oldSize = orders.size();
			for (int i = 0; i < newOrders.size(); i++) {
				orders.add(newOrders.get(i));
			}
			if (adapter == null) {//如果适配器为空，则新建
				adapter = new OrderAdapter();
			}
			ListView view = (ListView) listView.getRefreshableView();
			// The adapter is reattached on every append, so the selection below puts the view back
			// where the new rows begin.
			view.setAdapter(adapter);
			if(oldSize==0){//定位到第一项
				view.setSelection(0);
			}
			else{//定位到原列表的最后一项
				// Example: ten old rows plus ten new ones select row 9, the last old row, so a
				// pull-up lands where the new page starts.
				view.setSelection(oldSize-1);
			}
			// With an empty list the tab title keeps whatever count it showed before.
			if (orders.size() > 0){//更新标题
				updateTitle();
			}
			adapter.notifyDataSetChanged();//更新列表
			// Re-enables pulls and ends the refresh animation once rows are in place.
			loading = true;
			listView.onRefreshComplete();//结束刷新
		}
		
		private void loadFailed() {//加载失败
			// Only a pull clears loading, so only a pull's page change is rolled back; a load
			// started by onResume or a search leaves page as it is.
			if (!loading) page = lastPage;
			loading = true;
			listView.onRefreshComplete();
		}
		
		public void setTabIndex(int index) {tabIndex = index;}
		
		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.seller_distribution_list, container, false);
			listView = findChildView(view, R.id._listview);
			listView.getRefreshableView().setDividerHeight(20);
			listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {//下拉动作
					if (!loading) {
						Toast.makeText(context, "正在加载，请稍等.", Toast.LENGTH_SHORT).show();
						return;
					}
					loading = false;
					// lastPage is kept so a failed request can restore the page the list was on.
					lastPage = page;
					page = 1;//默认为第一页
					// Tab 0 is undelivered, so it asks for status no through loadOrders(false);
					// any other index asks for delivered orders.
					if (tabIndex == 0) {
						loadOrders(false, null);
					} else {
						loadOrders(true, null);
					}
				}
				
				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {//上拉动作
					if (!loading) {
						Toast.makeText(context, "正在加载，请稍等.", Toast.LENGTH_SHORT).show();
						return;
					}
					loading = false;
					lastPage = page;
					// Requests the next page; its response is appended after the existing rows.
					page++;
					if (tabIndex == 0) {
						loadOrders(false, null);
					} else {
						loadOrders(true, null);
					}
				}
			});
			return view;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}

		public class OrderAdapter extends BaseAdapter {
			private RelativeLayout.LayoutParams itemLayoutParams = null;
			private int screenWidth = 720;

			public OrderAdapter() {
				screenWidth = DisplayUtil.getScreenWidth(getActivity());
				// Row height is scaled from the design width to the screen width with integer
				// division. Example: a screen half the design width gets half the design item
				// height, rounded down.
				int height = (screenWidth * TodayNewFragment.designItemHeight) / TodayNewFragment.designWidth;
				itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				itemLayoutParams.height = height;
			}

			@Override
			public int getCount() {
				return orders.size();
			}
			@Override
			public Object getItem(int position) {
				return position;
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				KurumuEntity.KurumuHolder holder = null;
				// Holder pattern: a new row is inflated once and its child views cached in the
				// tag; recycled rows reuse them.
				if (convertView == null) {
					holder = new KurumuEntity.KurumuHolder();
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.seller_undistribution1, null);
					holder.order_id = findChildView(convertView,R.id.order_id);
					holder.status_txt = findChildView(convertView, R.id.status_txt);
					holder.mobile = findChildView(convertView, R.id.mobile);
					holder.addTime = findChildView(convertView, R.id.addTime);
					holder.area_info = findChildView(convertView, R.id.area_info);
					holder.trueName = findChildView(convertView, R.id.trueName);


					convertView.setTag(holder);
				} else {
					holder = (KurumuEntity.KurumuHolder) convertView.getTag();
				}

				final  KurumuEntity entry = orders.get(position);
				//填充item数据
				holder.order_id.setText(entry.order_id);
				holder.status_txt.setText(entry.status_txt);
				holder.mobile.setText(entry.mobile);

				// 下单时间
				holder.addTime.setText(entry.addTime);

				// 收货地址
				holder.area_info.setText(entry.area_info);

				// 联系人
				holder.trueName.setText(entry.trueName);
				// The listener is set on every bind so a recycled row opens the order it shows
				// now, not the one it was first built for.
				convertView.setOnClickListener(new View.OnClickListener() {//整个item监听器
					@Override
					public void onClick(View v) {
						activity.openDetail(entry.order_id);
					}
				});

				return convertView;
			}
		}
	}

	/**
	 * Hands the pager the activity's two prebuilt fragments rather than creating new ones.
	 */
	private class TabPagerAdapter extends FragmentPagerAdapter {
		public TabPagerAdapter(FragmentManager fm) {super(fm);}
		
		public Fragment createFragment(int position) {
			Fragment fragment = null;
			// Sets each fragment's tab index as it is handed out; positions other than 0 and 1
			// return null, though getCount limits the pager to two.
			switch (position) {
				case 0:
					undeliveredFragment.setTabIndex(position);
					fragment = undeliveredFragment;
					break;
				case 1:
					deliveredFragment.setTabIndex(position);
					fragment = deliveredFragment;
					break;
			}
			return fragment;
		}
		
		@Override
		public int getCount() {
			return tabTitles.length;
		}
		
		@Override
		public Fragment getItem(int position) {
			return createFragment(position);
		}
		
		@Override
		public int getItemPosition(Object object) {return super.getItemPosition(object);}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {return super.isViewFromObject(view, object);}
	}
	
	private void setupTabs() {
		viewPager = findView(R.id.viewPager_collect);//加载viewpager
		TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// The strip takes its titles from getPageTitle once it is bound to the pager.
		tabStrip = findView(R.id.tabs_collect);//加载tabs
		tabStrip.setIndicatorHeight(3);
		tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.sliding_tab_ts));
		tabStrip.setViewPager(viewPager);
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {//滑动监听
			@Override
			public void onPageScrollStateChanged(int state) {

			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			@Override
			public void onPageSelected(int position) {

			}
		});
	}
	
	/**
     * 
     *高亮关键词
     */
	void highlightKeywords(){

		 /*
	        * 用来显示的TextView对象.
	        **/
		TextView mEditText = new TextView(this);


		/**
	     * 这是显示的字符串
	     */
		SpannableString msp = new SpannableString(mEditText.getText().toString());


	    /**
         * 通过 Pattern 来编译正则表达式
         */
		Pattern p = Pattern.compile("今日包裹");
	
        /**
         * 得到 Matcher
         */
		Matcher m = p.matcher(msp);
		// Colors each match black; SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of
		// a match outside the span.
		while(m.find()) {
			int start = m.start();
			int end = m.end();
	    	msp.setSpan(new ForegroundColorSpan(Color.BLACK), start,
	    			end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

		}
		
		/**
         * 通过 Pattern 来编译正则表达式
         */
		Pattern p_item = Pattern.compile("件");
	
        /**
         * 得到 Matcher
         */
		Matcher m_item = p_item.matcher(msp);
		while(m_item.find()) {
			int start = m_item.start();
			int end = m_item.end();
			/**
             * 通过 setSpan 改变关键字的颜色
             */
	    	msp.setSpan(new ForegroundColorSpan(Color.BLACK), start,
	    			end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

		}

        /**
         * 将填充好字符串显示在 TextView 上
         */
		mEditText.setText(msp);
	
	}
	
	public void hideKeyboard() {
		// Goes through the activity field, so it needs onCreate to have set it.
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);//强制隐藏键盘
		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
		imm.hideSoftInputFromWindow(orderIdInput.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(orderIdInput.getWindowToken(), 0);//强制隐藏键盘

	}
	
	public void search() {
		// An empty box only shows a toast; no request is sent and the lists are kept.
		if (TextUtils.isEmpty(orderIdInput.getText().toString())) {
			Toast.makeText(activity, "请输入要查询的订单号或者手机号", Toast.LENGTH_SHORT).show();
		} else {
			if (allOrders != null)
				allOrders.clear();
			if (deliveredOrders != null)
				deliveredOrders.clear();
			if (undeliveredOrders != null)
				undeliveredOrders.clear();
			deliveredFragment.orders.clear();
			undeliveredFragment.orders.clear();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("condition", orderIdInput.getText().toString());
			// Stored so later pulls on either tab keep filtering by the same text until onResume
			// clears it.
			searchCondition = orderIdInput.getText().toString();
			// Both tabs start from page 1; queryOrders adds the status for each tab.
			params.put("page", "1");
			params.put("pageSize", pageSize);
			queryOrders(params);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//返回的二维码
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1://扫码请求
				// Request code 1 is the scanner started from onClick; the returned result string
				// is taken as an order id and opened directly.
				if (RESULT_OK == resultCode) {
					Bundle bundle = data.getExtras();
					String result = bundle.getString("result");//获取扫描结果
					openDetail(result);
				}
				break;
		}
	}
	
	public void onClick(View view) {//点击响应
		switch (view.getId()) {
			case R.id.back_img://返回
				finish();
				break;
			case R.id.qr_bt://扫二维码
				Intent openCameraIntent = new Intent(this, MipcaActivityCapture.class);
				
				startActivityForResult(openCameraIntent, 1);//返回扫描结果
				break;
			// The search button's id is resolved through com.rtmap.mapdemo.R, not the app's own R.
			case com.rtmap.mapdemo.R.id.search://查询响应事件
				search();
				break;
			case R.id.root_view_layout://隐藏键盘
				hideKeyboard();
				break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tab fragments are inner classes built with this screen, which the system can't rebuild,
		// so their saved state is not handed on; the pager takes the screen's own fragments again.
		super.onCreate(null);
		activity = this;
		setContentView(R.layout.activity_kurumu);
		orderIdInput = findView(R.id.orderid);
		setupTabs();
		// Hides the keyboard once now and again 400 ms later on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					hideKeyboard();
					Thread.sleep(400);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hideKeyboard();
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Runs on every return to this screen, including coming back from the detail page, and reloads
	 * both tabs from page 1.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Dropping the search here means coming back from the detail screen shows all orders
		// again, not the filtered ones.
		searchCondition = null;
		deliveredFragment.page = 1;
		undeliveredFragment.page = 1;
		if (allOrders != null)
			allOrders.clear();
		if (deliveredOrders != null)
			deliveredOrders.clear();
		if (undeliveredOrders != null)
			undeliveredOrders.clear();
		// Both tabs load with page 1, so each response clears its list before appending.
		loadOrders(true, null);
		loadOrders(false, null);

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity itself, outside views that consume them, close the
		// keyboard.
		hideKeyboard();
		return super.onTouchEvent(event);
	}
	
}
