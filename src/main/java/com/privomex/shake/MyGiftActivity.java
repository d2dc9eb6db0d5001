/*
 * Shows the signed-in user's offline prizes as a paged, pull-to-refresh list loaded from the
 * server. onResume resets to page 1 and calls requestGifts. Pulling down also restarts at page 1,
 * and pulling up moves to the next page; both go through LoadGiftTask. The requestGifts callback
 * either replaces or extends the shared gifts list, then redraws it through GiftAdapter and
 * switches between the loading, empty and list views. Tapping a row opens MainActivity for coupons
 * and GetGiftActivity for every other prize type.
 */
package com.privomex.shake;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.GetMyPrizes2OfflineEntity;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.UserUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyGiftActivity extends Activity {
	/**
	 * Intent extra key read once in onCreate. Value 0 (also the default) makes the shopping button
	 * just close this screen; value 1 makes it open ShakeActivity, but only when the user is
	 * logged in.
	 */
	public static String fromExtraKey = "from";

	/**
	 * Holds this activity so the anonymous listeners and the adapter can use it as their Context.
	 */
	private MyGiftActivity context;

	protected PullToRefreshListView listView;

	private PullToRefreshListView pullToRefreshList;

	private ImageLoader imageLoader;

	private DisplayImageOptions displayOptions;

	/**
	 * Calls init on the global ImageLoader singleton every time onCreate runs. The LIFO queue
	 * loads the most recently requested thumbnails first, and the display options cache images
	 * both in memory and on disk.
	 */
	public void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		initImageLoader(this);

		setContentView(R.layout.activity_my_gift);
		fromType = getIntent().getIntExtra(fromExtraKey, 0);
		// Stays null when the extra is absent; requestGifts then leaves off_pro_id out of the
		// form.
		offProId = getIntent().getStringExtra("off_pro_id");
		findViewById(R.id.gotoshopping).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (fromType == 0) {
							context.finish();
						} else if (1 == fromType) {// goto shake
							// When the user is not logged in, the tap does nothing.
							if (UserUtil.isLoggedIn(context)) {
								context.finish();
								startActivity(new Intent(
										MyGiftActivity.this.context,
										ShakeActivity.class));
							}
						}
					}
				});
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				context.finish();
			}
		});
		initListView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent. fromType and offProId are read only in onCreate, so new
		// extras are not applied here.
		setIntent(intent);
	}

	/**
	 * Set to true once each request finishes, whether it succeeded or failed.
	 */
	protected boolean dataLoaded = false;

	@Override
	protected void onResume() {
		super.onResume();
		emptyView = (RelativeLayout) findViewById(R.id.empty_view);
		emptyView.setVisibility(View.GONE);
		loadingView = (RelativeLayout) findViewById(R.id.loading_view);
		loadingView.setVisibility(View.VISIBLE);
		pullToRefreshList.setVisibility(View.GONE);
		pageIndex = 1;
		requestGifts();
	}

	private RelativeLayout loadingView;

	private RelativeLayout emptyView;

	/**
	 * Reads the activity's gifts list directly, so the row count always matches whatever the
	 * request callback last stored.
	 */
	class GiftAdapter extends BaseAdapter {

		public GiftAdapter() {

		}

		@Override
		public int getCount() {
			return gifts.size();
		}

		@Override
		public Object getItem(int position) {

			return gifts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles rows through ViewHolder. A recycled row can carry colors, labels and a click
		 * listener from an earlier item, so every branch below sets all of them again.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.my_gift_item, null);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.goods_name);
				viewHolder.timeView = (TextView) convertView
						.findViewById(R.id.limit_time);
				viewHolder.actionView = (TextView) convertView
						.findViewById(R.id.go);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.goods_image);
				viewHolder.statusView = (TextView) findViewInView(convertView,
						R.id.gift_status);
				// Keeps the layout's own status color, so coupon rows can restore it after the row
				// was recolored for another item.
				viewHolder.statusColors = viewHolder.statusView.getTextColors();
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final GetMyPrizes2OfflineEntity item = gifts.get(position);
			// 缩略图
			imageLoader.displayImage(item.goods_image,
					viewHolder.imageView, displayOptions);
			viewHolder.nameView.setText(item.goods_name);
			viewHolder.timeView.setText(item.begin_time + "至" + item.end_time);
			// Coupon rows show their status in the default color and open MainActivity when
			// tapped.
			if (item.offlineGoods_type.equals("coupon")) {
				viewHolder.statusView.setText(item.status_txt);
				viewHolder.statusView.setTextColor(viewHolder.statusColors);
				viewHolder.actionView.setText("立即使用");
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, MainActivity.class);
						startActivity(intent);
					}
				});
			} else {
				viewHolder.statusView.setText(item.status_txt);
				// status 10: 待领取
				if (item.status == 10) {
					viewHolder.statusView.setTextColor(Color
							.parseColor("#d10b08"));
					viewHolder.actionView.setText("立即去兑换奖品");
					if (item.status_txt.equals("已过期")) {
						viewHolder.statusView.setTextColor(Color
								.parseColor("#666666"));
						viewHolder.actionView.setText("查看详情");
					}
				} else {
					viewHolder.statusView.setTextColor(Color
							.parseColor("#666666"));
					viewHolder.actionView.setText("查看详情");
				}
				// Passes the prize name, date range and off_act_id to GetGiftActivity.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								GetGiftActivity.class);
						intent.putExtra("goods_name", item.goods_name);
						intent.putExtra("begin_date", item.begin_time);
						intent.putExtra("end_date", item.end_time);
						intent.putExtra("off_act_id", item.off_act_id);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			TextView nameView;

			TextView timeView;

			TextView actionView;

			ImageView imageView;

			TextView statusView;

			ColorStateList statusColors;
		}
	}

	protected List<GetMyPrizes2OfflineEntity> gifts;

	/**
	 * Started by each pull. doLoad calls requestGifts, which posts its own asynchronous request,
	 * then waits one second and returns null. onPostExecute then stops the refresh indicator.
	 */
	private class LoadGiftTask extends AsyncTask<Void, Void, LinearLayout> {

		@Override
		protected LinearLayout doInBackground(Void... params) {
			return doLoad(params);
		}

		@Override
		protected void onPostExecute(LinearLayout result) {
			finishLoad(result);
		}

		protected LinearLayout doLoad(Void... params) {
			LinearLayout layout;
			try {
				requestGifts();
				Thread.sleep(1000);
				layout = createEmptyResult();
			} catch (InterruptedException e) {
				Log.e("msg", "GetDataTask:" + e.getMessage());
				layout = null;
			}
			return layout;
		}

		protected void finishLoad(LinearLayout result) {
			pullToRefreshList.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Always returns null, so LoadGiftTask always hands null to finishLoad.
	 */
	private LinearLayout createEmptyResult() {
		return null;
	}

	protected GiftAdapter adapter = null;

	@SuppressWarnings("unchecked")
	private <T extends View> T findView(int id) {
		return (T) super.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T findViewInView(View view, int id) {
		return (T) view.findViewById(id);
	}

	/**
	 * One-based page number sent to the server. The pull listeners and the rollback in
	 * requestGifts's callbacks change it.
	 */
	protected int pageIndex = 1;

	protected int pageSize = 12;

	private String offProId = null;

	private int fromType = 0;

	/**
	 * Creates the empty gifts list before any request can run. Mode.BOTH enables pulling in both
	 * directions: down reloads page 1, up loads the next page.
	 */
	private void initListView() {
		gifts = new ArrayList<GetMyPrizes2OfflineEntity>();
		pullToRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_view);
		pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pageIndex = 1;
						new LoadGiftTask().execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pageIndex++;
						new LoadGiftTask().execute();
					}
				});
	}

	/**
	 * Posts page and pageSize, plus off_pro_id when one was passed in. All list and view updates
	 * happen in the callback.
	 */
	private void requestGifts() {
		RequestBody formBody = null;
		if (offProId == null) {
			formBody = new FormEncodingBuilder().add("page", "" + pageIndex)
					.add("pageSize", "" + pageSize).build();
		} else {
			formBody = new FormEncodingBuilder().add("page", "" + pageIndex)
					.add("pageSize", "" + pageSize)
					.add("off_pro_id", offProId).build();
		}
		HttpUtil.doPostAsync(context, ApiUrls.MY_PRIZES_OFFLINE_URL, formBody,
				new App.ResultCallback(){
					@Override
					public void onRequestFailed(final Request request,
							final IOException e) {
						loadingView.setVisibility(View.GONE);
						dataLoaded = true;
						pullToRefreshList.onRefreshComplete();
						// Rolls back a failed next-page request, so the next pull-up asks for the
						// same page again. Example: pageIndex 3 fails and becomes 2; the next
						// pull-up raises it back to 3.
						if (pageIndex > 1) {
							pageIndex--;
						}
						// If the network is reachable, the failure is blamed on the server and
						// shown as a toast; otherwise a dialog asks the user to check the
						// connection.
						if(NetworkUtil.checkNetwork(MyGiftActivity.this)){
							Toast.makeText(MyGiftActivity.this, "连接服务器失败，请下拉刷新重试", Toast.LENGTH_SHORT).show();
						}else{
							DialogHelper.showDialog(MyGiftActivity.this, "提示", "网络不给力哦，请检查网络连接后下拉刷新.", "确定", null);
						}
					}
					
					@Override
					public  void onResponse2(final String response) {
						JSONObject resJO = JSON.parseObject(response);
						if (resJO.getIntValue("result") == 0) {
							// A first-page response replaces the list. It also turns pull-up back
							// on, in case an earlier empty page switched it off.
							if (pageIndex == 1) {
								pullToRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
								gifts.clear();
							}
							ListView mListView = (ListView) pullToRefreshList
									.getRefreshableView();

							mListView.setDividerHeight(10);
							mListView
									.setBackgroundColor(Color.rgb(229, 229, 229));
							JSONObject jsoData = resJO
									.getJSONObject("data");
							JSONArray jArray = jsoData
									.getJSONArray("jArray_activity");

							// An empty page after some rows already loaded means the end of the
							// list, so pull-up is switched off and only pull-down refresh remains.
							if (gifts.size() != 0 && jArray.size() == 0) {
								pullToRefreshList.onRefreshComplete();
								pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}

							for (int i = 0; i < jArray.size(); i++) {

								GetMyPrizes2OfflineEntity item = JSON.parseObject(
										jArray.getJSONObject(i)
												.toJSONString(),
										GetMyPrizes2OfflineEntity.class);

								// 保存数据
								gifts.add(item);
							}

							// The adapter is created only once; later responses reuse it and call
							// notifyDataSetChanged.
							if (null == adapter) {
								adapter = new GiftAdapter();
							}

							mListView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							pullToRefreshList.onRefreshComplete();

							// The empty view appears only when no gifts have been loaded at all.
							if (gifts.size() > 0) {
								// 隐藏无数据界面
								emptyView.setVisibility(View.GONE);
								pullToRefreshList.setVisibility(View.VISIBLE);
							} else {
								// 显示无数据界面
								emptyView.setVisibility(View.VISIBLE);
								pullToRefreshList.setVisibility(View.GONE);
							}
						} else {
							// A nonzero result rolls back the page the same way as a network
							// failure and shows the server's msg text.
							if (pageIndex > 1) {
								pageIndex--;
							}
							Toast.makeText(context, resJO.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
						// Runs after both success and error results, to stop the refresh indicator
						// and hide the loading view and dialog.
						dataLoaded = true;
						pullToRefreshList.onRefreshComplete();
						loadingView.setVisibility(View.GONE);
						DialogHelper.dismissLoading();
					}
				});
	}
}
