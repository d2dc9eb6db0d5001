/*
 * Drives the shopping cart list. Each row is one event group taken live from the host activity. A
 * row shows a header with the event name, a coupon button and a group checkbox, plus one inflated
 * goods view per item. Which goods are selected is kept in the activity's goodsIds list: every
 * checkbox click changes that list and then calls activity.updatePrices. Count changes are posted
 * to the cart-adjust endpoint, with a busy flag allowing only one request at a time. Deletes first
 * ask for confirmation, then send a GET and call activity.refresh. Chosen self-pickup addresses
 * are written to the activity's selectedAddressIds map, keyed by goods id.
 */
package com.privomex.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.entity.SelfAddrEntity;
import com.privomex.gangwanapp.entity.ShopCartGoodsEntity2;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.todaynew.GoodsDetailActivity;
import com.privomex.gangwanapp.todaynew.NorSpecialDetail;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.parking.CustomAlertDialog;
import com.lidroid.xutils.BitmapUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The Context given to the constructor must be a ShoppingCartActivity2. The adapter reads and
 * changes that activity's eventGroups, goodsById, goodsIds, selectedAddressIds, selfAddressInfo,
 * unreceivedCouponsByEvent and sellerId directly.
 */
public class ShoppingCartAdapter extends BaseAdapter {

    private BitmapUtils bitmapUtils ;
    /**
     * Set to 1 by the goods and group checkbox handlers, and reset to 0 whenever
     * notifyDataSetChanged runs.
     */
    private int needsRefresh = 0;
    /**
     * Running total shown in totalPriceView. Only addTotalPrice and subtractTotalPrice change it,
     * and each one rewrites the label straight away.
     */
    private float totalPrice;
    /**
     * True while a count-adjust request is in flight. updateCount turns down new clicks with a
     * toast until one of the two callbacks clears the flag.
     */
    private boolean busy = false;
    private List<Float> srcPrices;
    private List<Float> itemPrices;
    private int lastCount;
    private float savedAmount;
    private int pendingCount;
    private HashMap<Integer, HashMap<Integer,String>> addrTexts;
    private HashMap<Integer, HashMap<Integer,Integer>> cartCounts;
    private HashMap<Integer, HashMap<Integer,Integer>> selfAddrSelection;
    private List<ArrayList<Integer>> selfAddrIndexes;
    private HashMap<Integer, HashMap<Integer,String>> specTexts;
    private List<JSONObject> storeJsonList;
    private HashMap<Integer, HashMap<Integer,List<SelfAddrEntity>>> selfAddrLists;

    private TextView totalPriceView;

    /**
     * Returns the field itself, so callers read and change the same map the adapter holds.
     */
    public HashMap<Integer, HashMap<Integer, Integer>> getCartCounts() {
        return cartCounts;
    }

    /**
     * Adds the price to the running total through PriceFormatter.add, then writes the formatted
     * total to the label with a "￥ " prefix. totalPriceView must already be assigned when this is
     * called.
     */
    public void addTotalPrice(float price){
        Log.d("gww","setTotalPrice price == "+price);
        Log.d("gww","setTotalPrice mTotalPrice == "+totalPrice);
        totalPrice = PriceFormatter.add(price,totalPrice);
        Log.d("gww","setTotalPrice mTotalPrice == "+totalPrice);
        totalPriceView.setText("￥ "+PriceFormatter.format(Float.toString(totalPrice)));
    }

    /**
     * Replaces the list by reference, so later changes the caller makes to it show up here too.
     */
    public void setAllChecked(ArrayList<Boolean> allChecked) {
        this.allChecked = allChecked;
    }

    /**
     * Stores the caller's list as is. It stays null until this is called, because the constructor
     * does not create one.
     */
    public void setCheckStates(List<ArrayList<Boolean>> checkStates) {
        this.checkStates = checkStates;
    }

    /**
     * Caches the views of one group row. It is stored as the row's tag, so a recycled row is bound
     * again without repeating the findViewById lookups.
     */
    public class StoreViewHolder {
        public CheckBox checkAll;
        public TextView storeName;
        public ImageView storeIcon;
        public ListView goodsListView;
        public TextView gotoShopView;
        public RelativeLayout headLayout;
        public LinearLayout goodsLayout;
    }
    public HashMap<Integer, HashMap<Integer,String>> getAddrTexts() {
        return addrTexts;
    }

    /**
     * Takes the price away from the running total; totalPrice is the first argument to
     * PriceFormatter.subtract. The label is then refreshed in the same format as addTotalPrice.
     */
    public void subtractTotalPrice(float price){
        Log.d("gww","setTotalPrice1 price == "+price);
        Log.d("gww","setTotalPrice1 mTotalPrice == "+totalPrice);
        totalPrice = PriceFormatter.subtract(totalPrice,price);
        Log.d("gww","setTotalPrice mTotalPrice == "+totalPrice);
        totalPriceView.setText("￥ "+PriceFormatter.format(Float.toString(totalPrice)));
    }

    public List<ArrayList<Boolean>> getCheckStates() {
        return checkStates;
    }
    private Context context;

    private com.privomex.gangwanapp.dialog.DialogHelper progressDialog;
    private ShoppingCartActivity2 activity;
    private ArrayList<Boolean> allChecked;
    private List<ArrayList<Boolean>> checkStates;

    /**
     * Returns the live list that the constructor creates, or the one most recently passed to
     * setAllChecked.
     */
    public ArrayList<Boolean> getAllChecked() {
        return allChecked;
    }

    /**
     * The cast throws ClassCastException for any other Context. The DialogHelper created here
     * shows the "deleting" progress in showDeleteDialog.
     */
    public ShoppingCartAdapter(Context context) {
        this.context = context;

        allChecked  = new ArrayList<Boolean>();
        activity = (ShoppingCartActivity2) context;
        progressDialog = new com.privomex.gangwanapp.dialog.DialogHelper(context);
    }

    @Override
    public int getCount() {
        // One row per event group. The size is read from the activity on every call, so a change
        // to eventGroups shows up after the next notifyDataSetChanged.
        return activity.eventGroups.size();
    }

    @Override
    public Object getItem(int position) {
        // Always returns null, so callers must look groups up in activity.eventGroups by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    /**
     * Type 0 asks for count+1 and type 1 asks for count-1, both based on the count currently held
     * in goodsById. For example, a count of 3 with type 0 sends count=4, type=0. The number shown
     * changes only after the server confirms it.
     */
    private void updateCount(final int type,final TextView countView,final int tag,final int index,final String cartId){
        // Only one adjust request may run at a time, so a second tap while one is pending is
        // turned down here.
        if(busy){
            Toast.makeText(context,"正在操作请稍等.",Toast.LENGTH_SHORT).show();
            return;
        }
        int i = 0;
        // Any type other than 0 or 1 leaves i at 0, so that request carries count=0.
        if(type == 0){
            i = activity.goodsById.get(cartId).count+1;
        }else if(type == 1){
            i = activity.goodsById.get(cartId).count-1;
        }

        // The form carries the cart entry id, the activity's seller id as store_id, the requested
        // count and the direction flag.
        RequestBody body = new FormEncodingBuilder()
                .add("cart_id",cartId)
                .add("store_id",activity.sellerId)
                .add("count",""+i)
                .add("type",""+type)
                .build();
        // The flag is set before the async call starts, so a tap made before the callback runs is
        // also blocked.
        busy = true;
        HttpUtil.doPostAsync((Activity)context, ApiUrls.CART_ADJUST_URL, body, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                Log.d("gww", "doPostAsync body== " + request.body().toString());
                // On network failure only the flag is cleared; the count view and goodsById keep
                // their old values.
                busy = false;
            }

            @Override
            public void onResponse2(String response) {
                try {
                    Log.d("gww", "doPostAsync response== " + response);
                    JSONObject json = JSON.parseObject(response);
                    // Error code "100" means success. The count the server returns is the one
                    // used: it goes into the TextView and into goodsById, then prices are
                    // recalculated and the list is rebuilt.
                    if("100".equals(json.getString("error"))){
                        countView.setText(json.getString("count"));
                        activity.goodsById.get(cartId).count = json.getIntValue("count");
                        activity.updatePrices();
                        notifyDataSetChanged();
                    }
                    else{
                        // Codes 200, 300, 400 and 600 each show their own toast. Any other code
                        // gives the user no feedback.
                        String error = json.getString("error");
                        if("200".equals(error)){
                            Toast.makeText(context,"库存不足",Toast.LENGTH_SHORT).show();
                        }else if("300".equals(error)){
                            Toast.makeText(context,"团购库存不足",Toast.LENGTH_SHORT).show();
                        }else if("400".equals(error)){
                            Toast.makeText(context,"超过限购数量",Toast.LENGTH_SHORT).show();
                        }else if("600".equals(error)){
                            Toast.makeText(context,"购物车已失效",Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Placed after the try/catch so the flag is cleared whether parsing succeeded or
                // threw.
                busy=false;
            }
        });

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final StoreViewHolder storeViewHolder;
        // A new row is inflated only when there is no recycled view; otherwise the holder is taken
        // back from the view's tag.
        if (convertView == null) {
            storeViewHolder = new StoreViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shoppingcart_listview_item2, null);
            storeViewHolder.checkAll = (CheckBox) convertView.findViewById(R.id.store_all_checkedbox);
            storeViewHolder.storeIcon = (ImageView) convertView.findViewById(R.id.store_icon_img);
            storeViewHolder.storeName = (TextView) convertView.findViewById(R.id.store_name_tv);
            storeViewHolder.headLayout = (RelativeLayout) convertView.findViewById(R.id.head);
            storeViewHolder.goodsLayout = (LinearLayout) convertView.findViewById(R.id.goods_item_layout);
            storeViewHolder.goodsListView = (ListView) convertView.findViewById(R.id.goods_listview_item);
            storeViewHolder.gotoShopView = (TextView) convertView.findViewById(R.id._gotoshop);
            convertView.setTag(storeViewHolder);

        } else {
            storeViewHolder = (StoreViewHolder) convertView.getTag();
        }
        final ShoppingCartActivity2.EventGroup eventGroup = activity.eventGroups.get(position);
        // The event name is taken from the first goods entry. For an empty group the label is left
        // alone, so a recycled row keeps whatever text it last had.
        if(eventGroup.goods.size()>0){
            ShopCartGoodsEntity2 shopCartGoodsEntity = eventGroup.goods.get(0);
            storeViewHolder.storeName.setText(shopCartGoodsEntity.specialEvent_name);
        }
        // The coupon link is visible only when this event has a coupon entry and its
        // un_recieved_array is non-empty. In every other case it is INVISIBLE, which keeps its
        // space in the layout.
        JSONObject couponInfo =  activity.unreceivedCouponsByEvent.get(eventGroup.specialEventId);
        if(couponInfo!=null){

            JSONArray couponInfos = couponInfo.getJSONArray("un_recieved_array");
            if(couponInfos != null && couponInfos.size()>0){
                storeViewHolder.gotoShopView.setVisibility(View.VISIBLE);
            }else{
                storeViewHolder.gotoShopView.setVisibility(View.INVISIBLE);
            }
        }else{
            storeViewHolder.gotoShopView.setVisibility(View.INVISIBLE);
        }
        // The listener is set again on every bind, so it always opens the popup for the group now
        // shown in this row.
        storeViewHolder.gotoShopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindStoreEntity(eventGroup,null);
            }
        });
        // A recycled row still holds the goods views of the group it showed before. They are
        // removed before the loop appends one fresh view per goods entry.
        storeViewHolder.goodsLayout.removeAllViews();
        for (int i = 0; i < eventGroup.goods.size();i++){
            bindGoodsItem(storeViewHolder,eventGroup.goods,i,position,storeViewHolder.checkAll,true);
        }
        // Bound after the goods so the group box is set from the same goodsIds state the goods
        // checkboxes were just given.
        bindStoreCheckBox(storeViewHolder.checkAll,eventGroup.goods,position);
        return convertView;
    }
    /**
     * Both delete icons open the same confirmation. bindGoodsItem decides which one is visible,
     * depending on whether the goods has a promotion.
     */
    private void bindDeleteListeners(View goodsItem,final ShopCartGoodsEntity2 goods){
        ImageView imageView= (ImageView) goodsItem.findViewById(R.id.goods_delete_img);
        ImageView imageView2= (ImageView) goodsItem.findViewById(R.id.goods_delete_img2);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(goods);
            }
        });
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog(goods);
            }
        });
    }
    /**
     * The group box is checked only when the group is non-empty and every one of its goods ids is
     * in goodsIds. For example, three goods with two selected leaves it unchecked.
     */
    private void bindStoreCheckBox(final CheckBox checkBox, final List<ShopCartGoodsEntity2> goodsList, final int index){
        int selected = 0;
        for(int i=0;i<goodsList.size();i++){
            if(activity.goodsIds.contains(goodsList.get(i).id)){
                selected++;
            }
        }
        checkBox.setChecked(goodsList.size() > 0 && selected == goodsList.size());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box's new state after the click decides the action. Checking adds every
                // goods id of the group that is missing, so no id appears twice.
                if(checkBox.isChecked()){
                    for(int i=0;i<goodsList.size();i++){
                        ShopCartGoodsEntity2 shopCartGoodsEntity2 = goodsList.get(i);
                        if(!activity.goodsIds.contains(shopCartGoodsEntity2.id)){
                            activity.goodsIds.add(shopCartGoodsEntity2.id);
                        }
                    }
                }else{
                    // Walks goodsIds from the end, so remove(i) never shifts an index that has not
                    // been visited yet. The inner break stops after the first match for each
                    // entry.
                    for(int i=activity.goodsIds.size()-1;i>=0;i--){
                        for(int j=0;j<goodsList.size();j++){
                            ShopCartGoodsEntity2 shopCartGoodsEntity2 = goodsList.get(j);
                            if(shopCartGoodsEntity2.id.equals(activity.goodsIds.get(i))){
                                activity.goodsIds.remove(i);
                                break;
                            }
                        }
                    }
                }
                // Prices are recalculated by the activity after every change to the selection.
                needsRefresh =1;
                activity.updatePrices();
            }
        });
    }
    /**
     * Opens the activity's coupon popup for the group's special event id. The goods argument plays
     * no part in it.
     */
    private void bindStoreEntity(ShoppingCartActivity2.EventGroup convertView, final ShopCartGoodsEntity2 shopCartGoodsEntity) {
        activity.showCouponPopup(convertView.specialEventId);
    }

    /**
     * When isNew is true, a fresh goods view is inflated, tagged with the group position and
     * appended. When it is false, the existing child whose tag equals that position is reused. The
     * method then binds checkbox, image, prices, specs, promotions, pickup address, delete and
     * count controls on that view.
     */
    private void bindGoodsItem(StoreViewHolder storeViewHolder,final List<ShopCartGoodsEntity2> goodsList, final int i,final int position,final CheckBox storeCheckBox,boolean isNew) {
        final ShopCartGoodsEntity2 shopCartGoodsEntity = goodsList.get(i);
        View goodsItem = null;

        if(!isNew){
            int childCount = storeViewHolder.goodsLayout.getChildCount();
            for(int j=0;j<childCount;j++){
                View child = storeViewHolder.goodsLayout.getChildAt(j);
                // The tag set during inflation is an Integer, so this cast depends on every child
                // being added by the isNew branch.
                int tag = (Integer) child.getTag();
                if(tag == position){
                    goodsItem = child;
                    break;
                }
            }
        }else{

            // goodsItem is still null on this branch, so a new view is always inflated here.
            if(goodsItem==null){
                goodsItem = LayoutInflater.from(context).inflate(R.layout.shoppingcart_buy_item2, null);
                goodsItem.setTag(Integer.valueOf(position));
                storeViewHolder.goodsLayout.addView(goodsItem);
            }
        }
        final CheckBox goodsCheckBox = (CheckBox) goodsItem.findViewById(R.id.goods_checkbox);
        // The checkbox state is rebuilt from goodsIds every time, so a reused view never keeps a
        // stale check.
        if(activity.goodsIds.contains(shopCartGoodsEntity.id)){
            goodsCheckBox.setChecked(true);
        }else{
            goodsCheckBox.setChecked(false);
        }

        goodsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking a goods entry removes its id and clears the group box, because the
                // group can no longer be fully selected.
                if(!goodsCheckBox.isChecked()){
                    for(int i = activity.goodsIds.size()-1;i>=0;i--){
                        if(shopCartGoodsEntity.id.equals(activity.goodsIds.get(i))){
                            activity.goodsIds.remove(i);
                            storeCheckBox.setChecked(false);
                            break;
                        }
                    }

                }else{
                    // Checking adds the id if it is missing, then counts how many of the group's
                    // goods are selected. For example, two goods with the other one already
                    // selected gives s=2, so the group box becomes checked.
                    if(!activity.goodsIds.contains(shopCartGoodsEntity.id)){
                        activity.goodsIds.add(shopCartGoodsEntity.id);
                    }
                    int s = 0;
                    for(int i = 0;i<goodsList.size();i++){
                        if(activity.goodsIds.contains(goodsList.get(i).id)){
                            s++;
                        }
                    }
                    if(s==goodsList.size()){
                        storeCheckBox.setChecked(true);
                    }
                }
                needsRefresh =1;
                activity.updatePrices();
            }
        });

        // The image is loaded only when the pic URL is non-empty.
        if (!TextUtils.isEmpty(shopCartGoodsEntity.pic)) {
            Picasso.with(activity).load(shopCartGoodsEntity.pic).into((ImageView)goodsItem.findViewById(R.id.goods_icon_img));
        }
        TextView nPriceTv = (TextView) goodsItem.findViewById(R.id.textView3);
        TextView oPriceTv = (TextView) goodsItem.findViewById(R.id.old_price_tv);
        nPriceTv.setText("￥" + PriceFormatter.format(shopCartGoodsEntity.price));
        oPriceTv.setText("￥" + PriceFormatter.format(shopCartGoodsEntity.src_price));
        // Adds strike-through to the original price while keeping the view's existing paint flags.
        oPriceTv.setPaintFlags(oPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        TextView goods_name_tv = (TextView) goodsItem.findViewById(R.id.goods_name_tv);
        goods_name_tv.setText(shopCartGoodsEntity.name);
        TextView goods_count_tv = (TextView) goodsItem.findViewById(R.id.goods_count_tv);
        // This placeholder is overwritten further down with the real count from goodsById.
        goods_count_tv.setText("1");
        TextView goods_sdtands_tv = (TextView) goodsItem.findViewById(R.id.goods_sdtands_tv);
        // Joins the spec values with two spaces between them and none at the end. For example,
        // values "Red" and "XL" give "Red  XL".
        String gsps = "";
        for (int k = 0; k < shopCartGoodsEntity.gsps.size(); k++) {
            gsps = gsps + shopCartGoodsEntity.gsps.get(k).getVal();
            if (k != shopCartGoodsEntity.gsps.size() - 1) {
                gsps = gsps + "  ";
            }
        }
        goods_sdtands_tv.setText(gsps);
        // Tapping the goods area opens its detail screen with the goods id under "goodid". Any
        // exception thrown while starting that screen is swallowed.
        goodsItem.findViewById(R.id.goods_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(context, GoodsDetailActivity.class);
                    intent.putExtra("goodid", shopCartGoodsEntity.goods_id);
                    context.startActivity(intent);
                }catch (Exception e){

                }
            }
        });
        bindSelfAddress(goodsItem, shopCartGoodsEntity);
        bindDeleteListeners(goodsItem,shopCartGoodsEntity);
        // Counts the promotions whose threshold this group has not reached yet. A value above zero
        // makes the "choudan" button visible.
        int showFlag = 0;
        // This group total is recalculated for every goods item in the group, not once per group.
        float total = 0;
        // Sum of price * count over all goods in this group
        for(int k=0;k<goodsList.size();k++){
            ShopCartGoodsEntity2 shopCartGoodsEntity2 = goodsList.get(k);
            // The count is taken from activity.goodsById rather than from the list entry, so
            // counts the server has confirmed through updateCount are used. Each id must be
            // present in that map.
            ShopCartGoodsEntity2 shopCartGoodsEntity3 = activity.goodsById.get(shopCartGoodsEntity2.id);
            total = PriceFormatter.add(total,PriceFormatter.multiply(Float.valueOf(shopCartGoodsEntity2.price), shopCartGoodsEntity3.count));
        }

        // Full-cut promotion. With a threshold of 100, a cut of 20 and a group total of 80, the
        // text asks the user to buy the 20 that is missing and showFlag is increased.
        if (shopCartGoodsEntity.gc_fullCut != null) {

            float fullCutPrice = shopCartGoodsEntity.gc_fullCut.fullCutPrice;
            LinearLayout lowsale_layout_ll = (LinearLayout) goodsItem.findViewById(R.id.lowsale_layout_ll);
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View item = inflater.inflate(R.layout.shopping_cart_youhui_layout, null);
            // Each promotion gets its own inflated line added to this container. The goods view
            // was freshly inflated, so earlier lines do not pile up.
            lowsale_layout_ll.addView(item);
            TextView couponname = (TextView) item.findViewById(R.id.couponname);
            TextView Kan_use_con = (TextView) item.findViewById(R.id.Kan_use_con);
            TextView get_Kan_now = (TextView) item.findViewById(R.id.get_Kan_now);
            get_Kan_now.setVisibility(View.GONE);
            couponname.setText("满减");
            if(total<fullCutPrice){
                Kan_use_con.setText(String.format("再买%s元可减%s元",PriceFormatter.subtract(fullCutPrice,total),shopCartGoodsEntity.gc_fullCut.cutPrice));
                showFlag ++;
            }else{
                float v = PriceFormatter.subtract(total, shopCartGoodsEntity.gc_fullCut.cutPrice);
                Kan_use_con.setText(String.format("您已享受满%s元减%s元优惠",fullCutPrice,shopCartGoodsEntity.gc_fullCut.cutPrice));
                // When the threshold is met, the cut is taken off the total before the
                // full-discount check below. For example, 120 with a cut of 20 is compared as 100.
                total = v;
            }
        }
        // Full-discount promotion. It is checked against the total after any full cut has been
        // taken off. The discount value appears in the text as it is, followed by 折.
        if (shopCartGoodsEntity.gc_fullDiscount != null) {

            float fullCutPrice = shopCartGoodsEntity.gc_fullDiscount.fullPrice;
            LinearLayout lowsale_layout_ll = (LinearLayout) goodsItem.findViewById(R.id.lowsale_layout_ll);
            LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View item = inflater.inflate(R.layout.shopping_cart_youhui_layout, null);
            lowsale_layout_ll.addView(item);
            TextView couponname = (TextView) item.findViewById(R.id.couponname);
            TextView Kan_use_con = (TextView) item.findViewById(R.id.Kan_use_con);
            TextView get_Kan_now = (TextView) item.findViewById(R.id.get_Kan_now);
            get_Kan_now.setVisibility(View.GONE);
            couponname.setText("满折");
            if(total<fullCutPrice){
                showFlag++;
                Kan_use_con.setText(String.format("再买%s元可打%s折",PriceFormatter.subtract(fullCutPrice,total),shopCartGoodsEntity.gc_fullDiscount.discount));

            }else{
                Kan_use_con.setText(String.format("您已享受满%s元打%s折优惠",fullCutPrice,shopCartGoodsEntity.gc_fullDiscount.discount));
                // The discount value is divided by 10 to get a multiplier, so a value of 8 becomes
                // 0.8.
                float v = PriceFormatter.multiply(total, shopCartGoodsEntity.gc_fullDiscount.discount / 10.0f);
            }
        }

        // Goods with no promotion show the second delete icon and hide the promotion section.
        // Goods with either promotion do the opposite.
        if(shopCartGoodsEntity.gc_fullDiscount == null && shopCartGoodsEntity.gc_fullCut ==null){
            goodsItem.findViewById(R.id.goods_delete_img2).setVisibility(View.VISIBLE);
            goodsItem.findViewById(R.id.lowsale_layout).setVisibility(View.GONE);
        }else{
            goodsItem.findViewById(R.id.goods_delete_img2).setVisibility(View.INVISIBLE);
            goodsItem.findViewById(R.id.lowsale_layout).setVisibility(View.VISIBLE);
        }
        if(showFlag>0){
            goodsItem.findViewById(R.id.choudan).setVisibility(View.VISIBLE);
        }else{
            goodsItem.findViewById(R.id.choudan).setVisibility(View.INVISIBLE);
        }
        // Opens the event's detail screen, passing the special event id as a String extra named
        // "sid".
        goodsItem.findViewById(R.id.choudan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,NorSpecialDetail.class);
                intent.putExtra("sid",""+shopCartGoodsEntity.specialEvent_id);
                activity.startActivity(intent);
            }
        });

        final TextView subtractTv = (TextView) goodsItem.findViewById(R.id.subtract_img);
        final TextView addTv = (TextView) goodsItem.findViewById(R.id.add_img);
        final TextView countView = (TextView) goodsItem.findViewById(R.id.goods_count_tv);
        // The count view shows the count held in goodsById, which updateCount changes once the
        // server confirms.
        countView.setText(""+activity.goodsById.get(shopCartGoodsEntity.id).count);
        subtractTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decrementing is blocked on the client at a count of 1 or less, so a decrement
                // request never asks for a count below 1.
                if(activity.goodsById.get(shopCartGoodsEntity.id).count<=1){
                    Toast.makeText(context,"购买数量不能少于1件",Toast.LENGTH_SHORT).show();
                    return;
                }
                updateCount(1,countView,position,i,shopCartGoodsEntity.id);
            }
        });
        addTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // There is no upper limit on the client side. The server reports stock or
                // purchase-limit errors through the codes handled in updateCount.
                updateCount(0,countView,position,i,shopCartGoodsEntity.id);
            }
        });

    }
    /**
     * On confirm, the progress dialog is shown and a GET is sent with the cart entry id and seller
     * id. A result of "0" refreshes the whole activity and re-runs the App-level special event
     * check; any other result shows the server's message. The progress dialog is dismissed in both
     * callbacks.
     */
    private void showDeleteDialog(final ShopCartGoodsEntity2 item) {
        CustomAlertDialog builder = new CustomAlertDialog(context).build()
                .setMessage("删掉的商品可能被别人抢走哦~要删除吗？")
                .setPositiveButton("删除",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                progressDialog.showProgress("正在删除，请稍等.");
                                HashMap<String, String> paramsMap = new HashMap<>();
                                paramsMap.put("id", item.id);
                                paramsMap.put("store_id", activity.sellerId);
                                HttpUtil.doGetAsync((Activity) context, ApiUrls.REMOVE_GOODS_CART_URL, paramsMap, new App.ResultCallback() {
                                    @Override
                                    public void onRequestFailed(Request request, IOException e) {
                                        Log.d("gww", "e.toString() == " + e.toString());
                                        progressDialog.dismissProgress();
                                        Toast.makeText(context, "删除商品失败", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onResponse2(String response) {
                                        JSONObject json = JSON.parseObject(response);
                                        if ("0".equals(json.get("result").toString())) {
                                            ((ShoppingCartActivity2) context).refresh();
                                            Toast.makeText(context, "删除商品成功", Toast.LENGTH_SHORT).show();
                                            App.getInstance().checkSpecialEvent();
                                        } else {
                                            Toast.makeText(context, json.get("message").toString(), Toast.LENGTH_LONG).show();
                                        }
                                        progressDialog.dismissProgress();
                                    }
                                });
                            }
                        }).setNegativeButton("先留着",new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
        builder.setTitle("标题");
        builder.setPositiveTypeface(Typeface.DEFAULT, 0);
        builder.setNegativeTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        // The title text set above is not shown, because the title area is turned off here.
        builder.setTitleEnabled(false);
        builder.show();
    }


    /**
     * is_self values 1 and 3 show the self-pickup row and all other values hide it. With 1, a
     * chosen address cannot be cleared because the cancel button is never shown. With 3, the
     * cancel button appears once an address is chosen. The choice is stored in selectedAddressIds
     * as goods id to self_addr_id.
     */
    private void bindSelfAddress(View goodsItem, final ShopCartGoodsEntity2 goods) {
        TextView change_addr_button = (TextView) goodsItem.findViewById(R.id.select_addr);
        TextView cancel_addr_button = (TextView) goodsItem.findViewById(R.id.cancel_addr);
        RelativeLayout self_get_layout = (RelativeLayout) goodsItem.findViewById(R.id.self_get_layout);
        if (goods.is_self == 1 || goods.is_self == 3) {
            self_get_layout.setVisibility(View.VISIBLE);
        } else {
            self_get_layout.setVisibility(View.GONE);
        }

        if (goods.is_self == 1) {
            self_get_layout.setVisibility(View.VISIBLE);
            // The label of a stored choice is looked up in selfAddressInfo by the stored address
            // id.
            if (activity.selectedAddressIds.get(goods.id) != null) {
                change_addr_button.setText(activity.selfAddressInfo.get(activity.selectedAddressIds.get(goods.id)));
                cancel_addr_button.setVisibility(View.INVISIBLE);
            } else {
                cancel_addr_button.setVisibility(View.GONE);
            }
        } else if (goods.is_self == 3) {
            self_get_layout.setVisibility(View.VISIBLE);
            if (activity.selectedAddressIds.get(goods.id) != null) {
                change_addr_button.setText(activity.selfAddressInfo.get(activity.selectedAddressIds.get(goods.id)));
                cancel_addr_button.setVisibility(View.VISIBLE);
            } else {
                cancel_addr_button.setVisibility(View.GONE);
            }
            // Clearing removes the goods entry from selectedAddressIds and resets the label, so
            // the goods has no pickup address until a new choice is made.
            cancel_addr_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel_addr_button.setVisibility(View.INVISIBLE);
                    Log.d("gww", "arg1 ==remove  " + goods.id);
                    activity.selectedAddressIds.remove(goods.id);
                    change_addr_button.setText("请选择自提地址");
                }
            });
        } else {
            self_get_layout.setVisibility(View.GONE);
        }
        // The listener is attached whatever is_self is, but the row can only be tapped when it is
        // visible, that is for values 1 and 3.
        self_get_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the dialog entries in the same order as self_addr_array, so the index the
                // dialog returns selects the matching address id.
                final String[] items = new String[goods.self_addr_array.size()];
                for (int i = 0; i < items.length; i++) {

                    items[i] = goods.self_addr_array.get(i).getSelf_addr_info();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("选择自提地址");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                        Log.d("gww", "arg1 == " + arg1);

                        // Stores the chosen address id, then sets the cancel button's visibility
                        // from the is_self rule above.
                        activity.selectedAddressIds.put(goods.id, goods.self_addr_array.get(arg1).getSelf_addr_id());
                        if (goods.is_self == 1) {
                            cancel_addr_button.setVisibility(View.INVISIBLE);
                        } else if (goods.is_self == 3) {
                            cancel_addr_button.setVisibility(View.VISIBLE);
                        }
                        change_addr_button.setText(items[arg1]);
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(true);
                builder.setNeutralButton("取消", null);
                AlertDialog m = builder.create();
                m.show();

            }
        });
    }

    /**
     * Clears needsRefresh before asking the list to rebuild its rows.
     */
    @Override
    public void notifyDataSetChanged() {
        needsRefresh =0;
        super.notifyDataSetChanged();
    }
}
