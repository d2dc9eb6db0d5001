/*
 * Shows the outcome of a payment in one of three layouts, chosen by the order_type intent extra.
 * Type "3" fills the summary straight from the intent extras, using the current time as the
 * payment time. Types "0" and "2" fetch the order and fill the summary, and show the flow-time
 * fragment instead of the buttons when the order has a data-flow gift. Type "1" fetches the order,
 * lists ticket QR codes, and loads a grid of related goods. Views are injected by ViewUtils after
 * setContentView. The embedded LTPayResultFragment reads orderData and orderId back through the
 * public getters. Each finish() here is preceded by setResult(RESULT_OK).
 */
package com.privomex.pay;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.TimeUtils;
import com.privomex.order.MyOrderListActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("deprecation")
public class PayResultView extends FragmentActivity {
	
	/**
	 * Intent extra keys, all read as strings in onCreate.
	 */
	public final static String ORDER_TYPE_KEY = "order_type";
	
	public final static String ORDER_ID_KEY = "order_id";
	
	public final static String GOOD_ID_KEY = "good_id";
	
	public final static String IS_SUCCESS_KEY = "is_success";
	
	public final static String PAY_TYPE_KEY = "pay_type";
	
	public final static String PRICE_KEY = "price";
	
	/**
	 * The embedded flow-time fragment, looked up only for order types 0, 1 and 2. It stays null
	 * for type 3, where loadOrderDetail is never called.
	 */
	private LTPayResultFragment f;
	
	@ViewInject(R.id.liantong_rl)
	private RelativeLayout liantongRelativeLayout;
	
	@ViewInject(R.id.btns_rl)
	private RelativeLayout btnsRelativeLayout;
	
	/**
	 * The whole parsed response of the payment-detail request, including its "data" object. It is
	 * set before the fragment's showTimeOptions reads it.
	 */
	private JSONObject orderData;
	
	private String orderType;
	
	private String orderId;
	
	private String goodId;
	
	@ViewInject(R.id.finish_tv)
	private TextView finishTV ;
	
	@ViewInject(R.id.orid_tv)
	private TextView orderIdTV;
	
	@ViewInject(R.id.paytype_tv)
	private TextView payTypeTV;
	
	@ViewInject(R.id.payjine_tv)
	private TextView payJineTV;
	
	@ViewInject(R.id.paytime_tv)
	private TextView payTimeTV;
	
	@ViewInject(R.id.re_buy_btn)
	private Button reRuyBtn;
	
	@ViewInject(R.id.order_detail_btn)
	private Button orderDetailBtn;
	
	@ViewInject(R.id.qrs_listview)
	private ListView qrsListView;
	
	@ViewInject(R.id.allso_love_toll)
	private LinearLayout allsoLoveTollLayout;
	
	@ViewInject(R.id.allso_love_gridview2)
	private GridView allsoGridView;
	
	private TicketAdapter ticketAdapter;
	
	private GoodsAdapter goodsAdapter;
	
	private DisplayImageOptions options;
	
	@ViewInject(R.id.successtip_tv)
	private TextView successTipTV;
	
	@ViewInject(R.id.successtip_iv)
	private ImageView successTipIV;
	
	/**
	 * OrdersType 0 fills the order summary and 1 fills the ticket list. A request failure shows a
	 * toast when NetworkUtil.checkNetwork returns true, then a dialog whose button finishes the
	 * activity.
	 */
	private void loadOrderDetail(final int OrdersType) {
		String url = ApiUrls.PAY_SUCCESS_URL;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderId);
		params.put("source", "");
		params.put("type", "goods");

		HttpUtil.doGetAsync(this, url, params, new App.ResultCallback() {

			@Override
			public void onRequestFailed(Request request, IOException e) {
				Log.d("", "e.toString() == " + e.toString());
				if (NetworkUtil.checkNetwork(PayResultView.this)) {
					Toast.makeText(PayResultView.this, "",
							Toast.LENGTH_SHORT)
							.show();
				}
				DialogHelper.showDialog(PayResultView.this, "", "", "",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								setResult(Activity.RESULT_OK);
								finish();
							}
						});
			}

			@Override
			public void onResponse2(String response) {
				Log.d("", "getNorOrderData response == " + response);
				try {
					
					// Assigned before any branch below, so f.showTimeOptions can read the fresh
					// data through getOrderData.
					orderData = JSON.parseObject(response);

					// A missing "result" key makes toString() throw, which the catch turns into
					// the closing dialog.
					String result = orderData.get("result").toString();

					if ("1".equals(result)) {
						
						if(OrdersType == 0) {
							String outOrderId = orderData.getJSONObject("data").getString("out_order_id");
							// Falls back to the local order id when the server's out_order_id is
							// empty or the literal text "null".
							if (TextUtils.isEmpty(outOrderId)
									|| "null".equals(outOrderId)) {
								
								orderIdTV.setText(orderId);
							} else {
								orderIdTV.setText(outOrderId);
							}
							
							String payTypeName = orderData.getJSONObject("data").getString("paymentName");
							if(TextUtils.isEmpty(payTypeName) || "null".equals(payTypeName)) {
								payTypeTV.setText("\u5176\u4ed6\u62b5\u6263\u6216\u5176\u4ed6");
							} else {
								payTypeTV.setText(payTypeName);
							}
							
							payJineTV.setText(orderData.getJSONObject("data").getString("totalPrice") + "");
							payTimeTV.setText(orderData.getJSONObject("data").getString("payTime"));
							
							// gift_unicom_flow == 1 shows the flow-time picker instead of the buttons
							if(1 == orderData.getJSONObject("data").getIntValue("gift_unicom_flow")) {
								// For order summaries, the fragment area and the button bar are
								// shown one at a time.
								liantongRelativeLayout.setVisibility(LinearLayout.VISIBLE);
								btnsRelativeLayout.setVisibility(LinearLayout.GONE);
								
								f.showTimeOptions();
							} else {
								liantongRelativeLayout.setVisibility(LinearLayout.GONE);
								btnsRelativeLayout.setVisibility(LinearLayout.VISIBLE);
							}
						
						} else {
							// Only 0 and 1 are passed by onCreate, so this branch covers ticket
							// orders.
							if(1 == OrdersType) {
								JSONObject data = orderData.getJSONObject("data");
								List<TicketItem> ticketItems = parseTickets(data);
								// parseTickets returns null when group_info is absent; the list
								// then keeps whatever it showed before.
								if (ticketItems != null) {
									if (ticketAdapter == null) {
										ticketAdapter = new TicketAdapter(PayResultView.this, ticketItems);
										qrsListView.setAdapter(ticketAdapter);
									} else {
										ticketAdapter.setTickets(ticketItems);
										ticketAdapter.notifyDataSetChanged();
									}
								}
								
								// For ticket orders, the flow picker is shown alongside the list,
								// and the button bar is not hidden.
								if(1 == data.getIntValue("gift_unicom_flow")) {
									liantongRelativeLayout.setVisibility(LinearLayout.VISIBLE);
									f.showTimeOptions();
								} 
							}
						}
					} else {
						DialogHelper.showDialog(PayResultView.this, "", "", "",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										setResult(Activity.RESULT_OK);
										finish();
									}
						});
					}

				} catch (Exception e) {
					Log.d("", "getNorOrderData response123 == " + e.toString());
					e.printStackTrace();
					DialogHelper.showDialog(PayResultView.this, "", "", "",
							new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							setResult(Activity.RESULT_OK);
							finish();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Returns null when group_info is absent. Otherwise it returns one item per array entry, in
	 * array order, each carrying the same goods_name. For example, two group_info entries give two
	 * items with one shared title.
	 */
	private List<TicketItem> parseTickets(JSONObject data) {
		List<TicketItem> result = null;
		if (!data.containsKey("group_info")) {
			result = null;
		} else {
			result = new ArrayList<TicketItem>();
			JSONArray ticketJSONArray = data.getJSONArray("group_info");
			String goodsName = data.getString("goods_name");

			int size = ticketJSONArray.size();
			TicketItem item = null;
			for (int i = 0; i < size; i++) {
				JSONObject ticketInfo = ticketJSONArray.getJSONObject(i);
				item = new TicketItem();
				item.goodsName = goodsName;
				item.content = ticketInfo.getString("content");
				
				item.endTime = ticketInfo.getString("endTime");
				
				item.verifyCode = ticketInfo.getString("verifyCode");

				result.add(item);
			}
		}
		return result;
	}
	
	/**
	 * Asks for up to six related goods; an empty id sends no request.
	 */
	private void loadLoveGoods(String goodsId) {
		if (TextUtils.isEmpty(goodsId))
			return;

		String url = ApiUrls.GOODS_LIST_BY_CLICK_URL;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("goods_id", goodsId);
		params.put("num", "6");

		HttpUtil.doGetAsync(this, url, params, new App.ResultCallback() {

			@Override
			public void onRequestFailed(Request request, IOException e) {
				Log.d("", "e.toString() == " + e.toString());
				if (NetworkUtil.checkNetwork(PayResultView.this)) {
					Toast.makeText(PayResultView.this,
							"", Toast.LENGTH_SHORT)
							.show();
				}
			}

			@Override
			public void onResponse2(String response) {
				Log.d("", "getLoveList response == " + response);
				try {
					JSONObject data = JSON.parseObject(response);

					// getInteger yields an Integer, so a missing result unboxes to a
					// NullPointerException. The catch below turns that into a toast.
					int result = data.getInteger("result");

					if (1 == result) {
						data = data.getJSONObject("data");
						List<GoodsItem> list = parseLoveGoods(data);
						if (list != null) {
							if (goodsAdapter == null) {
								goodsAdapter = new GoodsAdapter(list);
								allsoGridView.setAdapter(goodsAdapter);
							} else {
								goodsAdapter.setGoods(list);
								goodsAdapter.notifyDataSetChanged();
							}
						}
					} else {
						Toast.makeText(PayResultView.this,
								"", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Log.d("", "getLoveList e.toString() == " + e.toString());
					Toast.makeText(PayResultView.this,
							"", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}
	
	/**
	 * Returns null when goods_list is absent. getFloatValue reads a missing price as 0.
	 */
	private List<GoodsItem> parseLoveGoods(JSONObject data) {
		List<GoodsItem> result = null;
		if (!data.containsKey("goods_list")) {
			result = null;
		} else {
			result = new ArrayList<GoodsItem>();
			JSONArray goodsListJsonArray = data.getJSONArray("goods_list");
			int size = goodsListJsonArray.size();
			GoodsItem item = null;
			JSONObject goodsJO = null;
			for (int i = 0; i < size; i++) {
				item = new GoodsItem();
				goodsJO = goodsListJsonArray.getJSONObject(i);
				item.imagePath = goodsJO.getString("imagePath");
				item.price = goodsJO.getFloatValue("goods_price");
				item.currentPrice = goodsJO
						.getFloatValue("goods_current_price");
				item.name = goodsJO.getString("goods_name");

				result.add(item);
			}
		}
		return result;
	}
	
	
	class TicketItem {
		public String goodsName;
		public String content;
		public String endTime;
		public String verifyCode;
	}
	
	/**
	 * Rows are inflated from the outer activity; setTickets replaces the list, and callers must
	 * then call notifyDataSetChanged.
	 */
	class TicketAdapter extends BaseAdapter {
	    
		private List<TicketItem> tickets = null;
	    private Context context;
	    
	    public TicketAdapter(List<TicketItem> tickets) {
	    	this.tickets = tickets;
	    }
	    
	    public TicketAdapter(Context c, List<TicketItem> tickets) {
	    	this.context = c;
	    	this.tickets = tickets;
	    }
	    
	    public TicketItem getTicket(int i) {
	    	return this.tickets.get(i);
	    }
	    
	    public List<TicketItem> getTickets() {
	    	return this.tickets;
	    }
	    
	    public void setTickets(List<TicketItem> tickets) {
	    	this.tickets = tickets;
	    }
	
	    @Override
	    public int getCount() {
	        return this.tickets.size();
	    }
	
	
	    @Override
	    public Object getItem(int position) {
	    	return getTicket(position);
	    }
	
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View rowView;
	        TicketViewHolder ticketViewHolder;
	        
	        TicketItem item = this.tickets.get(position);
	        
	        // A new row gets a holder stored as its tag; a recycled row reuses that holder instead
	        // of repeating the findViewById lookups.
	        if (convertView == null) {
	        	
	            ticketViewHolder = new TicketViewHolder();
	            LayoutInflater inflater = LayoutInflater.from(PayResultView.this);
	            rowView = inflater.inflate(R.layout.tgoderafpay_qrs_item, null);
	            
	            ticketViewHolder.titleText = (TextView)rowView.findViewById(R.id.tg_ordername);
	            ticketViewHolder.dateText = (TextView)rowView.findViewById(R.id.date_tip);
	            ticketViewHolder.qrImage = (ImageView)rowView.findViewById(R.id.qrcode_iv);
	            ticketViewHolder.tipText = (TextView)rowView.findViewById(R.id.qrtip_tv);
	            
	            rowView.setTag(ticketViewHolder);
	            
	        } else {
	        	rowView = convertView;
	        	ticketViewHolder = (TicketViewHolder)rowView.getTag();
	        }
	        
	        ticketViewHolder.titleText.setText(item.goodsName);
	        ticketViewHolder.dateText.setText(item.endTime+"");
	        // the QR image is served by the backend for the ticket content
	        ImageLoader.getInstance().displayImage(ApiUrls.QR_CODE_URL + item.content, ticketViewHolder.qrImage);
	        // The 1-based position is joined directly to the verify code. For example, position 0
	        // with code "AB12" shows "1AB12".
	        ticketViewHolder.tipText.setText((position + 1)+""+item.verifyCode);
	        
	        return rowView;
	    }
	    
	    class TicketViewHolder {
	    	TextView titleText;
	    	TextView dateText;
	    	ImageView qrImage;
	    	TextView tipText;
	    }
	}
	
	class GoodsItem {
		public String imagePath;
		public float price;
		public float currentPrice;
		public String name;
	}
	
	/**
	 * Backs the related-goods grid; images use the options built in onCreate for type "1".
	 */
	class GoodsAdapter extends BaseAdapter {
		private List<GoodsItem> goodsList = null;

		public GoodsAdapter(List<GoodsItem> goodsList) {
			this.goodsList = goodsList;
		}

		public List<GoodsItem> getGoods() {
			return this.goodsList;
		}

		public void setGoods(List<GoodsItem> goodsList) {
			this.goodsList = goodsList;
		}

		@Override
		public int getCount() {
			return goodsList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = null;
			GoodsViewHolder holder;
			GoodsItem item = goodsList.get(position);

			if (null == convertView) {
				holder = new GoodsViewHolder();
				LayoutInflater inflater = LayoutInflater
						.from(PayResultView.this);
				rowView = inflater.inflate(R.layout.item_all_love_gridview,
						null);
				holder.imageView = (ImageView) rowView
						.findViewById(R.id.goods_pic_img);
				holder.priceText = (TextView) rowView
						.findViewById(R.id.goods_price_tv);
				holder.oldPriceText = (TextView) rowView
						.findViewById(R.id.goods_old_price_tv);
				holder.nameText = (TextView) rowView
						.findViewById(R.id.goods_name_tv);

				rowView.setTag(holder);
			} else {
				rowView = convertView;
				holder = (GoodsViewHolder) rowView.getTag();
			}

			ImageLoader.getInstance().displayImage(item.imagePath,
					holder.imageView, options);
			// Float concatenation prints the decimal form, so 79 shows as "79.0".
			holder.priceText.setText(item.currentPrice + "");
			holder.oldPriceText.setText(item.price + "");
			// With price 99.0 and currentPrice 79.0, the old price is shown struck through.
			// Otherwise it is hidden and its paint flags are reset, so a recycled row does not
			// keep the strike.
			if (item.price > item.currentPrice) {
				// strike through the old price when it is higher
				holder.oldPriceText.setVisibility(View.VISIBLE);
				holder.oldPriceText.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			} else {
				holder.oldPriceText.setVisibility(View.INVISIBLE);
				holder.oldPriceText.getPaint().setFlags(0);
			}
			holder.nameText.setText(item.name);

			return rowView;
		}

		class GoodsViewHolder {
			public ImageView imageView;
			public TextView priceText;
			public TextView oldPriceText;
			public TextView nameText;
		}
	}
	
	/**
	 * Read by LTPayResultFragment.showTimeOptions, and null until the detail response has been
	 * parsed.
	 */
	public JSONObject getOrderData() {
		return orderData;
	}
	
	public void setOrderData(JSONObject orderData) {
		this.orderData = orderData;
	}
	
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	public String getOrderId() {
		return orderId;
	}
	
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	/**
	 * Both finish_tv and re_buy_btn just return RESULT_OK. The order-detail button opens the order
	 * list filtered to "all", with request code 2.
	 */
	@OnClick({R.id.finish_tv, R.id.re_buy_btn, R.id.order_detail_btn})
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.finish_tv:
				
				setResult(Activity.RESULT_OK);
				finish();
				break;
				
			case R.id.re_buy_btn:
				setResult(Activity.RESULT_OK);
				finish();
				break;
				
			case R.id.order_detail_btn :
				Intent orderListItent = new Intent(this, MyOrderListActivity.class);
				orderListItent.putExtra("type", "all");
				startActivityForResult(orderListItent, 2);
				break;
		}
	}
	
	/**
	 * Used only by the type "3" layout, which shows these values without a request.
	 */
	private String payType = "";
	private String price = "";
	
	/**
	 * The three type checks are independent ifs, but a single order_type value matches at most
	 * one. An unknown or missing type sets no content view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		orderId = getIntent().getStringExtra(ORDER_ID_KEY);
		goodId = getIntent().getStringExtra(GOOD_ID_KEY);
		orderType = getIntent().getStringExtra(ORDER_TYPE_KEY);
		payType = getIntent().getStringExtra(PAY_TYPE_KEY);
		price = getIntent().getStringExtra(PRICE_KEY);
		if("3".equals(orderType)) {
			setContentView(R.layout.activity_pay_result_view);
			
			ViewUtils.inject(this);
			
			try {
				// Type 3 shows the extras as passed. The payment time is the device's current time
				// in yyyy-MM-dd HH:mm format, and the summary is filled inside this try.
				successTipIV.setVisibility(View.GONE);
				
				successTipTV.setText("");
				
				successTipTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				
				orderIdTV.setText(orderId);
				
				payTypeTV.setText(payType);
				payJineTV.setText(price+"");
				payTimeTV.setText(TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
			} catch(Exception e) {}
			
		}
		
		if("0".equals(orderType) || "2".equals(orderType)) {
			
			setContentView(R.layout.activity_pay_result_view);
			
			ViewUtils.inject(this);

			// The fragment lives in the inflated layout, so it is looked up after setContentView.
			// It must be set before loadOrderDetail, whose response may call f.showTimeOptions.
			f = (LTPayResultFragment) getSupportFragmentManager()
           .findFragmentById(R.id.pay_res_fra);
			
			loadOrderDetail(0);
		}
		
		if("1".equals(orderType)) {
			setContentView(R.layout.activity_pay_result_view_tg);
			
			ViewUtils.inject(this);

			f = (LTPayResultFragment) getSupportFragmentManager()
           .findFragmentById(R.id.pay_res_fra);
			
			// Grid images are cached in memory and on disk, and fade in over 500 ms.
			options = new DisplayImageOptions.Builder()
	        .cacheInMemory(true)
	        .cacheOnDisk(true)
	        .considerExifParams(true)
	        .displayer(new FadeInBitmapDisplayer(500))
	        .build();
			
			loadOrderDetail(1);
			
			if("0".equals(orderType) || "2".equals(orderType)) {
				allsoLoveTollLayout.setVisibility(View.GONE);
			} else if("1".equals(orderType)) {
				// Related goods are requested only when a good_id extra is present; otherwise the
				// section keeps its layout-defined visibility.
				if(!TextUtils.isEmpty(goodId)) {
					allsoLoveTollLayout.setVisibility(View.VISIBLE);
					loadLoveGoods(goodId);
				}
			}
		}
		
	}

}
