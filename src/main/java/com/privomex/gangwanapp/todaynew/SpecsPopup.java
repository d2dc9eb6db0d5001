/*
 * Drop-down popup listing a product's specification groups. The constructor inflates the layout,
 * puts the specs into a ListView through SpecsAdapter, wires both buttons to onClick and prepares
 * the PopupWindow. showAt then displays it below a given view. Whenever the popup closes,
 * onDismiss hides the separate anchorView passed to the constructor.
 */
package com.privomex.gangwanapp.todaynew;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.entity.GoodsSpecsEntity;

import java.util.List;

public class SpecsPopup  implements View.OnClickListener,PopupWindow.OnDismissListener {

	private Context context;
	private ListView specList;
	private CheckBox specCheckBox;
	private CheckBox specCheckBoxAlt;
	/**
	 * 规格弹出层
	 */
	private PopupWindow popupWindow;

	/**
	 * 选定按钮
	 */
	private Button finishButton;

	/**
	 * 重置按钮
	 */
	private Button resetButton;

	
	private SpecSelectListener listener;
	/**
	 * Hidden on every dismissal; it need not be the view passed to showAt.
	 */
	private View anchorView;
	public SpecsPopup(Context context,List<GoodsSpecsEntity> specs,View anchorView) {
		this.context = context;
		this.anchorView = anchorView;
		// 规格view
		View popupView = LayoutInflater.from(context).inflate(R.layout.tg_guige_popwindow_layout, null);
		specList = (ListView) popupView.findViewById(R.id.guige_list);
		specList.setAdapter(new SpecsAdapter(specs));
		finishButton = (Button) popupView.findViewById(R.id.finish_btn);
		resetButton = (Button) popupView.findViewById(R.id.reset_btn);

		resetButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		
		
		// Full width, with the height fitted to the content.
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
		// A transparent background; PopupWindow relies on a background drawable to close on
		// outside touches.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(this);
	}

	/**
	 * Closing this way also runs onDismiss, which hides anchorView.
	 */
	public void dismiss(){
		popupWindow.dismiss();
	}
	/**
	 * 显示popup窗口
	 * 
	 */
	public void showAt(View anchor) {
		popupWindow.showAsDropDown(anchor);

		// These flags are set after showAsDropDown, so they take effect only through the update()
		// call below.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 刷新状态
		popupWindow.update();
	}

	public void setListener(SpecSelectListener listener) {
		this.listener = listener;
	}

	public void setFinishText(String text) {
		finishButton.setText(text);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			
		}
	}
	
	
	/**
	 * Receives a chosen specification as a name and a code.
	 */
	public static interface SpecSelectListener {
		void onSpecSelected(String name, String code);
	}

	
	class SpecsAdapter extends BaseAdapter{

		List<GoodsSpecsEntity> specs;
		
		/**
		 * getCount expects a non-null list.
		 */
		public SpecsAdapter(List<GoodsSpecsEntity> specs) {
			this.specs = specs;
		}
		
		public GoodsSpecsEntity getSpec(int position){
			return specs.get(position);
		}
		
		@Override
		public int getCount() {
			return specs.size();
		}

		@Override
		public Object getItem(int position) {
			return getSpec(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows reuse convertView through ViewHolder, which keeps each row's title view and grid
		 * view.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GoodsSpecsEntity spec = specs.get(position);
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.gdetail_guige_listview_item, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
				holder.gridView = (GridView) convertView.findViewById(R.id.noScrollgridview);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}
		
		private class ViewHolder{
			TextView titleView;
			GridView gridView;
		}
	}


	/**
	 * Runs for any dismissal, whether through dismiss(), an outside touch or the back key.
	 */
	@Override
	public void onDismiss() {
		anchorView.setVisibility(View.GONE);
	}
}
