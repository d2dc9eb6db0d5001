/*
 * Shows one shop's goods as rows of a shopping-cart list, each with image, name, tip labels, spec
 * values, current and struck-through original price, quantity, a checkbox and an optional
 * self-pickup address area. The lists and maps come from the caller and are changed in place, so
 * the caller's per-row quantities, checked flags, pickup choices and the group subtotal at
 * groupIndex stay in step with the rows. Quantity changes go to the server through changeCount.
 * Only after a success reply does it update the row's count and, for checked rows, the group
 * subtotal and the totals reported through totalListener. Checkbox clicks move the same totals by
 * price times quantity and keep the select-all box in step. Delete asks for confirmation, sends a
 * removal request and on success asks the hosting ShoppingCartActivity to refresh.
 */
package com.privomex.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.SelfAddrEntity;
import com.privomex.gangwanapp.entity.ShopCartGoodsEntity;
import com.privomex.gangwanapp.todaynew.GoodsDetailActivity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class ShoppingCartAdapter2 extends BaseAdapter {

    private List<ShopCartGoodsEntity> goodsList;
    private Context context;
    private BitmapUtils bitmapUtils;

    private ShopCartAdapter totalListener;

    /**
     * Per-row checked flags, indexed by row position and shared with the caller; only checked rows
     * count toward the group subtotal and the totals.
     */
    private List<Boolean> checkedList;
    /**
     * Subtotals per shop group; this adapter reads and writes only the element at groupIndex.
     */
    private List<Float> priceList;
    /**
     * Per-row quantities, indexed by row position; each confirmed adjustment moves the value by
     * exactly one.
     */
    private List<Integer> countList;
    /**
     * Select-all checkbox; set true only when every flag in checkedList is true.
     */
    private CheckBox allCheckBox;

    /**
     * Taken from the constructor's shopId argument; requests send the separate shopId field
     * instead.
     */
    private String storeId;//当前店铺

    /**
     * This shop's index into priceList, from the constructor's position argument.
     */
    private int groupIndex;

    private DisplayImageOptions displayOptions;

    /**
     * Set only by changeCount and cleared in both of its callbacks, so a second tap while a
     * request is pending just shows a toast.
     */
    private boolean requesting = false;//是否正在请求，增删改操作在请求过程中，客户进行了些客户端的操作无效

    private DialogHelper dialogHelper;

    private String shopId;//当前店铺id

    private HashMap<Integer, Boolean> checkedMap;


    /**
     * Keyed by row position; set to 1 when the chosen pickup address is reset and to 0 after one
     * is picked.
     */
    private HashMap<Integer, Integer> selfGetStates;
    /**
     * Keyed by row position; 1 shows the pickup area without a cancel link, 3 shows it with one,
     * and any other value hides it.
     */
    private HashMap<Integer, Integer> addrStates;
    /**
     * Candidate pickup addresses per row, in the order the picker lists them.
     */
    private HashMap<Integer, List<SelfAddrEntity>> selfAddrList;
    /**
     * Chosen pickup address id per row, written by setSelfAddr.
     */
    private HashMap<Integer, String> selectedAddrIds;
    /**
     * Chosen pickup address text per row; getView shows it again when a row is rebound.
     */
    private HashMap<Integer, String> selectedAddrInfos;

    public ShoppingCartAdapter2(Context context) {
        // Images are cached in memory and on disk, and EXIF orientation is applied.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).build();
        init();
    }

    /**
     * Keeps references to the caller's lists and maps, so changes made here are seen by the
     * caller. shopId becomes storeId and shopId2 becomes the shopId sent with requests.
     */
    public ShoppingCartAdapter2(Context context, List<ShopCartGoodsEntity> goodsList,
                                List<Boolean> checkedList, CheckBox allCheckBox,
                                ShopCartAdapter totalListener, List<Integer> countList,
                                String shopId, String shopId2, int position,
                                List<Float> priceList,
                                HashMap<Integer, Integer> selfGetStates,
                                HashMap<Integer, List<SelfAddrEntity>> selfAddrList,
                                HashMap<Integer, Integer> addrStates,
                                HashMap<Integer, String> selectedAddrIds,
                                HashMap<Integer, String> selectedAddrInfos) {
        this.selectedAddrInfos = selectedAddrInfos;
        this.selectedAddrIds = selectedAddrIds;
        this.addrStates = addrStates;
        this.selfGetStates = selfGetStates;
        this.selfAddrList = selfAddrList;
        this.storeId = shopId;
        this.groupIndex = position;
        this.shopId = shopId2;
        this.context = context;
        this.goodsList = goodsList;
        this.checkedList = checkedList;
        this.countList = countList;
        this.priceList = priceList;
        this.allCheckBox = allCheckBox;
        this.totalListener = totalListener;

        bitmapUtils = new BitmapUtils(context);
        dialogHelper = new DialogHelper(context);
        checkedMap = new HashMap<Integer, Boolean>();
        init();
    }

    private void init() {
    }

    /**
     * Holds a row's subviews; it is stored as the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    class ViewHolder {
        CheckBox checkBox;
        ImageView icon;
        ImageView deleteButton;
        TextView goodsName;
        TextView tipsText;
        TextView tipsIcon;
        TextView specText;
        TextView priceText;
        TextView oldPriceText;
        TextView countText;
        TextView subtractButton;
        TextView addButton;

        LinearLayout goodsLayout;
        public TextView selectAddrText;
        public TextView cancelAddrView;
        public RelativeLayout selfGetLayout;
    }

    /**
     * type 0 adds one and type 1 subtracts one, and count is the new quantity sent to the server.
     * Example: for a checked row at price 12.5 with type 0, the group subtotal and total price
     * each rise by 12.5, the row count by 1 and the total count by 1.
     */
    private void changeCount(final int type, final int count, final String goodsid, String shopid, final TextView countText, final int position, final ShopCartGoodsEntity goods) {

        // Only one adjustment may be in flight at a time; extra taps only show a toast.
        if (requesting) {
            Toast.makeText(context, "正在操作请稍等.", Toast.LENGTH_SHORT).show();
        } else {

            RequestBody formBody = new FormEncodingBuilder()
                    .add("cart_id", goodsid).add("store_id", shopid)
                    .add("count", count + "").add("type", type + "")
                    .build();

            // Set before the async call and cleared in either callback.
            requesting = true;

            HttpUtil.doPostAsync((Activity) context, ApiUrls.CART_ADJUST_URL, formBody, new App.ResultCallback() {
                @Override
                public void onRequestFailed(Request request, IOException e) {
                    // On failure only the guard is released; count text, countList and totals stay
                    // as they were.
                    Log.d("", "doPostAsync body== " + request.body().toString());
                    requesting = false;
                }

                @Override
                public void onResponse2(String responseStr) {
                    try {
                        Log.d("", "doPostAsync response== " + responseStr);
                        JSONObject jsonObject = JSON.parseObject(responseStr);
                        // "100" means success. Codes 200, 300, 400 and 600 show the matching toast
                        // below, and any other code shows nothing.
                        if ("100".equals(jsonObject.getString("error"))) {
                            // The label shows the server's count, while countList below is moved
                            // by one.
                            countText.setText(jsonObject.getString("count"));
                            // One unit price is added or subtracted, because each request changes
                            // the quantity by exactly one.
                            float price = Float.valueOf(goods.getPrice());

                            // Unchecked rows only track quantity; they add nothing to the subtotal
                            // or totals until checked.
                            if (checkedList.get(position)) {
                                if (type == 0) {//加一
                                    priceList.set(groupIndex, PriceFormatter.add(priceList.get(groupIndex), price));
                                    totalListener.addTotalPrice(price);
                                    countList.set(position, countList.get(position) + 1);
                                    totalListener.addTotalCount(1);
                                } else if (1 == type) {//减一
                                    priceList.set(groupIndex, PriceFormatter.subtract(priceList.get(groupIndex), price));
                                    totalListener.subtractTotalPrice(price);
                                    countList.set(position, countList.get(position) - 1);
                                    totalListener.addTotalCount(-1);
                                }
                            } else {
                                if (type == 0) {
                                    countList.set(position, countList.get(position) + 1);
                                } else if (1 == type) {
                                    countList.set(position, countList.get(position) - 1);
                                }
                            }

                        } else {
                            String errorCode = jsonObject.getString("error");
                            if ("200".equals(errorCode)) {
                                Toast.makeText(context, "库存不足", Toast.LENGTH_SHORT).show();
                            } else if ("300".equals(errorCode)) {//"团购库存不足"
                                Toast.makeText(context, "团购库存不足", Toast.LENGTH_SHORT).show();
                            } else if ("400".equals(errorCode)) {//"超过限购数量"
                                Toast.makeText(context, "超过限购数量", Toast.LENGTH_SHORT).show();
                            } else if ("600".equals(errorCode)) {//"购物车已失效"
                                Toast.makeText(context, "购物车已失效", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        // Parse or lookup failures are only logged; the guard below is still
                        // released.
                        e.printStackTrace();
                    }
                    // Placed after try/catch so the guard is cleared even when the reply can't be
                    // handled.
                    requesting = false;
                }
            });
        }
    }

    @Override
    public int getCount() {
        // One row per goods entity in goodsList.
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

    /**
     * 重置选择的自提地址
     *
     * @param holderRef
     */
    private void resetSelfAddr(ViewHolder holderRef, int groupPosition) {
        // State 1 marks the row as having no chosen pickup address; picking one in showAddrDialog
        // sets it back to 0.
        holderRef.cancelAddrView.setVisibility(View.INVISIBLE);
        selfGetStates.put(groupPosition, 1);
        holderRef.selectAddrText.setText("请选择自提地址");
    }

    /**
     * 设置选择的自提地址
     *
     * @param addrid
     */
    private void setSelfAddr(ViewHolder holderRef, int groupPosition, int addrid) {

        // addrid is the index of the tapped dialog item, used as a position in this row's address
        // list, not as an address id.
        selectedAddrInfos.put(groupPosition, selfAddrList.get(groupPosition).get(addrid).getSelf_addr_info());
        holderRef.selectAddrText.setText(selfAddrList.get(groupPosition).get(addrid).getSelf_addr_info());
        selectedAddrIds.put(groupPosition, selfAddrList.get(groupPosition).get(addrid).getSelf_addr_id());
    }

    /**
     * 显示自提地址弹出框
     */
    private void showAddrDialog(final ViewHolder holderRef, final int groupPos) {
        // Items are the address texts in list order, so the tapped index maps straight back into
        // selfAddrList.
        final String[] items = new String[selfAddrList.get(groupPos).size()];
        for (int i = 0; i < selfAddrList.get(groupPos).size(); i++) {
            items[i] = selfAddrList.get(groupPos).get(i).getSelf_addr_info();
        }
        AlertDialog.Builder listDialog = new AlertDialog.Builder(context);
        listDialog.setTitle("选择自提地址");
        listDialog.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int resultpos) {
                setSelfAddr(holderRef, groupPos, resultpos);
                // After a pick, the cancel link follows the same rule as getView: hidden for state
                // 1, shown for state 3.
                if (addrStates.get(groupPos) == 1) {//当前门店支持自提
                    holderRef.cancelAddrView.setVisibility(View.INVISIBLE);
                } else if (addrStates.get(groupPos) == 3) {
                    holderRef.cancelAddrView.setVisibility(View.VISIBLE);
                }
                selfGetStates.put(groupPos, 0);
                dialog.dismiss();
            }
        });
        listDialog.setCancelable(true);
        listDialog.setNeutralButton("", null);
        listDialog.create().show();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {

        ViewHolder holder = null;

        // Inflates a new row only when there is no recycled view; otherwise it reuses the holder
        // saved in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shoppingcart_buy_item, null);
            //选择框
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.goods_checkbox);
            //图标
            holder.icon = (ImageView) convertView.findViewById(R.id.goods_icon_img);
            //删除
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.goods_delete_img);
            //名字
            holder.goodsName = (TextView) convertView.findViewById(R.id.goods_name_tv);
            //商品标志
            holder.tipsText = (TextView) convertView.findViewById(R.id.textView6);
            //商品标志的图标显示
            holder.tipsIcon = (TextView) convertView.findViewById(R.id.textView7);
            //标签
            holder.specText = (TextView) convertView.findViewById(R.id.goods_sdtands_tv);
            //价格
            holder.priceText = (TextView) convertView.findViewById(R.id.textView3);
            //原价
            holder.oldPriceText = (TextView) convertView.findViewById(R.id.old_price_tv);
            //个数
            holder.countText = (TextView) convertView.findViewById(R.id.goods_count_tv);
            //减一
            holder.subtractButton = (TextView) convertView.findViewById(R.id.subtract_img);
            //加一
            holder.addButton = (TextView) convertView.findViewById(R.id.add_img);
            //商品栏点击，跳转到商品详情
            holder.goodsLayout = (LinearLayout) convertView.findViewById(R.id.goods_rl);


            //自提地址
            holder.selectAddrText = (TextView) convertView.findViewById(R.id.select_addr);

            holder.cancelAddrView = (TextView) convertView.findViewById(R.id.cancel_addr);

            holder.selfGetLayout = (RelativeLayout) convertView.findViewById(R.id.self_get_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Every listener below is set again on each bind and captures this call's position and
        // goods, so a recycled view drops the previous row's handlers.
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
        //商品栏点击时，跳转到商品详情
        holder.goodsLayout.setOnClickListener(new View.OnClickListener() {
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

        //删除商品
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On confirm, the dialog closes, progress shows, and a removal request is sent
                // with the goods id and shopId.
                DialogHelper.showConfirmDialog(context, "", "", "", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        dialogHelper.showProgress("正在删除，请稍等.");
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("id", goods.getId());
                        params.put("store_id", shopId);
                        HttpUtil.doGetAsync((Activity) context, ApiUrls.REMOVE_GOODS_CART_URL, params, new App.ResultCallback() {
                            @Override
                            public void onRequestFailed(Request request, IOException e) {
                                Log.d("", "e.toString() == " + e.toString());
                                dialogHelper.dismissProgress();
                                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResponse2(String responseStr) {
                                JSONObject jsUserInfo = JSON.parseObject(responseStr);
                                // A result of "0" means removed: the activity reloads the cart and
                                // App checks for a special event. Otherwise the server's message
                                // is shown, and progress is dismissed in both cases.
                                if ("0".equals(jsUserInfo.get("result").toString())) {
                                    ((ShoppingCartActivity) context).refresh();
                                    Toast.makeText(context, "删除商品成功", Toast.LENGTH_SHORT).show();
                                    App.getInstance().checkSpecialEvent();
                                } else {
                                    Toast.makeText(context, jsUserInfo.get("message").toString(), Toast.LENGTH_LONG).show();
                                }
                                dialogHelper.dismissProgress();
                            }
                        });
                    }
                }, "", null);
            }
        });
        holder.goodsName.setText(goods.getName());
        // Shows the value from countList, so it reflects every adjustment the server confirmed.
        holder.countText.setText(countList.get(position) + "");

        // Each tip label is followed by a space, e.g. labels New and Hot give "New Hot ". The tip
        // icon shows only when there is at least one label.
        int tipsCount = goods.getTips().size();
        String tipsText = "";
        for (int i = 0; i < tipsCount; i++) {
            tipsText += goods.getTips().get(i).getLabel() + " ";
        }
        if (tipsText == "") {
            holder.tipsIcon.setVisibility(View.INVISIBLE);
            holder.tipsText.setText(tipsText);
        } else {
            holder.tipsIcon.setVisibility(View.VISIBLE);
            holder.tipsText.setText(tipsText);
        }

        //标签
        int gspsCount = goods.getGsps().size();
        String gspsText = "";
        for (int i = 0; i < gspsCount; i++) {
            gspsText += goods.getGsps().get(i).getVal();
            if (i != gspsCount - 1) {
                gspsText += " , ";
            }
        }
        holder.specText.setText(gspsText);
        final ViewHolder holderRef = holder;

        holder.subtractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // At a quantity of 1, subtract shows a toast and sends nothing; from 3 it sends a
                // new count of 2 with type 1.
                if (countList.get(position) <= 1) {
                    Toast.makeText(context, "购买数量不能少于1件", Toast.LENGTH_SHORT).show();
                } else {
                    changeCount(1, countList.get(position) - 1, goods.getId(), shopId, holderRef.countText, position, goods);
                }
            }
        });
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeCount(0, countList.get(position) + 1, goods.getId(), shopId, holderRef.countText, position, goods);
            }
        });

        holder.priceText.setText("" + PriceFormatter.format(goods.getPrice()));
        holder.oldPriceText.setText("" + PriceFormatter.format(goods.getSrc_price()));

        // ORs strike-through onto the current paint flags so the original price stays crossed out
        // while other flags are kept.
        holder.oldPriceText.setPaintFlags(holder.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);


        // Uses a click listener, so this programmatic setChecked doesn't trigger the total
        // updates.
        holder.checkBox.setChecked(checkedList.get(position));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared flag is flipped first, then totals move by the whole line amount:
                // price 3.5 with quantity 4 adds 14 to the group subtotal and total price and 4 to
                // the total count. Unchecking subtracts the same.
                checkedList.set(position, !checkedList.get(position));
                if (checkedList.get(position)) {
                    boolean isAll = true;
                    // Select-all stays true only if no row in this group's checkedList is false.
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
                    totalListener.addTotalCount(countList.get(position));
                } else {
                    allCheckBox.setChecked(false);
                    float price = PriceFormatter.multiply(Float.valueOf(goods.getPrice()), countList.get(position));

                    priceList.set(groupIndex, PriceFormatter.subtract(priceList.get(groupIndex), price));
                    totalListener.subtractTotalPrice(price);
                    totalListener.addTotalCount(-countList.get(position));
                }
                // Called after the subtotal and totals are updated, so the listener sees the new
                // values.
                totalListener.onCheckChanged();
            }
        });

        // The cancel listener is attached only for state 3, where the link is visible, and it
        // resets the row's pickup address.
        if (addrStates.get(position) == 1) {//当前门店支持自提
            holder.selfGetLayout.setVisibility(View.VISIBLE);
            holder.cancelAddrView.setVisibility(View.INVISIBLE);
            holder.selectAddrText.setText(selectedAddrInfos.get(position));
        } else if (addrStates.get(position) == 3) {
            holder.selfGetLayout.setVisibility(View.VISIBLE);
            holder.cancelAddrView.setVisibility(View.VISIBLE);
            holder.selectAddrText.setText(selectedAddrInfos.get(position));

            holder.cancelAddrView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetSelfAddr(holderRef, position);
                }
            });
        } else {//当前门店不支持自提
            holder.selfGetLayout.setVisibility(View.GONE);
        }

        // Tapping the pickup area opens the picker for this row's addresses; for hidden rows the
        // area is GONE and can't be tapped.
        holder.selfGetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddrDialog(holderRef, position);
            }
        });
        return convertView;
    }
}
