/*
 * Supplies a fixed four-cell grid of country images, and tapping a cell opens
 * GoodsCategoryActivity with a from-where code of 256, a display title and a keyword. The image
 * array in setCountryImage and the two string arrays in the click handler are parallel and are all
 * indexed by cell position. All three must keep the same order and a length of four to match
 * getCount.
 */
package com.privomex.gangwanapp.globalshopping;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.goods.GoodsCategoryActivity;
import com.lidroid.xutils.BitmapUtils;

public class CountryGridAdapter extends BaseAdapter {
	private Context context;
	BitmapUtils bitmapUtils;

	public CountryGridAdapter(Context context) {
		this.context = context;
		bitmapUtils = new BitmapUtils(this.context);
	}

	/**
	 * index must be 0 to 3; any other value makes the array lookup throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private void setCountryImage(ImageView imgView, int index) {
		int[] resIds = new int[] { R.drawable.italiana, R.drawable.bulgaria,
				R.drawable.korea, R.drawable.more_country };
		imgView.setImageResource(resIds[index]);
	}

	@Override
	public int getCount() {
		// Fixed at four, the length of every position-indexed array in this class.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// only a freshly inflated view gets its image and click handler
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.global_shopping_grid_view_item, null);
			ImageView imgView = (ImageView) convertView.findViewById(R.id.img);
			setCountryImage(imgView, position);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							GoodsCategoryActivity.class);
					intent.putExtra(GoodsCategoryActivity.FROM_WHERE_KEY,
							256);

					String[] country_emu = new String[] { "意大利", "保加利亚",
							"韩国", "更多国家" };
					// Same order as country_emu, so position 3 sends the title at index 3 together
					// with the keyword "all".
					String[] goodsTypeIds = { "ydl", "bjly", "hg", "all" };

					// position is captured as final when the handler is built, so the tap always
					// uses the index the view was inflated for.
					intent.putExtra("title_emu", country_emu[position]);
					intent.putExtra(GoodsCategoryActivity.KEYWORD_KEY,
							goodsTypeIds[position]);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
}
