/*
 * Fills a grid of goods in one category. Each cell shows the item's image, its name and its store
 * price. It also shows a struck-through original price when the two prices differ, and a label
 * when inventory is the string "0". getView inflates a cell layout only when no recycled view is
 * passed in, keeps its child views in a ViewHolder on the view's tag, and then rebinds every field
 * from the list entry at that position. Images load through the shared ImageLoader, using one set
 * of options built in the constructor.
 */
package com.privomex.gangwanapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.entity.GoodsCategoryListEntity;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.util.ValidateUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GoodsCategoryAdapter extends BaseAdapter {

	private Context context;
	private List<GoodsCategoryListEntity> goods;
	private DisplayImageOptions imageOptions;

	public GoodsCategoryAdapter(Context context,
			List<GoodsCategoryListEntity> goods) {
		this.context = context;
		this.goods = goods;
		
		// One placeholder image covers loading, an empty URI and a failed load. Images are cached
		// in memory and on disk, and EXIF orientation is applied.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.good_empty_img)
				.showImageForEmptyUri(R.drawable.good_empty_img)
				.showImageOnFail(R.drawable.good_empty_img)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).build();	
	}

	@Override
	public int getCount() {
		// The list is held by reference, so it must be non-null before the grid asks for a count.
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Cells are recycled: a new one is inflated only when none is passed in, and its views are
		// looked up once and then reached through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.goods_category_gridview_item, null);
			holder.pic = (ImageView) convertView
					.findViewById(R.id.category_goods_pic);
			holder.islockedTv = (TextView) convertView
					.findViewById(R.id.islocked_tv);
			holder.name = (TextView) convertView
					.findViewById(R.id.goods_category_name_tv);
			holder.newPrice = (TextView) convertView
					.findViewById(R.id.goods_new_price_tv);
			holder.oldPrice = (TextView) convertView
					.findViewById(R.id.goods_old_price_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		GoodsCategoryListEntity  g=goods.get(position);
		
		ImageLoader.getInstance().displayImage(g.getGoods_image(), holder.pic, imageOptions);
		holder.name.setText(g.getGoods_name());
		holder.newPrice.setText(""+PriceFormatter.formatPrice(g.getStore_price()));
		 // Both branches set visibility because a recycled cell keeps the state of its last item.
		 // Prices are compared by their string form: with a store price of 79 and a goods price of
		 // 99, the cell shows 99 struck through, while equal strings hide the old price.
		 if(g.getStore_price().toString().equals(g.getGoods_price().toString())){
			 holder.oldPrice.setVisibility(View.GONE);
		 }else{
			 holder.oldPrice.setVisibility(View.VISIBLE);
			 holder.oldPrice.setText(""+PriceFormatter.formatPrice(g.getGoods_price()));
			 ValidateUtils.strikethrough(holder.oldPrice);
		 }
		 // Only the exact string "0" shows the label; null or any other text hides it.
		 if("0".equals(g.getGoods_inventory())){
			 holder.islockedTv.setVisibility(View.VISIBLE);
		 }else{
			holder.islockedTv.setVisibility(View.GONE);	 
		 }
		 
		return convertView;
	}

	class ViewHolder {
		ImageView pic;
		TextView name,newPrice,oldPrice,islockedTv;
	}

}
