/*
 * Renders delivery addresses as list rows showing name, phone, full address and a default-address
 * checkbox, and attaches the edit, delete and default listeners supplied by the host. Those three
 * controls carry their row position as a view tag, so the host's listeners read getTag() to learn
 * which address was clicked. A listener is attached to a row only when getView runs after it has
 * been set. When DeliveryAddressActivity.currentMode is 1, tapping a row returns that address
 * through setResult and finishes the activity, so the context must then be that activity.
 */
package com.privomex.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.entity.UserAddressEntity;

import java.util.List;

public class DeliveryAddressAdapter extends BaseAdapter {
    private Context context;
    private List<UserAddressEntity> addresses;
    // 编辑
    private View.OnClickListener editListener;
    // 删除
    private View.OnClickListener deleteListener;
    // 默认
    private View.OnClickListener defaultListener;
    // 更多
    private View.OnClickListener moreListener;
    /**
     * One holder field shared by every getView call; each call overwrites it with the holder of
     * the row being bound, so its value only holds within a single call.
     */
    private DeliveryAddressHolder holder = null;

    public DeliveryAddressAdapter(Context context, List<UserAddressEntity> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    public View.OnClickListener getEditListener() {
        return editListener;
    }

    public void setEditListener(View.OnClickListener editListener) {
        this.editListener = editListener;
    }

    public View.OnClickListener getMoreListener() {
        return moreListener;
    }

    public void setMoreListener(View.OnClickListener moreListener) {
        this.moreListener = moreListener;
    }

    public View.OnClickListener getDeleteListener() {
        return deleteListener;
    }

    public void setDeleteListener(View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public View.OnClickListener getDefaultListener() {
        return defaultListener;
    }

    public void setDefaultListener(View.OnClickListener defaultListener) {
        this.defaultListener = defaultListener;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its child views cached in a holder stored as the tag; a
        // recycled row gets its holder back from that tag.
        if (convertView == null) {
            holder = new DeliveryAddressHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.ship_address_listview_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.address_username_tv);
            holder.phoneText = (TextView) convertView.findViewById(R.id.address_phone_number_tv);
            holder.addressText = (TextView) convertView.findViewById(R.id.address_detail_tv);
            holder.editText = (TextView) convertView.findViewById(R.id.edit_address_tv);
            holder.deleteText = (TextView) convertView.findViewById(R.id.delete_address_tv);
            holder.defaultBox = (CheckBox) convertView.findViewById(R.id.default_address_tv);
            holder.totalLayout = (LinearLayout) convertView.findViewById(R.id.total_ll);
            convertView.setTag(holder);
        } else {
            holder = (DeliveryAddressHolder) convertView.getTag();
        }
        final UserAddressEntity uaEntity = addresses.get(position);
        holder.nameText.setText(uaEntity.getTrueName());
        holder.phoneText.setText(uaEntity.getMobile());
        // Area and area detail are joined with no separator, e.g. area "City" and detail "Road 1"
        // show as "CityRoad 1".
        holder.addressText.setText(uaEntity.getArea() + uaEntity.getArea_info());
        // Default_type "1" marks the default address: its box is checked and disabled so it cannot
        // be unchecked, while every other row gets an enabled, unchecked box. Both branches set
        // all five properties because the row may be recycled from the other state.
        if (TextUtils.equals(uaEntity.getDefault_type(), "1")) {
            holder.defaultBox.setChecked(true);
            holder.defaultBox.setVisibility(View.VISIBLE);
            holder.defaultBox.setEnabled(false);
            holder.defaultBox.setTextColor(context.getResources().getColor(R.color.account_money_num_color));
            holder.defaultBox.setText("默认地址");
        } else {
            holder.defaultBox.setChecked(false);
            holder.defaultBox.setVisibility(View.VISIBLE);
            holder.defaultBox.setEnabled(true);
            holder.defaultBox.setTextColor(0xff222222);
            holder.defaultBox.setText("设为默认");
        }

        TextView editText = (TextView) convertView.findViewById(R.id.edit_address_tv);
        // The position tag lets the shared editListener find its row; since the listener is
        // attached only when non-null, a recycled view otherwise keeps whatever listener it
        // already had.
        editText.setTag(position);
        if (editListener != null){
            editText.setOnClickListener(editListener);
        }

        TextView deleteText = (TextView) convertView.findViewById(R.id.delete_address_tv);
        deleteText.setTag(position);
        if (deleteListener != null){
            deleteText.setOnClickListener(deleteListener);
        }

        // 选择模式下点击条目，选定地址返回
        LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.total_ll);
        if (linearLayout != null) {
            Log.d("DevLog", "position11111 == " + position);
            // Mode 1 is the selection mode; in any other mode the listener is cleared so a
            // recycled row does not keep the selection behaviour.
            if (DeliveryAddressActivity.currentMode == 1) {
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The address is read from the activity's own list at click time, not from
                        // this adapter's list, using the position captured when the row was bound.
                        List<UserAddressEntity> data = ((DeliveryAddressActivity) context).getAddresses();
                        Intent intent = new Intent();
                        intent.putExtra("areaKey", data.get(position).getArea());
                        intent.putExtra("areadinfoKey", data.get(position).getArea_info());
                        intent.putExtra("mobileKey", data.get(position).getMobile());
                        intent.putExtra("nameKey", data.get(position).getTrueName());
                        intent.putExtra("areaidKey", data.get(position).getArea_id());
                        intent.putExtra("addridKey", data.get(position).getAddressID());
                        // 设置返回的具体结果
                        ((DeliveryAddressActivity) context).setResult(Activity.RESULT_OK, intent);
                        ((DeliveryAddressActivity) context).finish();
                    }
                });
            } else {
                linearLayout.setOnClickListener(null);
            }
        }

        CheckBox cb = (CheckBox) convertView.findViewById(R.id.default_address_tv);
        // Same tag pattern as edit and delete: defaultListener reads the position from the
        // checkbox tag, and the disabled box on the default row delivers no clicks.
        cb.setTag(position);
        if (defaultListener != null){
            cb.setOnClickListener(defaultListener);
        }

        return convertView;
    }

    /**
     * Caches the row's child views; editText, deleteText and totalLayout are filled in, but
     * getView looks those three up again with findViewById.
     */
    class DeliveryAddressHolder {
        TextView nameText;
        TextView phoneText;
        TextView addressText;
        TextView editText;
        TextView deleteText;
        CheckBox defaultBox;
        LinearLayout totalLayout;
    }
}
