/*
 * Builds a grid of goods for one floor. onCreateView parses the floor JSON into GoodsItem records,
 * and an inline adapter binds each record's name, image and formatted price. Tapping a bound cell
 * opens GoodsDetailActivity with that goods id. goodsItems is cached on the instance, so a view
 * re-created while the fragment lives reuses the parsed list instead of parsing again.
 */
package com.privomex.gangwanapp.globalshopping;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.todaynew.GoodsDetailActivity;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.view.GridViewForScrollView;
import com.privomex.gangwanapp.view.MengXListView;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the goods of one floor, picked by floorSequence from the shared floor response. Its state
 * comes through the constructor, not fragment arguments; a fragment that the system re-creates
 * takes it back from its saved state.
 */
@SuppressLint("ValidFragment")
public class FloorGoodsFragment extends Fragment implements MengXListView.XListViewListener {
	GridViewForScrollView goodsGrid = null;
	Context context;
	/**
	 * Stays -1 until the constructor or saved state sets it; it is matched against each floor's
	 * "sequence" value.
	 */
	int floorSequence = -1;
	String jsonData;
	List<GoodsItem> goodsItems = null;
	BitmapUtils bitmapUtils;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On re-creation the no-argument constructor leaves context and bitmapUtils null, so both
		// are rebuilt here from the host activity.
		if (savedInstanceState != null) {
			context = getActivity();
			jsonData = savedInstanceState.getString("jsonData");
			floorSequence = savedInstanceState.getInt("floorSequence");
			bitmapUtils = new BitmapUtils(context);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("jsonData", jsonData);
		outState.putInt("floorSequence", floorSequence);
	}

	/**
	 * The framework calls this when it re-creates the fragment; fields are then filled in onCreate
	 * from the saved bundle.
	 */
	public FloorGoodsFragment() {

	}

	public FloorGoodsFragment(Context _context, String _jsondata,
			int _floorSequence) {
		context = _context;
		jsonData = _jsondata;
		floorSequence = _floorSequence;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.global_shopping_fragment_layout,
				container, false);
		goodsGrid = (GridViewForScrollView) view
				.findViewById(R.id.GridViewForScrollView);
		// Parsing happens only on the first view creation for this instance.
		if (null == goodsItems) {
			goodsItems = new ArrayList<FloorGoodsFragment.GoodsItem>();
			// parse json
			com.alibaba.fastjson.JSONObject jsonObject = JSON
					.parseObject(jsonData);
			// The "data" field is read as text and parsed a second time to reach the floor list.
			com.alibaba.fastjson.JSONObject jsonObject2 = JSON
					.parseObject(jsonObject.getString("data"));
			com.alibaba.fastjson.JSONArray jsonArray = jsonObject2
					.getJSONArray("goodsFloorAdvsList");
			// Without a floor list goodsItems stays empty, and all four cells show the bare
			// layout.
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.size(); i++) {
					int sequence = jsonArray.getJSONObject(i).getIntValue(
							"sequence");
					// Every floor entry whose sequence matches is appended, so two entries with
					// the same sequence would both add their goods.
					if (sequence == floorSequence) {
						com.alibaba.fastjson.JSONArray cx_goodsArray = jsonArray
								.getJSONObject(i).getJSONArray("cx_goodsList");
						for (int j = 0; j < cx_goodsArray.size(); j++) {
							GoodsItem item = new GoodsItem();
							item.goodsName = cx_goodsArray.getJSONObject(j)
									.getString("goods_name");
							item.imagePath = cx_goodsArray.getJSONObject(j)
									.getString("gm_img");
							item.price = cx_goodsArray.getJSONObject(j)
									.getString("goods_price");
							item.goodsId = cx_goodsArray.getJSONObject(j)
									.getString("id");
							goodsItems.add(item);
						}
					}
				}
			}
		}
		BaseAdapter baseAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				// Always four cells. With two parsed items, positions 2 and 3 are inflated but
				// left unbound; items past the fourth are never shown.
				return 4;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@SuppressWarnings("deprecation")
			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				if (null == convertView) {
					LayoutInflater inflater = LayoutInflater.from(context);
					convertView = inflater.inflate(
							R.layout.global_shopping_more_item, null);
				}
				// Guards the cells that have no parsed item, so get(position) is only called in
				// range.
				if (position < goodsItems.size()) {
					ImageView gridviewImg = (ImageView) convertView
							.findViewById(R.id.gridview_img);
					bitmapUtils.display(gridviewImg,
							goodsItems.get(position).imagePath);
					TextView goodsNameText = (TextView) convertView
							.findViewById(R.id.gridview_name_txt);
					goodsNameText
							.setText(goodsItems.get(position).goodsName);
					TextView priceText = (TextView) convertView
							.findViewById(R.id.gridview_price);
					// The price stays as text until this point, and only here is it formatted and
					// prefixed with the currency sign.
					priceText.setText("￥ "
							+ PriceFormatter.formatPrice(goodsItems.get(position).price));

					convertView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The id is read at tap time from the list, using the position
							// captured when the listener was set.
							String goodsId = goodsItems.get(position).goodsId;
							Intent intent = new Intent(context,
									GoodsDetailActivity.class);
							intent.putExtra("goodid", goodsId);
							startActivity(intent);
						}
					});

				}
				return convertView;
			}
		};

		goodsGrid.setAdapter(baseAdapter);
		return view;
	}

	/**
	 * Holds the strings copied from one entry of cx_goodsList.
	 */
	class GoodsItem {
		String goodsName;
		String imagePath;
		String price;
		String goodsId;
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}
}
