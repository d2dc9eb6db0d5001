/*
 * Lists the signed-in user's saved plate numbers, fetched from the server, and lets the user
 * delete one after confirming. onCreate calls initViews for the layout, list and back button, then
 * loadCartPlates, which posts the user name, appends each entry of the "platenos" array to
 * cartPlates and rebuilds the adapter. A row's delete button opens confirmRemove, which passes the
 * plate to removePlate; when the server answers with result "0", the entry is removed at its index
 * and the list is refreshed. cartPlates is the list shared by the adapter and both network
 * callbacks.
 */
package com.privomex.parking.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.UserUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.parking.entity.RemoveHistoryItemEntity;
import com.privomex.parking.utils.SgLog;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class MyCartActivity extends Activity{

	private ListView listView =null;
	private BaseAdapter cartAdapter =null;
	/**
	 * Plates in server order; the adapter reads rows by position, so a removal index must match
	 * the row that was tapped.
	 */
	private List<String> cartPlates = new ArrayList<String>();
	private DialogHelper cartHelper =  null;
	/**
	 * Has to run before setupAdapter, since it sets the content view and assigns listView.
	 */
	private void initViews() {
		SgLog.logPairWithTag("","MyCartActivity");
		cartHelper = new DialogHelper(this);
		setContentView(R.layout.parking_my_cart_layout);
		listView=(ListView)findViewById(R.id._my_cart_listview);
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The row index is fixed when the dialog opens; the plate is read from the list only when the
	 * user confirms.
	 */
	private void confirmRemove(final int index) {
		DialogHelper.showConfirmDialog(this, "","","",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String item = cartPlates.get(index);
						removePlate(item,index);
					}
				},"",null);
	}

	private void removePlate(String cartPlateNo,final int index){
		String plateNo=null;
		try {
			// The plate is URL-decoded before it is sent; if decoding throws, plateNo stays null.
			plateNo=URLDecoder.decode(cartPlateNo, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		RequestBody formBody = new FormEncodingBuilder()
				.add("userName",UserUtil.getUserName(getApplicationContext()))
				.add("plateNo",plateNo)
				.build();


		HttpUtil.doPostAsync(this, ApiUrls.KEYTOP_DELETE_PLATE_URL, formBody,
				new App.ResultCallback() {
					@Override
					public void onRequestFailed(Request request, IOException e) {
						Toast.makeText(MyCartActivity.this, "", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse2(String response) {
						SgLog.logPairWithTag("",response);
						RemoveHistoryItemEntity h = JSON.parseObject(response,RemoveHistoryItemEntity.class);
						SgLog.logPairWithTag("","result removeHistoryItem "+h.result);
						// Only result "0" removes the entry; any other result leaves the list
						// unchanged.
						if(h.result.equals("0")) {//0 成功
							cartPlates.remove(index);
							cartAdapter.notifyDataSetChanged();
						}
					}
				});

	}
	/**
	 * Each call creates a new adapter and sets it on the list, replacing the previous one.
	 */
	private void setupAdapter() {
		cartAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return cartPlates.size();
			}
			@Override
			public Object getItem(int position) {
				return null;
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(final int position, View destView, ViewGroup parent) {
				// Recycled row views are reused, and the click listeners are set again each time
				// so they refer to the current position.
				if (destView == null) {
					destView = LayoutInflater.from(MyCartActivity.this).inflate(R.layout.parking_my_car_item, null);
				}

				/**
				 * 点击删除按钮，弹出对话框
				 */
				destView.findViewById(R.id._remove_history).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmRemove(position);
					}
				});
				TextView plateText=(TextView)destView.findViewById(R.id._search_txt);
				SgLog.logPair("my cart",cartPlates.get(position)+plateText);
				plateText.setText(cartPlates.get(position));
				destView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				destView.findViewById(R.id._search_txt).setFocusable(true);

				return destView;
			}
		};
		listView.setVisibility(View.VISIBLE);
		listView.setAdapter(cartAdapter);
	}
	private void loadCartPlates(){
		Log.d("","AccountUtil.getUserName(getApplicationContext()) == "+UserUtil.getUserName(getApplicationContext()));
		RequestBody formBody = new FormEncodingBuilder()
				.add("userName",UserUtil.getUserName(getApplicationContext()))
				.build();
		HttpUtil.doPostAsync(this,
				ApiUrls.KEYTOP_PLATE_NOS_URL,
				formBody,
				new App.ResultCallback() {
					@Override
					public void onRequestFailed(Request request, IOException e) {
						Toast.makeText(MyCartActivity.this, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onResponse2(String response) {
						SgLog.logPair("","sggw response post "+response);
						// A response that contains "<" is not parsed as JSON; only a toast is
						// shown.
						if(response.contains("<"))
							Toast.makeText(MyCartActivity.this, "", Toast.LENGTH_SHORT).show();
						else
						{

							JSONObject jrlt = JSON.parseObject(response);
							JSONArray array = jrlt.getJSONArray("platenos");
							for (int i = 0; i < array.size(); i++) {
								SgLog.logPair("", " response PARKING_PAY_PAY_HISTORY:" + array.get(i).toString());
								// Entries are appended to the existing list rather than replacing
								// it.
								cartPlates.add(array.get(i).toString());
							}
							setupAdapter();
						}
					}

				});

		// Sets an adapter right away so the list shows its current contents while the request is
		// pending; the callback sets a new one when the data arrives.
		setupAdapter();

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		loadCartPlates();

	}
}
