/*
 * Backs a re-buy list whose rows are inflated from a layout and cache their child views in a
 * holder. The item list starts empty and the row count follows its size. getView only inflates or
 * recycles a row and returns it, without binding any per-position data. Check-state groups can be
 * stored and read back through the accessor pair.
 */
package com.privomex.cart;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.R;

import java.util.ArrayList;
import java.util.List;

public class ReBuyAdapter extends BaseAdapter {
    public static final double THRESHOLD_LOW = 39;
    public static final double THRESHOLD_HIGH = 85;
    private Context context;
    /**
     * Starts empty, and getCount follows its size.
     */
    private List<JSONObject> items = new ArrayList<JSONObject>();
    /**
     * Null until setCheckedGroups is called, and the getter returns the same list object.
     */
    private List<ArrayList<Boolean>> checkedGroups;
    private ArrayList<Boolean> checkedStates;

    class ReBuyViewHolder {
        /**
         * Typed as TextView but assigned a CheckBox below; the cast fits because CheckBox is a
         * TextView subclass.
         */
        TextView lockedCheck;
        ImageView iconImage;
        ImageView deleteImage;
        TextView nameText;
        TextView standardText;
        TextView specText;
        TextView extraText;
        TextView oldPriceText;
        Button rebuyButton;
    }

    public ReBuyAdapter(Context context) {
        super();
        this.context = context;
        init();
    }

    private void init() {

    }

    public List<ArrayList<Boolean>> getCheckedGroups() {
        return checkedGroups;
    }

    public void setCheckedGroups(List<ArrayList<Boolean>> checkedGroups) {
        this.checkedGroups = checkedGroups;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Logs every bind, so scrolling produces one entry per visible row.
        Log.d("gww", "position111111111 == " + position);
        ReBuyViewHolder holder = null;
        // A new row is inflated and tagged; a recycled row reuses the holder from its tag.
        if (null == convertView) {
            holder = new ReBuyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shoppingcart_re_buy_item,
                    null);
            holder.lockedCheck = (CheckBox) convertView.findViewById(R.id.islocked_tv);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.goods_icon_img);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.goods_delete_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.goods_name_tv);
            holder.standardText = (TextView) convertView.findViewById(R.id.default_standard_tv);
            holder.specText = (TextView) convertView.findViewById(R.id.goods_sdtands_tv);
            holder.extraText = (TextView) convertView.findViewById(R.id.textView3);
            holder.oldPriceText = (TextView) convertView.findViewById(R.id.old_price_tv);
            holder.rebuyButton = (Button) convertView.findViewById(R.id.rebuy_btn);

            convertView.setTag(holder);
        } else {
            holder = (ReBuyViewHolder) convertView.getTag();
        }

        // Returns the row with its cached views and no data bound for this position.
        return convertView;
    }
}
