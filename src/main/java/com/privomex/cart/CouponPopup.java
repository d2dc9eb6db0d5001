/*
 * Shows a bottom popup with a list of coupons. Each coupon row's button passes that coupon to the
 * registered listener, and the confirm button closes the popup. Every dismissal, whether from the
 * confirm button, an outside touch or dismissPopup, hides the view given as preView through
 * onDismiss. The popup is built once in the constructor, and showAtAnchor can then be called to
 * display it.
 */
package com.privomex.cart;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.entity.YouHQListEntity;

import java.util.List;

public class CouponPopup implements View.OnClickListener, PopupWindow.OnDismissListener {
    private Context mContext;
    private PopupWindow popupWindow;
    /**
     * Set to GONE on every dismissal of the popup.
     */
    private View parentView;
    private OnCouponClickListener listener;

    /** YHQ **/
    private ListView yhq_listview;
    private Button input_bt;// 确定的按钮

    public CouponPopup(Context context, List<YouHQListEntity> coupons, View preView) {
        this.mContext = context;
        this.parentView = preView;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.yhq_popwindow_layout, null);
        yhq_listview = (ListView) view.findViewById(R.id.guige_list);
        input_bt = (Button) view.findViewById(R.id.input_btn);
        yhq_listview.setAdapter(new CouponAdapter(coupons));

        input_bt.setOnClickListener(this);

        // The popup spans the full width, and its height wraps the list and button.
        popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        // A non-null background is what lets outside touches and the back key dismiss a
        // PopupWindow on older platform versions.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        popupWindow.setOnDismissListener(this);
    }

    public void dismissPopup() {
        popupWindow.dismiss();
    }

    /**
     * Focusable and outside-touchable are set after the popup is shown, so update() is needed for
     * them to take effect.
     */
    public void showAtAnchor(View view) {
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.input_btn:
            dismissPopup();
            break;
        }
    }

    /**
     * Adapter over the coupon list passed to the popup, held by reference.
     */
    class CouponAdapter extends BaseAdapter {
        List<YouHQListEntity> coupons;

        public CouponAdapter(List<YouHQListEntity> coupons) {
            super();
            this.coupons = coupons;
        }

        public YouHQListEntity getCoupon(int postion) {
            return coupons.get(postion);
        }

        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return getCoupon(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final YouHQListEntity item = coupons.get(position);
            CouponViewHolder holder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.yhq_pupwin_listview_item, null);
                holder = new CouponViewHolder();
                holder.priceText = (TextView) convertView.findViewById(R.id.price_tv);
                holder.conditionText = (TextView) convertView.findViewById(R.id.conditionprice_tv);
                holder.dateText = (TextView) convertView.findViewById(R.id.date_tv);
                holder.useButton = (Button) convertView.findViewById(R.id.get_btn);
                convertView.setTag(holder);
            }else {
                holder = (CouponViewHolder) convertView.getTag();
            }
            
            // A fresh listener on each bind ties a recycled button to this row's coupon. It reads
            // the listener field at click time, so calling setListener after showing still takes
            // effect.
            holder.useButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onCouponSelected(item);
                    }
                }
            });
            // The texts are plain concatenations of the entity's values, with no formatting
            // applied.
            holder.priceText.setText(item.getPrice()+"元");
            holder.conditionText.setText("订单满"+item.getConditionPrice()+"元使用(不含邮费)");
            holder.dateText.setText("使用期限"+item.getStartDate()+"-"+item.getEndDate());
            
            return convertView;
        }
        private class CouponViewHolder{
            TextView priceText;
            TextView conditionText;
            TextView dateText;
            Button useButton;
        }
    }
    
    /**
     * While no listener is set, coupon button clicks do nothing.
     */
    public void setListener(OnCouponClickListener listener) {
        this.listener = listener;
    }

    public interface OnCouponClickListener{
        void onCouponSelected(YouHQListEntity coupon);
    }

    @Override
    public void onDismiss() {
        parentView.setVisibility(View.GONE);
    }
}
