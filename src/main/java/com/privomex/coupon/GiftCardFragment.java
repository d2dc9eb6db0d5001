/*
 * Shows the user's gift card history as one list that is never paged. onCreate fires a single
 * asynchronous request for page 1 with a page size of 500. The response callback parses the
 * giftCardHistoryInfo array into GiftCardEntity objects and hands them to the inner adapter; if
 * that response has already built the adapter before the view exists, onCreateView attaches it
 * itself. The adapter draws each card's name, amount, spending threshold and date range. It then
 * picks an active or greyed-out look from the card's gcStatus and invalid flags through
 * updateItemState.
 */
package com.privomex.coupon;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.privomex.gangwanapp.entity.GiftCardEntity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.view.MengXListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftCardFragment extends Fragment{
	@ViewInject(R.id.all_order_list)
	private MengXListView listView;
   
	@ViewInject(R.id.loading_rl)
	private RelativeLayout loadingLayout;
	/**
	 * Created in onCreate with the host activity; both callbacks dismiss its progress indicator
	 * once the request ends.
	 */
	private DialogHelper loadingDialog = null;
	
	private GiftCardAdapter adapter;
	private List<GiftCardEntity> giftCards;
	private GiftCardFragment relatedFragment;
	/**
	 * Sent as a string request parameter; with page fixed at 1 and pull-to-load disabled, this one
	 * request is the whole list.
	 */
	private String pageSize = "500";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = new DialogHelper(getActivity());
		giftCards = new ArrayList<GiftCardEntity>();
		// Starts the request before any view exists; both callbacks return early when the fragment
		// is no longer attached to an activity.
		loadGiftCards();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.fragment_my_coupons, null);
		listView = (MengXListView) view.findViewById(R.id.all_order_list);
		loadingLayout = (RelativeLayout)view.findViewById(R.id.loading_rl);

		// Refresh and load-more gestures are both off, so the list is filled only by the request
		// made in onCreate.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		// Non-null only when a response has already created the adapter, for example when the view
		// is rebuilt; the data is then present, so the loading layout is hidden at once.
		if(adapter != null){
			listView.setAdapter(adapter);
			loadingLayout.setVisibility(View.INVISIBLE);
		}
		return view;
	}
	
	/**
	 * 加载礼品卡列表
	 */
	private void loadGiftCards(){
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("pageSize", pageSize);
		params.put("page", "1");
        HttpUtil.doGetAsync(getActivity(), ApiUrls.GIFT_CARD_HISTORY_URL, params, new App.ResultCallback() {
			
			@Override
			public void onResponse2(String response) {
				// The response can arrive after the fragment is detached; returning here avoids
				// touching views and resources that need an activity.
				if(getActivity() == null){
					return;
				}
				loadingLayout.setVisibility(View.INVISIBLE);
				loadingDialog.dismissProgress();
				JSONObject jsonObj = JSON.parseObject(response);

                // Only result "0" counts as success; any other value leaves the list and adapter
                // as they were, although the loading indicators are already hidden.
                if("0".equals(jsonObj.get("result").toString())){
					JSONObject dataObj = jsonObj.getJSONObject("data");
					// Without this key giftCards keeps its previous contents, so an adapter
					// created below starts from the empty list made in onCreate.
					if(dataObj.containsKey("giftCardHistoryInfo")){
						JSONArray array = dataObj.getJSONArray("giftCardHistoryInfo");
						giftCards = JSON.parseArray(array.toJSONString(), GiftCardEntity.class);
					}
					// The first successful response creates and attaches the adapter. Later ones
					// hand it the new list, because the parse above builds a new list object
					// rather than filling the one the adapter holds.
					if(adapter == null){
						adapter = new GiftCardAdapter(getActivity(),giftCards);
						listView.setAdapter(adapter);
					}else{
						adapter.setGiftCards(giftCards);
						adapter.notifyDataSetChanged();
					}
                }
			}

			@Override
			public void onRequestFailed(Request request, IOException e) {
				// Logged before the attachment check, so failures are recorded even after the
				// fragment is detached.
				Log.d("gww", "e.toString() == " + e.toString());
				if(getActivity() == null){
					return;
				}
				loadingLayout.setVisibility(View.INVISIBLE);
				loadingDialog.dismissProgress();
				Toast.makeText(getActivity(), "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * Adapter over a list reference it holds itself; setGiftCards replaces that reference, and the
	 * caller must call notifyDataSetChanged afterwards for the rows to redraw.
	 */
	class GiftCardAdapter extends BaseAdapter{
		
		private Activity context;
		private List<GiftCardEntity> giftCards;
		
		

		public GiftCardAdapter(Activity context,List<GiftCardEntity> giftCards) {
			this.context = context;
			this.giftCards = giftCards;
		}
		
		public List<GiftCardEntity> getGiftCards() {
			return giftCards;
		}

		public void setGiftCards(List<GiftCardEntity> giftCards) {
			this.giftCards = giftCards;
		}

		@Override
		public int getCount() {
			return giftCards.size();
		}

		@Override
		public Object getItem(int position) {
			return giftCards.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GiftCardEntity giftCard = giftCards.get(position);
			
			View mview = null;
			GiftCardViewHolder viewHolder = null;
			// Rows are recycled. A new row is inflated and its child views are cached in a holder
			// stored as the view's tag; a recycled row takes the holder back from its tag.
			if(convertView == null){
				viewHolder = new GiftCardViewHolder();
				mview = LayoutInflater.from(context).inflate(R.layout.gift_cart_list_item, null);
				//增加item 组件对象到viewholder里面
				viewHolder.moneyText = (TextView)mview.findViewById(R.id.money_tv);
				viewHolder.orderPriceText = (TextView)mview.findViewById(R.id.orderPrice);
				viewHolder.nameText = (TextView)mview.findViewById(com.rtmap.mapdemo.R.id.name);
				viewHolder.timeText = (TextView)mview.findViewById(R.id.time);
				viewHolder.markImage = (ImageView)mview.findViewById(R.id.mark);
				// The status mark starts hidden and is shown only by updateItemState with false.
				viewHolder.markImage.setVisibility(View.GONE);
				viewHolder.moneyMarkText = (TextView)mview.findViewById(R.id.money_mark);
				viewHolder.bgImage = (ImageView) mview.findViewById(R.id.bg);
				//mview绑定viewHolder
				mview.setTag(viewHolder);
			}else{
				mview = convertView;
				viewHolder = (GiftCardViewHolder)mview.getTag();
			}
			
			//业务逻辑控制
			viewHolder.nameText.setText(giftCard.getGiftCardName());
			viewHolder.moneyText.setText(giftCard.getGiftCardPosition()+"");
			// Shows the minimum order amount; an order price of 100 reads as "spend 100 yuan to
			// use".
			viewHolder.orderPriceText.setText("消费满"+giftCard.getOrderPrice()+"元可用");
			// Dates arrive with dashes and are shown with dots, so yyyy-MM-dd becomes yyyy.MM.dd,
			// and the range reads start-end.
			String startStr = giftCard.getReleaseDate().replaceAll("-", ".");
			String endStr = giftCard.getEndDate().replaceAll("-", ".");
			viewHolder.timeText.setText(startStr+"-"+endStr);
			// The checks below run in order and the last match wins. gcStatus 1 or invalid 0 gives
			// the active look; invalid 1 switches to the greyed look with the overdue mark;
			// gcStatus 2 finally forces the greyed look with the used mark. For example, invalid 0
			// with gcStatus 2 first turns active, then ends greyed with the used mark.
			if(giftCard.getGcStatus() == 0){

			}else if(giftCard.getGcStatus() == 1){
				updateItemState(viewHolder,true);
			}else if(giftCard.getGcStatus() == 2){

			}

			if(giftCard.getInvalid()==0)
			{
				updateItemState(viewHolder,true);
			}
			else if(giftCard.getInvalid() == 1)
			{
			}

			if(giftCard.getInvalid()==1)
			{
				updateItemState(viewHolder,false);
				viewHolder.markImage.setImageResource(R.drawable.htn_icon_overdue);
			}
			if(giftCard.getGcStatus() == 2){
				updateItemState(viewHolder,false);
				viewHolder.markImage.setImageResource(R.drawable.htn_icon_use);
			}
			return mview;
		}
		
		
		/** 
		* 控制item的开启和关闭状态
		* @param viewHolder 列表项的视图
		* @param switchBoolean true代表开启，false代表关闭
		*/ 
		private void updateItemState(GiftCardViewHolder viewHolder,boolean switchBoolean)
		{
			// The active look hides the mark, restores the coupon colours and removes any
			// greyscale filter that a recycled row may still carry from an earlier greyed item.
			if (switchBoolean)
			{
				viewHolder.markImage.setVisibility(View.GONE);
				viewHolder.moneyText.setTextColor(getResources().getColor(R.color.coupons_yellow2));
				viewHolder.moneyMarkText.setTextColor(getResources().getColor(R.color.coupons_yellow2));
				viewHolder.timeText.setTextColor(getResources().getColor(R.color.coupons_yellow1));
				viewHolder.orderPriceText.setBackgroundColor(getResources().getColor(R.color.coupons_yellow1));
				viewHolder.bgImage.clearColorFilter();
			}
			else
			{                               
				viewHolder.markImage.setVisibility(View.VISIBLE);
				viewHolder.moneyText.setTextColor(getResources().getColor(R.color.coupons_unuse));
				viewHolder.timeText.setTextColor(getResources().getColor(R.color.coupons_unuse));
				viewHolder.moneyMarkText.setTextColor(getResources().getColor(R.color.coupons_unuse));

				viewHolder.orderPriceText.setBackgroundColor(getResources().getColor(R.color.coupons_unuse));
				ColorMatrix cm = new ColorMatrix(); 
				// Saturation 0 turns the background image greyscale; clearColorFilter in the
				// active branch undoes it.
				cm.setSaturation(0);
				ColorMatrixColorFilter matrixColorFilter = new ColorMatrixColorFilter(cm);
				viewHolder.bgImage.setColorFilter(matrixColorFilter);	                      				
			}	         				
		}
		
		/**
		 * Caches the child views of one row, so getView looks them up only when the row is first
		 * inflated.
		 */
		private class GiftCardViewHolder{
			TextView moneyText;																											
			TextView timeText;
			TextView moneyMarkText;
			ImageView bgImage;
			TextView nameText;
			TextView orderPriceText;
			ImageView markImage;
		}
		
	}
	
}
