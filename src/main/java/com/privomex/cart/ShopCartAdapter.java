/*
 * Shows one row per store in a shopping cart, each row holding a nested goods list managed by
 * ShoppingCartAdapter2. The constructor parses every store's goods once and builds per-store
 * structures indexed by store position: check flags, quantities, is_self values, self-pickup
 * addresses and store subtotals, plus the cart totals. Each getView parses its store again and
 * hands the nested adapter live references to those structures and to this adapter, so changes in
 * either place land in the same lists and totals. The store checkbox adds or removes the affected
 * goods' amounts and sets every goods flag in that store. The totals are always shown through the
 * checkbox, text and button passed in.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.entity.SelfAddrEntity;
import com.privomex.gangwanapp.entity.ShopCartGoodsEntity;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.parking.entity.SellerEntity;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商家购物车
 */
public class ShopCartAdapter extends BaseAdapter {
    public static final double THRESHOLD_LOW = 39;
    public static final double THRESHOLD_HIGH = 85;
    private Context context;

    /**
     * Each element is a store object with a "goods" array, a "cart" object with "id", and a
     * "seller" object.
     */
    private List<JSONObject> storeJsonList;
    private List<ShopCartGoodsEntity> cartGoods;
    
    /**
     * countGroups.get(i).get(j) is the quantity of goods j in store i, parallel to checkedGroups.
     */
    private List<ArrayList<Integer>> countGroups;
    private List<ArrayList<Boolean>> checkedGroups;
    /**
     * One flag per store for the store checkbox; initData appends true for each store.
     */
    private ArrayList<Boolean> allChecked;
    /**
     * Per store and then per goods: 0 means the first pickup address is preselected, 1 means the
     * goods has none. Only stores with pickup goods get an entry, so get(position) can be null.
     */
    private HashMap<Integer, HashMap<Integer, Integer>> selfAddrStates;
    private HashMap<Integer, HashMap<Integer, List<SelfAddrEntity>>> selfAddrs;
    /**
     * Despite its name, this holds each goods' is_self value keyed by goods index, not a quantity.
     */
    private HashMap<Integer, HashMap<Integer, Integer>> counts;
    /**
     * The preselected first address id and info per goods; only goods with a non-empty address
     * list have entries.
     */
    private HashMap<Integer, HashMap<Integer, String>> addrIds;
    private HashMap<Integer, HashMap<Integer, String>> addrInfos;

    /**
     * Subtotal of checked goods per store; the whole list is shared with every nested adapter.
     */
    private List<Float> groupPrices;
    /**
     * Snapshot of the starting subtotals; initialTotal and initialCount hold the matching starting
     * totals.
     */
    private List<Float> initialGroupPrices;

    private float totalPrice;
    private float initialTotal;
    private int totalCount;
    private int initialCount;

    private CheckBox allCheckBox;
    private TextView totalPriceText;
    private Button checkoutButton;

    private BitmapUtils imageLoader;

    private ShoppingCartAdapter2 goodsAdapter;
    
    
    
    /**
     * Uses an empty list and views not attached to any screen, so it has no rows and totals go to
     * detached widgets.
     */
    public ShopCartAdapter(Context context) {
        this(context, new ArrayList<JSONObject>(), new CheckBox(context), new TextView(context),
                new Button(context));
    }

    public ShopCartAdapter(Context context, List<JSONObject> mlist, CheckBox check, TextView textView,Button button) {
        super();
        this.context = context;
        this.storeJsonList = mlist;
        this.allCheckBox = check;
        this.totalPriceText = textView;
        this.checkoutButton = button;
        imageLoader = new BitmapUtils(context);

        allChecked = new ArrayList<Boolean>();
        counts = new HashMap<Integer, HashMap<Integer, Integer>>();
        selfAddrStates = new HashMap<Integer, HashMap<Integer, Integer>>();
        selfAddrs = new HashMap<Integer, HashMap<Integer, List<SelfAddrEntity>>>();
        addrIds = new HashMap<Integer, HashMap<Integer, String>>();
        addrInfos = new HashMap<Integer, HashMap<Integer,String>>();
        groupPrices = new ArrayList<Float>();
        initialGroupPrices = new ArrayList<Float>();
        // Must run last, because initData fills the collections created above and writes to the
        // views.
        initData();
    }

    private void initData() {
        checkedGroups = new ArrayList<ArrayList<Boolean>>();
        countGroups = new ArrayList<ArrayList<Integer>>();
        // The per-store structures are sized once here from the list as it is at construction.
        int count = storeJsonList.size();
        for (int i = 0; i < count; i++) {
            ArrayList<Boolean> checks = new ArrayList<Boolean>();
            checkedGroups.add(checks);

            ArrayList<Integer> counts = new ArrayList<Integer>();
            countGroups.add(counts);

            // Every store and every goods starts checked, so the starting totals cover the whole
            // cart.
            getAllChecked().add(true);
            JSONObject obj = storeJsonList.get(i);
            String jsonstr = obj.getJSONArray("goods").toJSONString();
            List<ShopCartGoodsEntity> goodsList = JSON.parseArray(jsonstr, ShopCartGoodsEntity.class);
            int childCount = goodsList.size();
            HashMap<Integer, Integer> tempSelfAddrsStates = null;
            HashMap<Integer, Integer> tempCounts = new HashMap<Integer, Integer>();
            HashMap<Integer, String> tempAddrIds = new HashMap<Integer, String>();
            HashMap<Integer, String> tempAddrInfos = new HashMap<Integer, String>();
            HashMap<Integer, List<SelfAddrEntity>> tempSelfAddrs = null;
            float price = 0;
            for (int j = 0; j < childCount; j++) {
                // Count and price are parsed from strings, so a non-numeric value throws
                // NumberFormatException here.
                Integer tempCount = Integer.valueOf(goodsList.get(j).getCount());
                // For example, price "12.5" with count 2 adds PriceFormatter.multiply(12.5, 2) to
                // both the cart total and this store's subtotal, and adds 2 to totalCount.
                totalPrice = PriceFormatter.add(
                        totalPrice,
                        PriceFormatter.multiply(Float.valueOf(goodsList.get(j).getPrice()),
                                tempCount));
                totalCount += tempCount;
                price = PriceFormatter.add(price,
                        PriceFormatter.multiply(Float.valueOf(goodsList.get(j).getPrice()),
                                tempCount));
                checks.add(true);
                counts.add(tempCount);
                // Stores is_self under the goods index in the map later kept as counts.
                tempCounts.put(j, goodsList.get(j).getIs_self());
                // is_self 1 or 3: goods that carry self-pickup addresses
                if(goodsList.get(j).getIs_self()==1
                        || goodsList.get(j).getIs_self()==3){
                    
                    // Created only when a pickup goods is found, so stores without one get no
                    // selfAddrStates or selfAddrs entry.
                    if(tempSelfAddrsStates == null){
                        tempSelfAddrsStates = new HashMap<Integer, Integer>();
                    }
                    if(tempSelfAddrs == null){
                        tempSelfAddrs = new HashMap<Integer, List<SelfAddrEntity>>();
                    }
                    
                    tempSelfAddrs.put(j, goodsList.get(j).getSelf_addr_array());
                    
                    // state 0: first address preselected, 1: no address available
                    if(goodsList.get(j).getSelf_addr_array().size()>0){
                        tempAddrIds.put(j, goodsList.get(j).getSelf_addr_array().get(0).getSelf_addr_id());
                        tempAddrInfos.put(j, goodsList.get(j).getSelf_addr_array().get(0).getSelf_addr_info());
                        tempSelfAddrsStates.put(j, 0);
                    }else{
                        tempSelfAddrsStates.put(j, 1);
                    }
                }
            }
            if(tempSelfAddrsStates!=null){
                selfAddrStates.put(i, tempSelfAddrsStates);
            }
            if(tempSelfAddrs!=null){
                selfAddrs.put(i, tempSelfAddrs);
            }
            // Unlike the two maps above, these three always get an entry per store, possibly
            // empty.
            this.counts.put(i, tempCounts);
            addrIds.put(i, tempAddrIds);
            addrInfos.put(i, tempAddrInfos);
            groupPrices.add(price);
        }
        initialGroupPrices.addAll(groupPrices);
        initialTotal = totalPrice;
        initialCount = totalCount;
        // formatPrice takes a string, hence Float.toString of the running total.
        totalPriceText.setText("￥ "+PriceFormatter.formatPrice(Float.toString(totalPrice)));
        checkoutButton.setText("立即结算("+totalCount+")");
    }

    public HashMap<Integer, HashMap<Integer, Integer>> getCounts() {
        return counts;
    }
    
    /**
     * Only changes the cart total and its text; the store subtotal and totalCount are left to the
     * caller.
     */
    public void addTotalPrice(float price) {
        Log.d("gww", "setTotalPrice price == " + price);
        Log.d("gww", "setTotalPrice mTotalPrice == " + totalPrice);
        totalPrice = PriceFormatter.add(price, totalPrice);
        Log.d("gww", "setTotalPrice mTotalPrice == " + totalPrice);
        totalPriceText.setText("￥ "+PriceFormatter.formatPrice(Float.toString(totalPrice)));
    }

    /**
     * Updates only the count shown on the checkout button; a null argument fails when unboxed.
     */
    public void addTotalCount(Integer count) {
        totalCount += count;
        checkoutButton.setText("立即结算("+totalCount+")");
    }

    /**
     * Setters replace the reference; nested adapters pick up the new lists only when getView next
     * runs for their store.
     */
    public void setAllChecked(ArrayList<Boolean> allChecked) {
        this.allChecked = allChecked;
    }

    public void setCounts(HashMap<Integer, HashMap<Integer, Integer>> counts) {
        this.counts = counts;
    }

    public void setCountGroups(List<ArrayList<Integer>> countGroups) {
        this.countGroups = countGroups;
    }

    /**
     * Changes only the flags; totals, store flags and the displayed text stay as they were.
     */
    public void setAllItemsChecked(boolean isChecked) {
        int count = this.checkedGroups.size();
        for (int i = 0; i < count; i++) {
            ArrayList<Boolean> checkedGroups = this.checkedGroups.get(i);

            for (int j = 0; j < checkedGroups.size(); j++) {

                checkedGroups.set(j, isChecked);
            }
        }

    }

    public HashMap<Integer, HashMap<Integer, Integer>> getSelfAddrStates() {
        return selfAddrStates;
    }

    /**
     * Mirror of addTotalPrice, subtracting from the total and redrawing its text.
     */
    public void subtractTotalPrice(float price) {
        Log.d("gww", "setTotalPrice1 price == " + price);
        Log.d("gww", "setTotalPrice1 mTotalPrice == " + totalPrice);
        totalPrice = PriceFormatter.subtract(totalPrice, price);
        Log.d("gww", "setTotalPrice mTotalPrice == " + totalPrice);
        totalPriceText.setText("￥ "+PriceFormatter.formatPrice(Float.toString(totalPrice)));
        
    }

    /**
     * @param selfAddrStates the selfAddrStates to set
     */
    public void setSelfAddrStates(HashMap<Integer, HashMap<Integer, Integer>> selfAddrStates) {
        this.selfAddrStates = selfAddrStates;
    }

    /**
     * @param checkedGroups the checkedGroups to set
     */
    public void setCheckedGroups(List<ArrayList<Boolean>> checkedGroups) {
        this.checkedGroups = checkedGroups;
    }

    /**
     * @return the selfAddrs
     */
    public HashMap<Integer, HashMap<Integer, List<SelfAddrEntity>>> getSelfAddrs() {
        return selfAddrs;
    }

    /**
     * @param selfAddrs the selfAddrs to set
     */
    public void setSelfAddrs(HashMap<Integer, HashMap<Integer, List<SelfAddrEntity>>> selfAddrs) {
        this.selfAddrs = selfAddrs;
    }

    /**
     * @return the addrIds
     */
    public HashMap<Integer, HashMap<Integer, String>> getAddrIds() {
        return addrIds;
    }

    /**
     * @param addrIds the addrIds to set
     */
    public void setAddrIds(HashMap<Integer, HashMap<Integer, String>> addrIds) {
        this.addrIds = addrIds;
    }

    /**
     * The body is empty; it is called first in each store checkbox click.
     */
    public void onCheckChanged(){
        
    }

    public List<ArrayList<Integer>> getCountGroups() {
        return countGroups;
    }

    public List<ArrayList<Boolean>> getCheckedGroups() {
        return checkedGroups;
    }

    public ArrayList<Boolean> getAllChecked() {
        return allChecked;
    }

    @Override
    public int getCount() {
        // One row per store.
        return storeJsonList.size();
    }

    @Override
    public Object getItem(int position) {
        return storeJsonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ShopCartViewHolder holder = null;
        if (null == convertView) {
            holder = new ShopCartViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shoppingcart_listview_item,
                    null);
            holder.storeCheckBox = (CheckBox) convertView.findViewById(R.id.store_all_checkedbox);
            holder.storeIcon = (ImageView) convertView.findViewById(R.id.store_icon_img);
            holder.storeName = (TextView) convertView.findViewById(R.id.store_name_tv);

            holder.goodsListView = (ListView) convertView.findViewById(R.id.goods_listview_item);

            convertView.setTag(holder);
        } else {
            holder = (ShopCartViewHolder) convertView.getTag();
        }

        JSONObject obj = storeJsonList.get(position);
        JSONArray goodsObj = obj.getJSONArray("goods");
        String cart_id = obj.getJSONObject("cart").getString("id");
        SellerEntity sellerEntity = obj.getObject("seller", SellerEntity.class);

        String jsonstr = goodsObj.toJSONString();
        // Goods are parsed again on each bind, so the entities are new objects while flags and
        // quantities live in the shared lists.
        final List<ShopCartGoodsEntity> goodsList = JSON.parseArray(jsonstr,
                ShopCartGoodsEntity.class);
        // A new nested adapter on each bind shares this store's flag and quantity lists, the whole
        // groupPrices list and this store's maps, some of which may be null. Passing this lets it
        // update the totals.
        final ShoppingCartAdapter2 adapter = new ShoppingCartAdapter2(context, goodsList,
                checkedGroups.get(position), holder.storeCheckBox, this, countGroups.get(position),
                cart_id, sellerEntity.getId(),position, groupPrices,selfAddrStates.get(position), selfAddrs.get(position),counts.get(position),addrIds.get(position),addrInfos.get(position));
        holder.goodsListView.setAdapter(adapter);

        // Keeps the nested list from taking focus away from the outer row.
        holder.goodsListView.setFocusable(false);
        holder.goodsListView.setFocusableInTouchMode(false);
        
        

        imageLoader.display(holder.storeIcon, sellerEntity.getStore_logo());
        holder.storeName.setText(sellerEntity.getNick());

        final ArrayList<Integer> list = countGroups.get(position);
        final ShopCartViewHolder finalholder = holder;
        // a recycled view still carries the listener bound to its previous position
        holder.storeCheckBox.setOnCheckedChangeListener(null);
        // Restores this store's own flag; setChecked does not fire the click listener, which runs
        // only on a user click.
        holder.storeCheckBox.setChecked(getAllChecked().get(position));
        // The checkbox has already toggled when onClick runs. Example: goods A (10, qty 2,
        // checked) and B (5, qty 1, unchecked). Checking adds only B, +5 and +1. Unchecking
        // removes A and B, -25 and -3, and sets the subtotal to 0.
        holder.storeCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCheckChanged();
                int goodsCount = goodsList.size();
                // 是否选中
                ArrayList<Boolean> checks = checkedGroups.get(position);

                if (finalholder.storeCheckBox.isChecked()) {// 从无选到选择
                    float price = 0;
                    int count = 0;
                    for (int i = 0; i < goodsCount; i++) {
                        if (!checks.get(i)) {// 如果是从未没有选中的选中
                            count += list.get(i);
                            price = PriceFormatter.add(price, PriceFormatter.multiply(Float
                                    .valueOf(goodsList.get(i).getPrice()), list.get(i)));
                        }
                    }
                    totalPrice = PriceFormatter.add(totalPrice, price);
                    // Checking adds to the existing subtotal, since goods that were already
                    // checked are counted in it.
                    groupPrices.set(position, PriceFormatter.add(groupPrices.get(position), price));
                    totalCount = totalCount+count;
                } else {// 从全选或部分选择到无选
                    float price = 0;
                    int count = 0;
                    for (int i = 0; i < goodsCount; i++) {
                        if (checks.get(i)) {
                            count += list.get(i);
                            price = PriceFormatter.add(price, PriceFormatter.multiply(Float
                                    .valueOf(goodsList.get(i).getPrice()), list.get(i)));
                        }
                    }
                    totalPrice = PriceFormatter.subtract(totalPrice, price);
                    groupPrices.set(position, 0f);
                    totalCount = totalCount-count;
                }

                // After this step every goods flag in the store matches the store checkbox.
                for (int i = 0; i < checks.size(); i++) {
                    checks.set(i, finalholder.storeCheckBox.isChecked());
                }
                // Redraws the nested list so its goods checkboxes show the new flags.
                adapter.notifyDataSetChanged();
                totalPriceText.setText("￥ "+PriceFormatter.formatPrice(Float.toString(totalPrice)));
                checkoutButton.setText("立即结算("+totalCount+")");
            }
        });

        // Attached after the restoring setChecked, so rebinding does not write back. Later
        // changes, by a click or by a setChecked from the nested adapter, are copied into
        // allChecked.
        holder.storeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg2) {
                Log.d("gww", "arg2 == " + arg2);
                getAllChecked().set(position, finalholder.storeCheckBox.isChecked());
            }
        });

        return convertView;
    }

    /**
     * Fields are public so the row's views can be reached directly from the holder.
     */
    public class ShopCartViewHolder {
        public CheckBox storeCheckBox;
        public ImageView storeIcon;
        public TextView storeName;
        public ListView goodsListView;
    }

}
