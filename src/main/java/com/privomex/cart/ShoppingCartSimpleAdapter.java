/*
 * Shows a reduced shopping-cart row with only the goods image, name and checkbox, from a second
 * row layout. Tapping the image opens the goods detail screen for that item. Clicking the checkbox
 * flips the row's flag in the shared checkedList, updates the select-all box, and adds or
 * subtracts price times quantity on the group subtotal at groupIndex and on the total price
 * reported through totalListener.
 */
package com.privomex.cart;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.SelfAddrEntity;
import com.privomex.gangwanapp.entity.ShopCartGoodsEntity;
import com.privomex.gangwanapp.todaynew.GoodsDetailActivity;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class ShoppingCartSimpleAdapter extends BaseAdapter {

    private List<ShopCartGoodsEntity> goodsList;
    private Context context;
    private BitmapUtils bitmapUtils;

    private ShopCartAdapter totalListener;

    /**
     * Per-row checked flags, indexed by row position; a checked row's line amount is counted in
     * the group subtotal.
     */
    private List<Boolean> checkedList;
    /**
     * Group subtotals; only the element at groupIndex is changed here.
     */
    private List<Float> priceList;
    /**
     * Per-row quantities; read only to work out line amounts.
     */
    private List<Integer> countList;
    private CheckBox allCheckBox;

    private String storeId;//当前店铺

    private int groupIndex;

    /**
     * Images are cached in memory and on disk, and EXIF orientation is applied.
     */
    private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true).build();

    private boolean requesting = false;//是否正在请求，增删改操作在请求过程中，客户进行了些客户端的操作无效

    private DialogHelper dialogHelper;

    private String shopId;//当前店铺id

    private HashMap<Integer, Boolean> checkStates;


    private HashMap<Integer, Integer> selfGetStates;
    private HashMap<Integer, Integer> addrStates;
    private HashMap<Integer, List<SelfAddrEntity>> selfAddrList;
    private HashMap<Integer, String> addrIds;
    private HashMap<Integer, String> addrInfos;

    public ShoppingCartSimpleAdapter(Context context) {
    }

    /**
     * getView looks up only checkBox, icon and goodsName; the other fields are never looked up in
     * this adapter.
     */
    class ViewHolder {
        CheckBox checkBox;
        ImageView icon;
        ImageView secondImage;
        TextView goodsName;
        TextView tipsText;
        TextView tipsIcon;
        TextView specText;
        TextView priceText;
        TextView oldPriceText;
        TextView countText;
        TextView subtractButton;

        LinearLayout goodsLayout;
        public TextView selectAddrText;
        public TextView cancelAddrView;
        public RelativeLayout selfGetLayout;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            // Each new row inflates shoppingcart_buy_item2; recycled rows reuse the holder stored
            // in their tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.shoppingcart_buy_item2, null);
            //选择框
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.goods_checkbox);
            //图标
            holder.icon = (ImageView) convertView.findViewById(R.id.goods_icon_img);
            //名字
            holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Listeners are set again on each bind, so a recycled view takes the current row's goods
        // and position.
        final ShopCartGoodsEntity goods = goodsList.get(position);
        ImageLoader.getInstance().displayImage(goods.getPic(), holder.icon, displayOptions);
        //图标点击时，跳转到商品详情
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("goodid", goods.getGoods_id());
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            }
        });
        // Uses a click listener, so this programmatic setChecked doesn't change any totals.
        holder.checkBox.setChecked(checkedList.get(position));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first, then the line amount moves the totals: price 2.0 with
                // quantity 3 adds 6.0 to the group subtotal and total price. Here the total count
                // is left unchanged and no check-change notice is sent.
                checkedList.set(position, !checkedList.get(position));
                if (checkedList.get(position)) {
                    boolean isAll = true;
                    // Select-all is set only when no flag in checkedList is false.
                    for (boolean check : checkedList) {
                        if (check == false) {
                            isAll = false;
                            break;
                        }
                    }
                    if (isAll) {
                        allCheckBox.setChecked(true);
                    } else {
                        allCheckBox.setChecked(false);
                    }
                    float price = PriceFormatter.multiply(Float.valueOf(goods.getPrice()), countList.get(position));
                    priceList.set(groupIndex, PriceFormatter.add(priceList.get(groupIndex), price));
                    totalListener.addTotalPrice(price);
                } else {
                    allCheckBox.setChecked(false);
                    float price = PriceFormatter.multiply(Float.valueOf(goods.getPrice()), countList.get(position));
                    priceList.set(groupIndex, PriceFormatter.subtract(priceList.get(groupIndex), price));
                    totalListener.subtractTotalPrice(price);
                }
            }
        });
        return convertView;
    }
}
