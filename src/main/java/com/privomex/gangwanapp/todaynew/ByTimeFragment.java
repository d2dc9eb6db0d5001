/*
 * Shows one flash-sale time slot. onCreate uses the "position" argument to pick a ByTimeEntity
 * from the TodayNewFragment reached through MainActivity's pager adapter, and wraps that slot's
 * goods in a ByTimeGoodsAdapter. onCreateView binds the views and calls loadTimeData, which asks
 * the server for its current time, compares it with the slot's begin and end times to set status
 * and the tip text, and starts a one-second Timer countdown. Timer ticks run on the Timer's own
 * thread, so they only send a message to the handler, which updates the hour, minute and second
 * views. The adapter reaches the grid only after the server responds, so item tips already reflect
 * status, and onDestroy cancels the timer.
 */
package com.privomex.gangwanapp.todaynew;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.entity.ByTimeEntity;
import com.privomex.gangwanapp.entity.ByTimeGoods;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.util.TimeUtils;
import com.privomex.gangwanapp.view.AutoSplitTextView;
import com.privomex.parking.utils.ParkingUiHelper;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 限时抢购 fragment
 */
public class ByTimeFragment extends Fragment {

	/*
	 * tipText 0 : 距开始 1 :距结束 2 : 已结束
	 */
	@ViewInject(R.id.tn_hour)
	private TextView hourText;

	@ViewInject(R.id.tn_minite)
	private TextView minuteText;

	@ViewInject(R.id.tn_second)
	private TextView secondText;

	private TextView tipText;

	@ViewInject(R.id.tngridview)
	private GridView goodsGrid;

	/**
	 * Index into TodayNewFragment's by-time list, read from the "position" argument; it is 0 when
	 * there are no arguments.
	 */
	private int position;

	/**
	 * Slot state: 0 before the begin time, 1 between begin and end, 2 after the end. It is set in
	 * loadTimeData's response and read by the adapter's getView to choose each item's tip and
	 * colour.
	 */
	private int status = 0;

	private ByTimeEntity timeEntity;

	private ByTimeGoodsAdapter adapter;
	/**
	 * Static, so shared by every instance: the last nonzero measured height of a first grid item.
	 */
	public static int gridItemHeight;

	/**
	 * Built in onCreate and used by the adapter, with memory and disk caching, EXIF orientation
	 * respected and a 500 ms fade-in.
	 */
	private DisplayImageOptions imageOptions;

	public GridView getGoodsGrid() {
		return goodsGrid;
	}

	public void setGoodsGrid(GridView goodsGrid) {
		this.goodsGrid = goodsGrid;
	}

	private TodayNewFragment todayNewFragment; // 主fragment

	private LinearLayout tipLayout;
    /**
     * Hidden once the slot has ended.
     */
    private LinearLayout tip1Layout;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Any of the early returns below leaves todayNewFragment, timeEntity and adapter null.
	 * onCreateView then returns the bare layout without loading data or handling clicks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).displayer(new FadeInBitmapDisplayer(500)).build();

		// 获得viewpager当前位置
		position = getArguments() != null ? getArguments().getInt("position") : 0;

		if ((MainActivity) getActivity() == null) {
			Log.e("bay", "((MainActivity)getActivity()) == null");
			return;
		}
 
		if (((MainActivity) getActivity()).getPagerAdapter() == null) {
			Log.e("bay", "((MainActivity)getActivity()).getmMainVpAdapter() == null");
			return;
		}
		todayNewFragment = ((MainActivity) getActivity()).getPagerAdapter().getTodayNewFragment();
		if (todayNewFragment == null) {
			Log.e("bay", "mTodayNewFragment == null");
			return;
		}
		// Needs the by-time list to hold an entry at position; a shorter list throws here.
		timeEntity = todayNewFragment.getByTimeList().get(position);
		adapter = new ByTimeGoodsAdapter(timeEntity.getGoodsgroup());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_tn_bytime_grid, null);

		hourText = (TextView) view.findViewById(R.id.tn_hour);

		minuteText = (TextView) view.findViewById(R.id.tn_minite);

		secondText = (TextView) view.findViewById(R.id.tn_second);

		tipText = (TextView) view.findViewById(R.id.jiesutip);
		
		goodsGrid = (GridView) view.findViewById(R.id.tngridview);
		
		tipLayout =(LinearLayout) view.findViewById(R.id.tip_ll);
        tip1Layout =(LinearLayout) view.findViewById(R.id.tip1_ll);

		if (todayNewFragment == null) {
			Log.e("bay", "mTodayNewFragment == null");
			return view;
		}

		// Asynchronous: the grid gets its adapter only in the response callback, once status is
		// known.
		loadTimeData();
		
		goodsGrid.setFocusable(false);
		goodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Clicks before the adapter exists, or when it has no goods list, are ignored.
				if(adapter == null || adapter.getGoodsList() == null){
					return;
				}
				Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
				// The grid position maps one to one onto the adapter's list.
				intent.putExtra("goodid", adapter.getGoodsList().get(pos).getGoods_id());
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops new ticks from being sent to the handler once the fragment is
		// destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Adapter over the slot's goods list; getCount expects that list to be non-null.
	 */
	class ByTimeGoodsAdapter extends BaseAdapter {

		private List<ByTimeGoods> goods = null;

		public ByTimeGoodsAdapter(List<ByTimeGoods> goods) {
			this.goods = goods;
		}

		public ByTimeGoods getGoods(int position) {
			return goods.get(position);
		}

		public List<ByTimeGoods> getGoodsList() {
			return goods;
		}

		public void setGoodsList(List<ByTimeGoods> goods) {
			this.goods = goods;
		}

		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public Object getItem(int position) {
			return getGoods(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through its ViewHolder and fills in the image, name and both prices.
		 * It then picks the bottom tip and colour from status, and draws the original price struck
		 * through.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ByTimeGoods info = goods.get(position);

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tnbytiem_gridview, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon_img);
				holder.nameView = (AutoSplitTextView) convertView.findViewById(R.id.name);
				holder.salePriceView = (TextView) convertView.findViewById(R.id.cut_price);
				holder.originalPriceView = (TextView) convertView.findViewById(R.id.orignal_price);
				holder.tipView = (TextView) convertView.findViewById(R.id.bottom_tip_tv);
				holder.bottomLayout = (RelativeLayout) convertView.findViewById(R.id.bottom_rl);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(info.getGoods_img(), holder.icon, imageOptions);
			holder.nameView.setText(info.getGoods_name());
			holder.salePriceView.setText("￥" + PriceFormatter.format(Float.toString(info.getSecondPrice())));
			holder.originalPriceView.setText("￥" + PriceFormatter.format(info.getGoods_price() +""));
			holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

			// While running (status 1), an item with an inventory of 0 or less shows sold out on a
			// dark background, and otherwise shows in-progress on the price colour. Before the
			// start and after the end, every item shows the same tip.
			if(status == 0){
				holder.tipView.setText("即将开始");
				holder.bottomLayout.setBackgroundColor(getResources().getColor(R.color.price_num_color));
			}else if(1 == status){
				if(info.getGoods_inventory() <= 0){
					holder.tipView.setText("已抢光");
					holder.bottomLayout.setBackgroundColor(Color.parseColor("#474d53"));
				}else{
					holder.tipView.setText("正在疯抢");
					holder.bottomLayout.setBackgroundColor(getResources().getColor(R.color.price_num_color));
				}
			}else if(2 == status){	
				holder.tipView.setText("已结束");
				holder.bottomLayout.setBackgroundColor(Color.parseColor("#474d53"));
			}
			
			// 判断是否需要设置grid高度
			if (position == 0) {
				int h = convertView.getMeasuredHeight();
				if (h != 0) {
					gridItemHeight = h;
				}
			}
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			AutoSplitTextView nameView;
			TextView salePriceView;
			TextView originalPriceView;
			TextView tipView;
			RelativeLayout bottomLayout;
		}
	}
	
	
	/**
	 * Server clock in milliseconds, taken from the "doTime" field; the countdown is based on it,
	 * not on the device clock.
	 */
	private long serverTime;

	/**
	 * Milliseconds left until the begin time (status 0) or the end time (status 1); lowered by
	 * 1000 on each tick.
	 */
	private long remainingMillis;

	private Timer timer;

	/*
	 * 倒计时: 每次执行时通知 handler 在主线程刷新显示
	 */
	class CountdownTask extends TimerTask {
		/**
		 * Runs on the Timer's background thread, so it only posts message 0 and leaves view
		 * updates to the handler.
		 */
		@Override
		public void run() {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Handles each tick. While remainingMillis is not negative, TimeUtils.splitClock splits it
	 * into hour, minute and second strings for display; once it is negative, the timer is
	 * cancelled. The value is lowered after display, so the first tick, sent with no delay, shows
	 * the full remainder. For 2500 ms the ticks show 2500, 1500 and 500, and the fourth tick, at
	 * -500, cancels the timer.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.what == 0) {
				if (remainingMillis >= 0) {
					String[] times = TimeUtils.splitClock(remainingMillis);
					hourText.setText(times[0] + "");
					minuteText.setText(times[1] + "");
					secondText.setText(times[2] + "");
				} else {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
				}
				remainingMillis -= 1000;
			}
		}
	};
	
	/**
	 * Requests the server time with no parameters; the failure callback only shows a toast and
	 * leaves the grid without an adapter.
	 */
	private void loadTimeData() {

		HashMap<String, String> params = new HashMap<String, String>();
		HttpUtil.doGetAsync(getActivity(), ApiUrls.SERVER_TIME_URL, params, new App.ResultCallback() {
			@Override
			public void onRequestFailed(Request request, IOException e) {
				// The toast appears only when NetworkUtil.checkNetwork returns true.
				if(NetworkUtil.checkNetwork(getActivity())){
					Toast.makeText(getActivity(), "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onResponse2(String response) {
				JSONObject jsonObject = JSON.parseObject(response);
				// fastjson's getLongValue returns 0 when the field is absent, which puts the slot
				// in the not-started branch below.
				serverTime = jsonObject.getLongValue("doTime");
				ParkingUiHelper.applyCelebrationConfig(getActivity(), response);
				if (todayNewFragment != null) {
					// Shares the server time with the parent fragment before this slot is
					// evaluated.
					todayNewFragment.updateByTimeLabels(serverTime, false);
				}
				try {
					// Both times are parsed with minute precision, so a slot starts and ends on a
					// whole minute.
					long beingTime = TimeUtils.parseTimeMillis(timeEntity.getBeginTime(), "yyyy-MM-dd HH:mm");
					long endTime = TimeUtils.parseTimeMillis(timeEntity.getEndTime(), "yyyy-MM-dd HH:mm");
					// Example: a begin time of 10:00 and a server time of 09:58:30 give status 0
					// and a remainingMillis of 90000, which the first tick shows as 1 minute 30
					// seconds. A server time equal to the begin time still counts as not started.
					if (serverTime <= beingTime) {
						status = 0;
						tipText.setText("距开始");
						remainingMillis = beingTime - serverTime;
						// Any earlier timer is cancelled first, so a repeated call never runs two
						// countdowns against the same remainingMillis.
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						timer = new Timer();
						//開始倒計時，每隔1s執行一次
						timer.schedule(new CountdownTask(), 0, 1000);
					} else if (serverTime > endTime) {
						// No timer is started here, so the hour, minute and second views keep
						// whatever they already show.
						status = 2;
						tipText.setText("已结束");
						tip1Layout.setVisibility(View.GONE);
					} else {
						// From the begin time up to and including the end time, the countdown runs
						// to the end time.
						status = 1;
						tipText.setText("距结束");
						remainingMillis = endTime - serverTime;
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						timer = new Timer();
						//開始倒計時，每隔1s執行一次
						timer.schedule(new CountdownTask(), 0, 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("gww", "getCurrentTime response123 == " + e.toString());
				}
				// Attached after status is settled, so every item built by getView reads the final
				// state.
				goodsGrid.setAdapter(adapter);
			}
		});
	}
}
