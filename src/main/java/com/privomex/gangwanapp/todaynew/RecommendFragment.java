/*
 * Shows one page of recommended goods in a grid. newInstance stores the page index as the
 * "position" argument, and onCreate reads it back, reaches TodayNewFragment through MainActivity's
 * pager adapter and takes its recommend groups. onCreateView wraps the group at that index in a
 * RecommendAdapter, and a tap opens GoodsDetailActivity with that item's id. If any lookup in
 * onCreate fails, groups stays null and the grid is left without an adapter or click handling.
 */
package com.privomex.gangwanapp.todaynew;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.entity.RecommendEntity;
import com.privomex.gangwanapp.entity.RecommendEntityList;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.view.AutoSplitTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 为你推荐 fragment
 */
public final class RecommendFragment extends Fragment {

	/**
	 * Static and separate from ByTimeFragment's: the last nonzero measured height of a first grid
	 * item.
	 */
	public static int gridItemHeight;
	private int position;

	private TodayNewFragment todayNewFragment;
	

	private RecommendAdapter adapter;
	private GridView gridView;

	/**
	 * The parent's full group list; this page uses only the entry at position.
	 */
	private List<RecommendEntityList> groups = null;
	
	/**
	 * The "position" argument survives fragment re-creation, unlike a field set directly.
	 */
	public static RecommendFragment newInstance(int position) {
		RecommendFragment f = new RecommendFragment();
		Bundle b = new Bundle();
		b.putInt("position", position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments() != null ? getArguments().getInt("position") : 0;
		if((MainActivity)getActivity() == null){
			Log.e("bay","(RecommendFragment (MainActivity)getActivity()) == null");
			return;
		}
		  
		if(((MainActivity)getActivity()).getPagerAdapter() ==null){
			Log.e("bay","(RecommendFragment (MainActivity)getActivity()).getmMainVpAdapter() == null");
			return;
		}
		
		todayNewFragment = ((MainActivity)getActivity()).getPagerAdapter().getTodayNewFragment();
		
		if(todayNewFragment == null){
			Log.e("bay","(RecommendFragment (MainActivity)getActivity()).getmMainVpAdapter().getTodayNewFragment() == null");
			return;
		}
		groups = todayNewFragment.getRecommendGroups();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_new_re_fragment, container, false);
		gridView = (GridView) view.findViewById(R.id.recgridview);
		if (groups != null) {
			// The adapter field outlives the view, so when the view is rebuilt, the existing
			// adapter is pointed at the group again and reattached.
			if(adapter == null){
				adapter =  new RecommendAdapter(groups.get(position));
				gridView.setAdapter(adapter);
			}else{
				adapter.setGroup(groups.get(position));
				gridView.setAdapter(adapter);
			}
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,final View view, int itemIndex, long rowId) {

					// This local name shadows the field, so the group index comes from
					// RecommendFragment.this.position and the item index from itemIndex.
					int position = itemIndex ;

					String id = groups.get(RecommendFragment.this.position).getmRecommendEntitys().get(position).getId();

					Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
					intent.putExtra("goodid", id);
					startActivity(intent);
				}
			});
			
			
		}
		return view;
	}

	class RecommendAdapter extends BaseAdapter {
		private RecommendEntityList group = null;
		public RecommendAdapter(RecommendEntityList group){
			this.group= group;
		}
		

		public RecommendEntity getEntity(int position) {
			return group.getmRecommendEntitys().get(position);
		}

		public RecommendEntityList getGroup() {
			return group;
		}

		public void setGroup(RecommendEntityList group) {
			this.group = group;
		}

		@Override
		public int getCount() {
			// getEntity and getView index getmRecommendEntitys() with positions below this count.
			return group.size();
		}

		@Override
		public Object getItem(int position) {

			return getEntity(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids come from the entity's hashCode rather than its position.
			return group.getmRecommendEntitys().get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final RecommendEntity info = group.getmRecommendEntitys().get(position);

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_recommend_gridview, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon_img);
				holder.nameView = (AutoSplitTextView) convertView.findViewById(R.id.gname);
				holder.salePriceView = (TextView) convertView.findViewById(R.id.goods_re_price_tv);
				holder.originalPriceView = (TextView) convertView.findViewById(R.id.re_old_price_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Loaded with ImageLoader's default options, unlike the by-time grid.
			ImageLoader.getInstance().displayImage(info.getmGoodsImg(), holder.icon);
			holder.nameView.setText(info.getmGoodsName());
			holder.salePriceView.setText("￥" + PriceFormatter.format(info.getmSalePrice()));
			holder.originalPriceView.setText("￥" + PriceFormatter.format(info.getmGoodsPrice()));
			holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			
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
			TextView extraView;
		}
	}

}
