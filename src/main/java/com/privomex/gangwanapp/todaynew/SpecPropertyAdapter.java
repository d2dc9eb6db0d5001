/*
 * Feeds the property-value grid of one spec on the goods detail screen, and the context must be a
 * GoodsDetailActivity. Each button's enabled and selected look comes from the goods inventory, the
 * property's own count, and two lists held by the activity: outOfStockIds and
 * getSpecsAdapter().selectedProIds. Clicks add or remove the property id in selectedProIds and
 * then call activity.recomputeOutOfStock(). Another branch records the choice in selectedValues.
 * When every spec has a value there, it fetches price and stock for the full combination and
 * writes them to priceCallback, the price and info views and the cart and buy buttons. Ids are
 * compared as parsed ints, so property ids must be numeric strings.
 */
package com.privomex.gangwanapp.todaynew;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.entity.GoodsSpecsPropertiesEntity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 规格属性适配器。
 */
public class SpecPropertyAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context = null;
    private List<GoodsSpecsPropertiesEntity> entities;

    // 当前选中的位置。
    private int selectedPosition = -1;

    private boolean initialized = false;

    // 各个规格当前选择的属性id，key为规格的序号。
    private Map<Integer, String> selectedValues;

    /**
     * Key of this spec in selectedValues; the map is shared across specs, and each spec adapter
     * writes under its own key.
     */
    private int valueIndex;
    private String goodsId;

    // 规格回调接口。用于回调价格/库存到详细页。
    private GoodsDetailActivity.SpecsAdapter priceCallback;

    // 价格 = "￥" + price
    private TextView priceView;

    private TextView infoView;

    private Button cartButton;

    private Button buyButton;

    /**
     * Set by casting the constructor's context, so passing any other Context throws
     * ClassCastException.
     */
    GoodsDetailActivity activity = null;


    public SpecPropertyAdapter(Context context, List<GoodsSpecsPropertiesEntity> entities, Map<Integer, String>
            selectedValues, String goodsId,
                               int valueIndex, GoodsDetailActivity.SpecsAdapter priceCallback,
                               TextView priceView, TextView infoView, Button cartButton, Button buyButton) {
        activity = (GoodsDetailActivity) context;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.valueIndex = valueIndex;
        this.selectedValues = selectedValues;
        this.entities = entities;
        this.goodsId = goodsId;
        this.priceCallback = priceCallback;
        this.priceView = priceView;
        this.infoView = infoView;
        this.cartButton = cartButton;
        this.buyButton = buyButton;
    }

    private void logSelectedValues() {
        Iterator it = this.selectedValues.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry temp = (Map.Entry) it.next();
            Log.d("gww", "temp == " + (temp.getKey()) + "  " + (String) (temp.getValue()));
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public GoodsSpecsPropertiesEntity getEntity(int position) {
        return entities.get(position);
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return this.entities.size();
    }

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GoodsSpecsPropertiesEntity entity = this.entities.get(position);
        final SpecViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_guige_gridview, null);
            holder = new SpecViewHolder();
            holder.button = (Button) convertView.findViewById(R.id.btn_selected);

            holder.icon = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (SpecViewHolder) convertView.getTag();
        }

        // When the whole goods inventory is the string "0", every cell only shows its text,
        // disabled and unselected, and this branch attaches no click listener.
        if (activity.goodsDetail.getGoods_inventory().equals("0")) {
            holder.button.setText(entity.getPro_value());
            holder.button.setEnabled(false);
            holder.button.setSelected(false);
            holder.icon.setVisibility(View.INVISIBLE);
        } else {
            // 设置第一次进入详细界面时各个可选项的可使用和选中状态。
            if (entity.getCount() <= 0) {
                // A property with a count of zero or less is shown disabled and unselected.
                holder.icon.setVisibility(View.INVISIBLE);
                holder.button.setEnabled(false);
                holder.button.setSelected(false);
            } else {
                holder.button.setEnabled(true);
                if (position == this.selectedPosition) {
                    holder.icon.setVisibility(View.VISIBLE);
                    holder.button.setSelected(true);
                } else {
                    holder.icon.setVisibility(View.INVISIBLE);
                    holder.button.setSelected(false);
                }

                // Stored on the holder so the click handler can compare this row's id with the
                // activity lists.
                holder.proId = entity.getPro_id();
                // An id found in outOfStockIds disables the button and resets selectedPosition to
                // -1.
                for (int i = 0; i < activity.outOfStockIds.size(); i++) {
                    if (Integer.parseInt(holder.proId) == (activity.outOfStockIds.get(i))) {
                        holder.button.setEnabled(false);
                        holder.button.setSelected(false);
                        this.selectedPosition = -1;
                    }
                }

                // This check runs after the out-of-stock check, so an id still listed in
                // selectedProIds shows as selected even on a disabled button.
                for (int i = 0; i < activity.getSpecsAdapter().selectedProIds.size(); i++) {
                    if (Integer.parseInt(holder.proId) == (activity.getSpecsAdapter().selectedProIds.get(i))) {
                        holder.icon.setVisibility(View.VISIBLE);
                        holder.button.setSelected(true);
                    }
                }

            }

            // 设置显示的文字。
            holder.button.setText(entity.getPro_value());
            final Button button = holder.button;

            final SpecViewHolder capturedHolder = holder;
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Handles a click on a value that is already in selectedProIds. The value is
                    // removed only while priceCallback reports that not all specs are selected;
                    // either way the handler returns. For example, [12, 30] with a click on 30
                    // leaves [12].
                    for (int i = 0; i < activity.getSpecsAdapter().selectedProIds.size(); i++) {
                        if (Integer.parseInt(capturedHolder.proId) == (activity.getSpecsAdapter().selectedProIds.get(i))) {
                            for (int j = 0; j < activity.getSpecsAdapter().selectedProIds.size(); j++) {
                                if (Integer.parseInt(entity.getPro_id()) == (activity.getSpecsAdapter().selectedProIds.get(j))) {
                                    if (!priceCallback.isAllSpecsSelected()) {
                                        activity.getSpecsAdapter().selectedProIds.remove(j);
                                        button.setSelected(false);
                                        selectedPosition = -1;
                                        notifyDataSetChanged();

                                        activity.recomputeOutOfStock();
                                    }
                                    return;
                                }
                            }
                            return;
                        }
                    }

                    // This branch replaces any earlier entry for the clicked id, appends the id,
                    // sets selectedPosition to the clicked row, and returns.
                    if (selectedPosition != 9999) {
                        // findSpecIndex receives the clicked id, and its result is used directly
                        // as an index into selectedProIds.
                        int index = activity.findSpecIndex(Integer.parseInt(entity.getPro_id()));
                        if (index != -1) {
                            activity.getSpecsAdapter().selectedProIds.remove(index);
                            button.setSelected(false);
                            selectedPosition = -1;
                        }

                        Log.d("sggw click on ", " sku id " + entity.getPro_id());

                        // The id is appended only after any earlier entry has been removed. This
                        // keeps one copy of it in the list when the redraw and recomputeOutOfStock
                        // read it.
                        activity.getSpecsAdapter().selectedProIds.add(Integer.parseInt(entity.getPro_id()));
                        button.setSelected(true);
                        selectedPosition = position;
                        notifyDataSetChanged();
                        activity.recomputeOutOfStock();
                        return;
                    }

                    // Reached only with selectedPosition 0. A selected clicked id is removed;
                    // otherwise the click changes nothing.
                    if (selectedPosition == 0) {
                        for (int i = 0; i < activity.getSpecsAdapter().selectedProIds.size(); i++) {
                            if (Integer.parseInt(capturedHolder.proId) == (activity.getSpecsAdapter().selectedProIds.get(i))) {
                                for (int j = 0; j < activity.getSpecsAdapter().selectedProIds.size(); j++) {
                                    if (Integer.parseInt(entity.getPro_id()) == (activity.getSpecsAdapter().selectedProIds.get(j))) {
                                        activity.getSpecsAdapter().selectedProIds.remove(j);
                                        button.setSelected(false);
                                        selectedPosition = -1;
                                        notifyDataSetChanged();

                                        activity.recomputeOutOfStock();
                                        return;
                                    }
                                }
                                return;
                            }
                        }
                        return;
                    }

                    // Select
                    selectedValues.put(valueIndex, entity.getPro_id());

                    // 如果还没有一次选取所有的可选项。
                    if (selectedValues.size() != priceCallback.getCount()) {
                        // The choice stays local while fewer keys are filled than
                        // priceCallback.getCount(). For example, with 3 specs and keys 0 and 1
                        // filled after the put, the size is 2, so no request is sent.
                        activity.getSpecsAdapter().selectedProIds.add(Integer.parseInt(entity.getPro_id()));
                        button.setSelected(true);
                        selectedPosition = position;
                        notifyDataSetChanged();

                        activity.recomputeOutOfStock();
                    } else {
                        String gsp = "";

                        // 该商品的所有属性都已被选中。
                        HashMap<String, String> data = new HashMap<>();
                        // Builds the comma-joined combination in map iteration order, using the
                        // clicked id for this spec's key. For example, {0:"12", 1:"30"} gives
                        // "12,30" after the trim.
                        for (Map.Entry<Integer, String> temp : selectedValues.entrySet()) {
                            if (temp.getKey() == valueIndex) {
                                gsp += entity.getPro_id() + ",";
                                continue;
                            }
                            gsp += temp.getValue() + ",";
                        }
                        if (gsp.endsWith(",")) {
                            gsp = gsp.substring(0, gsp.lastIndexOf(","));
                        }
                        // The query carries the combination as gsp and the goods as id; the call
                        // is asynchronous and needs an Activity.
                        data.put("gsp", gsp);
                        data.put("id", goodsId);
                        HttpUtil.doGetAsync((Activity) context, ApiUrls.LOAD_GOODS_GSP_URL, data, new App
                                .ResultCallback() {
                            @Override
                            public void onRequestFailed(Request request, IOException e) {
                                Log.d("gww", "e.toString() == " + e.toString());
                                // The toast appears only when the network check passes, so no
                                // message is shown for this failure while offline.
                                if (NetworkUtil.checkNetwork(context)) {
                                    Toast.makeText(context, "获取该规格信息失败，请重试", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }

                            @Override
                            public void onResponse2(String response) {
                                Log.d("gww", "GET_GUIGE_PRICE == " + response);
                                try {
                                    JSONObject obj = JSON.parseObject(response);

                                    // The response is read as a JSON object with string fields
                                    // "price" and "count". A count of "0" disables both cart and
                                    // buy. Any exception ends the update at the step that threw,
                                    // without a message.
                                    selectedValues.put(valueIndex, entity.getPro_id());
                                    priceCallback.setPrice(obj.getString("price"));
                                    priceCallback.setQuantity(obj.getString("count"));
                                    priceView.setText("￥" + PriceFormatter.formatPrice(obj.getString("price")));
                                    infoView.setText("");
                                    if ("0".equals(obj.getString("count"))) {
                                        cartButton.setEnabled(false);
                                        buyButton.setEnabled(false);
                                    } else {
                                        cartButton.setEnabled(true);
                                        buyButton.setEnabled(true);
                                    }
                                    // The clicked value is highlighted only after a response has
                                    // been handled, so a failed request leaves it unhighlighted.
                                    button.setSelected(true);
                                    selectedPosition = position;
                                    notifyDataSetChanged();
                                }catch(Exception e){

                                }
                            }
                        });
                    }
                }
            });
        }

        return convertView;
    }


    /**
     * proId holds the property id of the row last bound to this view.
     */
    public class SpecViewHolder {
        public Button button;
        public ImageView icon;
        public String proId;
    }
}
