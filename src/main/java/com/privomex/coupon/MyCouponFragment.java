/*
 * Shows the user's coupons in a list that pages through the coupon list endpoint, with
 * pull-to-refresh and pull-to-load-more. onCreate makes the first request, and onCreateView wraps
 * the same coupons list in a CouponAdapter. The response callback therefore updates the adapter
 * just by clearing or appending to that list and notifying it. The fragment listens to its own
 * list view: refresh asks for page 1 again and replaces the rows, load-more asks for currentPage
 * and appends, and the callback then adjusts currentPage and the load-more switch. Each row is
 * styled from the coupon's type and status, and unused coupons open a matching screen when tapped.
 */
package com.privomex.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.MyYHQEntity;
import com.privomex.gangwanapp.todaynew.NorSpecialDetail;
import com.privomex.gangwanapp.todaynew.TGSpecialDetail;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.view.MengXListView;
import com.privomex.parking.activity.ParkingMainActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCouponFragment extends Fragment implements MengXListView.XListViewListener {
	@ViewInject(R.id.all_order_list)
	private MengXListView listView;
   
	@ViewInject(R.id.loading_rl)
	private RelativeLayout loadingLayout;
	private DialogHelper loadingDialog = null;
	
	private CouponAdapter adapter;
	/**
	 * Shared with the adapter and changed only in place by clear and addAll, so the adapter always
	 * reads the latest rows.
	 */
	private List<MyYHQEntity> coupons;
	/**
	 * currentPage is the page the next load-more asks for: 2 after a first load or refresh, then
	 * one more after each load-more. First load and refresh ask for page 1.
	 */
	private int pageSize =10;
	private int currentPage = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = new DialogHelper(getActivity());
		coupons = new ArrayList<MyYHQEntity>();
		// Uses loadType 1, which asks for page 1; the list view and adapter are created later, in
		// onCreateView.
		loadCoupons(1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			 ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.fragment_my_coupons, null);
		listView = (MengXListView) view.findViewById(R.id.all_order_list);
		loadingLayout = (RelativeLayout)view.findViewById(R.id.loading_rl);

		// Load-more starts enabled; a first-load or refresh response turns it off when it returns
		// fewer rows than pageSize.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// The adapter wraps the fragment's own coupons list rather than a copy, which lets the
		// callback update it by changing that list.
		adapter = new CouponAdapter(getActivity(), coupons);
		listView.setAdapter(adapter);
		return view;
	}
	
	
	/**
	 * 加载优惠券列表
	 * @param loadType : 1. 第一次加载;2下拉刷新；3上拉加载
	 */
	private void loadCoupons(final int loadType){
		HashMap params = new HashMap();
		params.put("pageSize", ""+pageSize);
		// Only a load-more (type 3) uses currentPage; types 1 and 2 always ask for page 1.
		params.put("page", ""+(3 == loadType ? currentPage : 1));
        HttpUtil.doGetAsync(getActivity(), ApiUrls.COUPON_LIST_URL, params, new App.ResultCallback() {
			
			@Override
			public void onResponse2(String response) {
				loadingLayout.setVisibility(View.INVISIBLE);
				loadingDialog.dismissProgress();
				JSONObject jsonObj = JSON.parseObject(response);
				Log.d("gww", "loadData jsonObj == " + jsonObj.toString());
				List<MyYHQEntity> list = null;
				// The list is cleared only when the array is present. A response without
				// coupon_Infos leaves the rows untouched and list null, which leads to noMoreData
				// below.
				if(jsonObj.containsKey("coupon_Infos")){
					JSONArray array = jsonObj.getJSONArray("coupon_Infos");
					// First load and refresh replace the rows; load-more appends to them.
					if (3 != loadType) {
						coupons.clear();
					}
					list = JSON.parseArray(array.toJSONString(), MyYHQEntity.class);
					if(null != list && list.size() > 0) {
						coupons.addAll(list);
					}
				}
				adapter.notifyDataSetChanged();

				// After a replace, fewer rows than pageSize means nothing lies beyond page 1, so
				// load-more is switched off. For example, 7 rows with pageSize 10 disable it,
				// while 10 rows keep it on.
				if (3 != loadType){
					int count = listView.getCount();
					if (count < pageSize){
						listView.setPullLoadEnable(false);
					}
					else{
						listView.setPullLoadEnable(true);
					}
					currentPage = 2;
				}
				else{
					// Load-more stays on even when a page comes back short; only an empty or
					// missing page triggers noMoreData.
					listView.setPullLoadEnable(true);
					currentPage++;
				}
				// Stops both the refresh and the load-more indicators, whichever gesture started
				// this request.
				resetLoadState();
				// A missing or empty page marks the end of the data for any load type; for
				// example, a load-more for page 3 that returns no rows.
				if (null == list || (null != list && list.size() == 0)) {
					listView.noMoreData();
				}
			}

			@Override
			public void onRequestFailed(Request request, IOException e) {
				Log.d("gww", "e.toString() == " + e.toString());
				loadingLayout.setVisibility(View.INVISIBLE);
				loadingDialog.dismissProgress();
				// Indicators are reset on failure too, so the user can pull again; currentPage is
				// unchanged, so a retried load-more asks for the same page.
				resetLoadState();
				// The toast needs an activity context, so it is skipped once the fragment is
				// detached.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/*
	* 重置下拉刷新、加载状态
	* */
	private void resetLoadState() {
		//刷新显示
		listView.stopRefresh();
		//加载显示
		listView.stopLoadMore();
	}
	
	@Override
	public void onRefresh() {
		loadCoupons(2);
	}

	@Override
	public void onLoadMore() {
		loadCoupons(3);
	}

	/**
	 * Reads rows from the list reference it was given; getCount and getView index into that list
	 * directly.
	 */
	class CouponAdapter extends BaseAdapter{

		private Activity context;
		private List<MyYHQEntity> coupons;



		public CouponAdapter(Activity context, List<MyYHQEntity> coupons) {
			this.context = context;
			this.coupons = coupons;
		}

		public List<MyYHQEntity> getCoupons() {
			return coupons;
		}

		public void setCoupons(List<MyYHQEntity> coupons) {
			this.coupons = coupons;
		}

		@Override
		public int getCount() {
			return coupons.size();
		}

		@Override
		public Object getItem(int position) {
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Declared final so that the click listener created below can read it.
			final MyYHQEntity coupon = coupons.get(position);
			CouponViewHolder viewHolder = null;
			// New rows are inflated and their child views cached in a holder kept as the tag;
			// recycled rows take the holder back from the tag.
			if(view == null){
				viewHolder = new CouponViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.myyhq_list_item, null);
				viewHolder.topTipText = (TextView) view.findViewById(R.id.toptip);
				viewHolder.amountText = (TextView) view.findViewById(R.id.jine);
				viewHolder.tipText = (TextView)view.findViewById(R.id.tip);
				viewHolder.typeText = (TextView) view.findViewById(R.id.tip2);
				viewHolder.midTitleText = (TextView)view.findViewById(R.id.manjine);
				viewHolder.nameText = (TextView)view.findViewById(R.id.nametv);
				viewHolder.validityText = (TextView)view.findViewById(R.id.youxiaoqi);
				viewHolder.useText = (TextView)view.findViewById(R.id.fullpricetv);
				viewHolder.couponLayout = (RelativeLayout)view.findViewById(R.id.pricer2);
				viewHolder.backgroundLayout = (RelativeLayout)view.findViewById(R.id.pricerl);
				viewHolder.usedLayout = (LinearLayout)view.findViewById(R.id.already_all_ll);
				viewHolder.usedImage = (ImageView)view.findViewById(R.id.already_all_iv);
				view.setTag(viewHolder);
			}else{
				viewHolder = (CouponViewHolder)view.getTag();
			}

			// INVISIBLE rather than GONE keeps the title's space, so rows with and without a top
			// title keep the same layout.
			if (!TextUtils.isEmpty(coupon.getTop_title())) {
				viewHolder.topTipText.setVisibility(View.VISIBLE);
				viewHolder.topTipText.setText(coupon.getTop_title());
			}
			else{
				viewHolder.topTipText.setVisibility(View.INVISIBLE);
			}
			
			// The amount is turned into a string and passed through PriceFormatter before display;
			// fake bold draws it heavier without a bold typeface.
			viewHolder.amountText.setText(PriceFormatter.formatPrice(coupon.getCoupon_amount()+""));
			viewHolder.amountText.getPaint().setFakeBoldText(true); 
			// Types 0 and 2 share the same platform-coupon label, badge and colour; 6 is the
			// special-event coupon and 5 the parking coupon. Any other type clears the label and
			// badge and uses the same colour as type 6.
			if(coupon.getCoupon_type() == 0) {
				viewHolder.typeText.setText("平台券");
				viewHolder.typeText.setBackgroundResource(R.drawable.main_yhq_typep_bg);
				viewHolder.amountText.setTextColor(0xFFF64848);
				viewHolder.tipText.setTextColor(0xFFF64848);
				viewHolder.midTitleText.setTextColor(0xFFF64848);
			}
			else if(coupon.getCoupon_type() == 6){
				viewHolder.typeText.setText("专场券");
				viewHolder.typeText.setBackgroundResource(R.drawable.main_yhq_typez_bg);
				viewHolder.amountText.setTextColor(0xFFD19D36);
				viewHolder.tipText.setTextColor(0xFFD19D36);
				viewHolder.midTitleText.setTextColor(0xFFD19D36);
			}
			else if(coupon.getCoupon_type() == 5){
				viewHolder.typeText.setText("停车券");
				viewHolder.typeText.setBackgroundResource(R.drawable.main_yhq_typet_bg);
				viewHolder.amountText.setTextColor(0xFFFF8402);
				viewHolder.tipText.setTextColor(0xFFFF8402);
				viewHolder.midTitleText.setTextColor(0xFFFF8402);
			}
			else if(coupon.getCoupon_type() == 2){
				viewHolder.typeText.setText("平台券");
				viewHolder.typeText.setBackgroundResource(R.drawable.main_yhq_typep_bg);
				viewHolder.amountText.setTextColor(0xFFF64848);
				viewHolder.tipText.setTextColor(0xFFF64848);
				viewHolder.midTitleText.setTextColor(0xFFF64848);
			}
			else{
				viewHolder.typeText.setText("");
				viewHolder.typeText.setBackgroundDrawable(null);
				viewHolder.amountText.setTextColor(0xFFD19D36);
				viewHolder.tipText.setTextColor(0xFFD19D36);
				viewHolder.midTitleText.setTextColor(0xFFD19D36);
			}

			viewHolder.midTitleText.setText(coupon.getMid_title());
			viewHolder.nameText.setText(coupon.getCoupon_name());

			// Only the part before the first space is shown, so a time like yyyy-MM-dd HH:mm:ss
			// shows as its date. split never returns null; the fallback runs only when a time
			// contains nothing but spaces, which splits to an empty array.
			String[] beginTimeArr = coupon.getCoupon_begin_time().split(" ");
			String[] endTimeArr = coupon.getCoupon_end_time().split(" ");
			if( beginTimeArr !=null && beginTimeArr.length >0 && endTimeArr != null && endTimeArr.length > 0 )
			{
				viewHolder.validityText.setText("有效期: "+beginTimeArr[0]+" - "+ endTimeArr[0]);
			}
			else
			{
				viewHolder.validityText.setText("有效期: "+coupon.getCoupon_begin_time()+" - "+coupon.getCoupon_end_time());
			}

			// Both status views are hidden first because rows are recycled; the branches below
			// turn on the one that applies.
			viewHolder.useText.setVisibility(View.GONE);
			viewHolder.usedLayout.setVisibility(View.GONE);
			// Status 1 shows the used mark and -1 the overdue mark. Both use the overdue ticket
			// background and drop the click listener, so a recycled row does not stay tappable.
			if (coupon.getStatus() == 1) {
				viewHolder.usedLayout.setVisibility(View.VISIBLE);
				viewHolder.usedImage.setImageResource(R.drawable.mark_use);
				viewHolder.backgroundLayout.setBackgroundResource(R.drawable.ticket_overdue);
				viewHolder.couponLayout.setOnClickListener(null);
			}
			else if(coupon.getStatus() == -1){
				viewHolder.usedLayout.setVisibility(View.VISIBLE);
				viewHolder.usedImage.setImageResource(R.drawable.mark_overdue);
				viewHolder.backgroundLayout.setBackgroundResource(R.drawable.ticket_overdue);
				viewHolder.couponLayout.setOnClickListener(null);
			}
			else if(coupon.getStatus() == 0){
				viewHolder.useText.setVisibility(View.VISIBLE);
				viewHolder.useText.setText("立即\n使用");
				// The ticket background follows the same type grouping as the label; every type
				// other than 6 and 5 uses the platform ticket.
				if(coupon.getCoupon_type() == 0){
					viewHolder.backgroundLayout.setBackgroundResource(R.drawable.ticket_platform);
				}
				else if(coupon.getCoupon_type() == 6){
					viewHolder.backgroundLayout.setBackgroundResource(R.drawable.ticket_special);
				}
				else if(coupon.getCoupon_type() == 5){
					viewHolder.backgroundLayout.setBackgroundResource(R.drawable.ticket_parking);
				}
				else {
					viewHolder.backgroundLayout.setBackgroundResource(R.drawable.ticket_platform);
				}

				viewHolder.couponLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A special-event coupon opens the group-buy or default detail screen by
						// template type, passing the event id as sid; any other template type does
						// nothing. A parking coupon opens the parking screen. Every other type
						// sets result code 5 on the host activity and finishes it, handing control
						// back to the screen that started it.
						if (coupon.getCoupon_type() == 6) {
							if(coupon.getSpecialEvent_templateType().equals("groupBuy")){
								Intent intent = new Intent(getActivity(),TGSpecialDetail.class);
								intent.putExtra("sid", coupon.getSpecialEvent_id());
								startActivity(intent);
							}else if(coupon.getSpecialEvent_templateType().equals("default")){
								Intent intent = new Intent(getActivity(),NorSpecialDetail.class);
								intent.putExtra("sid", coupon.getSpecialEvent_id());
								startActivity(intent);
							}
						} else if (coupon.getCoupon_type() == 5) {
							startActivity(new Intent(getActivity(), ParkingMainActivity.class));
						} else {
							getActivity().setResult(5);
							getActivity().finish();
						}
					}
				});
			}

			return view;
		}

			/**
			 * Caches one row's child views, so they are looked up only when the row is first
			 * inflated.
			 */
			private class CouponViewHolder{
			RelativeLayout couponLayout;
			RelativeLayout backgroundLayout;
			TextView topTipText;
			TextView amountText;
			TextView tipText;
			TextView typeText;
			TextView midTitleText;
			TextView nameText;
			TextView validityText;
			TextView useText;
			LinearLayout usedLayout;
			ImageView usedImage;
		}
	}
}
