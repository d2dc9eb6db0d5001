/*
 * Builds the seller home screen: a header image sized to the screen width and a grid of feature
 * tiles for the roles the current user holds. loadFunItems parses the stored role list and keeps
 * only the roles whose roleCode appears in roleCodes. It builds tiles in roleCodes order from the
 * parallel roleNames and roleIcons arrays. FunAdapter renders these tiles. A tile click passes the
 * tile's roleCode to handleFunSelected, which opens a parcel screen for two codes and shows a
 * toast for the others.
 */
package com.privomex.seller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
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
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.entity.SellRoleFun;
import com.privomex.gangwanapp.util.DisplayUtil;
import com.privomex.gangwanapp.util.UserUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SellerMainActivity extends Activity {
	@ViewInject(R.id.top_img)
	private ImageView topImage;
	@ViewInject(R.id.back_img)
	private ImageView backButton;
	@ViewInject(R.id._gridview2)
	private GridView gridView;
	
	private FunAdapter adapter;
	/**
	 * roleCodes, roleNames and roleIcons are parallel, and handleFunSelected also matches codes by
	 * index here. Reordering one array therefore means reordering all three and that method.
	 */
	private String[] roleCodes = new String[] {
			"ROLE_SELF_PICKUP_MANAGE",
			"ROLE_DINNER_GROUP_MANAGE",
			"ROLE_OFFLINE_PROMOTION_MANAGE",
			"ROLE_RECEIVE_PARSEL_MANAGE",
			"ROLE_MY_PARSEL_MANAGE",
			"ROLE_PARKING_INVOICE_MANAGE"
	};
	private String[] roleNames = new String[] {
			"自提订单",
			"餐饮团购",
			"线下活动",
			"领取包裹",
			"我的包裹",
			"停车发票"
	};
	private int[] roleIcons = new int[] {
			R.drawable.ziti,
			R.drawable.canyi,
			R.drawable.xianxia,
			R.drawable.getpack,
			R.drawable.mypackage,
			R.drawable.stopcar
	};

	/**
	 * Indexes the stored roles by roleCode, where a later duplicate replaces an earlier one, then
	 * walks roleCodes, so tiles follow roleCodes order whatever the stored order. Codes missing
	 * from roleCodes are ignored. Any exception is swallowed and the list built so far is
	 * returned, possibly empty.
	 */
	private List<FunItem> loadFunItems() {
		List<FunItem> items = new ArrayList<FunItem>();
		Map<String,SellRoleFun> funMap = new HashMap<String, SellRoleFun>();
		
		try {
			List<SellRoleFun> funs = JSON.parseArray(UserUtil.getRoleFunsJson(this),SellRoleFun.class);
			for (int i=0,size= funs.size();i<size;++i) {
				SellRoleFun fun = funs.get(i);
				funMap.put(fun.getRoleCode(), fun);
			}
			for (int j=0,length=roleCodes.length;j<length;++j) {
				String code = roleCodes[j];
				SellRoleFun fun = funMap.get(code);
				if (fun!=null) {
					FunItem item = new FunItem();
					item.roleCode = code;
					item.title = roleNames[j];
					item.iconRes = roleIcons[j];
					items.add(item);
				}
			}
		}catch(Exception e) {
			
		}
		return items;
	}
	/**
	 * Matches by position in roleCodes: index 3 opens GetPackageActivity, index 4 opens
	 * KurumuActivity, and the other listed codes only show a toast. An unmatched code does
	 * nothing.
	 */
	private void handleFunSelected(String code) {
		if (roleCodes[0].equals(code)) {
			Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
		}else if(roleCodes[1].equals(code)) {
			Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
		}else if(roleCodes[2].equals(code)) {
			Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
		}else if(roleCodes[3].equals(code)) {
			startActivity(new Intent(this,GetPackageActivity.class));
		}else if(roleCodes[4].equals(code)) {
			startActivity(new Intent(this,KurumuActivity.class));
		}else if(roleCodes[5].equals(code)) {
			Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seller_main);
		ViewUtils.inject(this);

		// inJustDecodeBounds reads only the drawable's pixel size, without keeping a bitmap.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource (this.getResources(),R.drawable.sell_top,options);
		int rawWidth = options.outWidth;
		int rawHeight = options.outHeight;
		// Scales the height to keep the image's aspect ratio at full screen width, truncating by
		// integer division. For example, a 750x300 image on a 1080-pixel-wide screen gets
		// 1080*300/750 = 432.
		int height = DisplayUtil.getScreenWidth(this)*rawHeight/rawWidth;
		RelativeLayout.LayoutParams pagerLayoutParams = (RelativeLayout.LayoutParams)topImage.getLayoutParams();
		pagerLayoutParams.height = height;
		pagerLayoutParams.width = DisplayUtil.getScreenWidth(this);
		topImage.setLayoutParams(pagerLayoutParams);
		
		adapter = new FunAdapter(this.loadFunItems());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes the same list the adapter uses for getCount and getView, so it
				// always names the tapped tile.
				handleFunSelected(adapter.getFuns().get(position).roleCode);
				
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	class FunAdapter extends BaseAdapter {
		private List<FunItem> funs = null;
		int iconHeight = 0;
		private LinearLayout.LayoutParams itemLayoutParams;
		/**
		 * Reads the bounds of every icon, including roles not shown, and fixes the icon height of
		 * every tile to the tallest one so rows line up. The width stays wrap_content.
		 */
		public FunAdapter(List<FunItem> funs) {
			this.funs = funs;
			itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			iconHeight = 0;
			for (int i = 0; i < roleIcons.length; ++i) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeResource(getResources(), roleIcons[i], options);
				if (iconHeight < options.outHeight) {
					iconHeight = options.outHeight;
				}
			}
			itemLayoutParams.height = iconHeight;
		}

		public List<FunItem> getFuns() {
			return funs;
		}

		public void setFuns(List<FunItem> funs) {
			this.funs = funs;
		}

		@Override
		public int getCount() {
			return this.funs.size();
		}

		@Override
		public Object getItem(int position) {
			return funs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FunViewHolder viewHolder = null;
			FunItem item = funs.get(position);
			// A recycled row reuses the holder stored in its tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				viewHolder = new FunViewHolder();
				convertView = LayoutInflater.from(SellerMainActivity.this).inflate(R.layout.item_saller_fun_gridview,null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.fun_img);
				viewHolder.title = (TextView) convertView.findViewById(R.id.goods_name_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (FunViewHolder) convertView.getTag();
			}
			// One LayoutParams instance is shared by all icons. It is applied only when some icon
			// reported a positive height.
			if (iconHeight>0) {
				viewHolder.icon.setLayoutParams(itemLayoutParams);
			}
			viewHolder.icon.setImageResource(item.iconRes);
			viewHolder.title.setText(item.title);
			return convertView;
		}

		class FunViewHolder {
			ImageView icon;
			TextView title;
		}

	}
	/**
	 * Tile record: roleCode drives handleFunSelected, while title and iconRes are shown by
	 * getView.
	 */
	class FunItem {
		public String roleCode;
		public String title;
		public int iconRes;
	}

}
