/*
 * Shows a tenant's unpaid bills from a query result, lets the user pick which bill amounts and
 * late penalties to pay, and starts payment for the picked ones. The JSON in the "result" extra
 * fills the header, the running total and the list. The inner adapter keeps two per-row flag
 * lists, and the row click handlers and the select-all icon update them together with the total
 * field. Paying asks for confirmation, sends the selected ids to the server and, on success, opens
 * JFPayActivity with request code 0; its OK result closes this screen with RESULT_OK. Rows of 5000
 * or more can open SplitOrderActivity with request code 1, and its OK result reloads the list from
 * the server using the stored codes.
 */
package com.privomex.gangwanapp.water;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.WYQueryResultEntity;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.util.UserUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 物业后台查询结果
 * 页面关闭时用setResult(-1)
 */
public class WYQueryResultActivity extends Activity implements View.OnClickListener{

    @ViewInject(R.id.data_list)
    private ListView dataList;//查询结果展示

    @ViewInject(R.id.zuhuname)
    private TextView name;//租户名称

    @ViewInject(R.id.heji1_cb)
    private ImageView checkAll;//选中所有

    @ViewInject(R.id.heji_tv)
    private TextView heji;

    @ViewInject(R.id.topay_btn)
    private Button payBtn;//缴费按钮

    /**
     * Running sum of the checked bill amounts and penalties that heji shows; row clicks add to it
     * or subtract from it, and the pay button will not proceed while it is zero.
     */
    private float total;//总费用
    /**
     * Total as the server delivered it; turning select-all back on restores this value and does
     * not add the rows up again.
     */
    private float originaltotal;//总费用
    /**
     * Raw JSON from the "result" extra, parsed only in onCreate.
     */
    private String resultJson;//查询结果
    /**
     * Bills parsed from "los"; it starts as an empty list so the adapter still has a list to count
     * if parsing yields null.
     */
    private List<WYQueryResultEntity> list = null;
    private ResultAdapter adapter;
    /**
     * Shown in the header after the "租户： " prefix.
     */
    private String tenement;//租户名
    /**
     * Read from the "name" key and used only in the pay confirmation text.
     */
    private String ownerName;//弹框姓名
    /**
     * userCode and searchCode keep the values from the last successful load, so the split screen
     * and a later refresh use the same keys.
     */
    private String userCode;
    private String searchCode;
    /**
     * Progress dialog created in onCreate and shown before a submit or a refresh; every network
     * callback dismisses it.
     */
    private DialogHelper dialog;

    /**
     * Bound through the xutils OnClick annotation, so these clicks only reach this method after
     * ViewUtils.inject has run in onCreate.
     */
    @Override
    @OnClick({R.id.back_img, R.id.topay_btn, R.id.heji1_cb})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;

            case R.id.heji1_cb:
                // Turning select-all off zeroes the total and turning it on restores the server
                // total; for example, with originaltotal 120.5, a deselect shows 0.0 and a select
                // shows 120.5 again.
                if(checkAll.isSelected()){
                    checkAll.setSelected(false);
                    total=0;
                    heji.setText(""+total);
                }else {
                    checkAll.setSelected(true);
                    total=originaltotal;
                    heji.setText(""+total);
                }
                // Both flags of every row are set from the icon's new state, so this call must
                // follow the toggle above; the list is then redrawn so the row icons match.
                adapter.setAllChecked(checkAll.isSelected());
                adapter.notifyDataSetChanged();
                break;

            case R.id.topay_btn:
                // Nothing is submitted while the running total is zero, for example after
                // select-all has been turned off.
                if(total==0){
                    Toast.makeText(this, "请选择缴费项目", Toast.LENGTH_LONG).show();
                    return;
                }
                // ownerName comes from the latest query or refresh response.
                DialogHelper.showStyledConfirmDialog(this, "提示", "尊敬的示例平台用户:\n         " +
                                "你即将为示例商场租户\"" +ownerName +"\"支付相关租赁费用，请您仔细确认您所填写的费用信息准确无误后再行付款。", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                //添加提交数据等待框
                                dialog.showProgress("正在提交数据，请稍等.");
                                submitPayment();

                            }
                        }, "取消", null , 14, 0xFF444444
                );
                break;

        }
    }

    //提交缴费信息
    private void submitPayment() {
        // Builds two comma-joined id strings from the adapter's flag lists, each id followed by a
        // comma. For example, rows with ids 11 and 15 checked and only 11's penalty checked give
        // ids "11,15," and ids2 "11,". A penalty can only be checked while its row amount is
        // checked, so ids2 always lists a subset of ids.
        String ids = "";
        String penaltyIds = "";
        for (int i = 0; i < adapter.getEntities().size(); i++) {
            if(adapter.getChecked().get(i)){
                ids += adapter.getEntities().get(i).getId()+",";
            }
            // penaltyIds collects the entities whose penalty is selected, as the shown total counts them.
            if(adapter.getPenaltyChecked().get(i)){
                penaltyIds += adapter.getEntities().get(i).getId()+",";
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("ids", ids);
        params.put("ids2", penaltyIds);
        params.put("username", UserUtil.getUserName(this));
        Log.d("gww", "ids == " + ids);
        Log.d("gww", "ids2 == " + penaltyIds);

        // On a response whose result is "0", the server's order ids, order numbers and amounts go
        // to JFPayActivity under request code 0, and onActivityResult pairs that code with closing
        // this screen. Any other result, or a network failure, only shows a toast and leaves the
        // selection as it is.
        HttpUtil.doGetAsync(this, ApiUrls.LIFEPAY_FIRST3_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                dialog.dismissProgress();
                Log.d("gww", "e.toString() == " + e.toString());
                Toast.makeText(WYQueryResultActivity.this, "提交数据失败，请重试.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onResponse2(String response) {
                dialog.dismissProgress();
                Log.d("gww", "wwresponse == " + response);
                JSONObject obj = JSON.parseObject(response);
                if ("0".equals(obj.get("result").toString())) {
                    Intent intent = new Intent(WYQueryResultActivity.this, JFPayActivity.class);
                    intent.putExtra("orderId", obj.getString("ids"));
                    intent.putExtra("orderTotalprice", obj.getFloat("totalPrice"));
                    intent.putExtra("orderNo", obj.getString("order_ids"));
                    intent.putExtra("orderTotalprice", obj.getFloat("totalPrice"));
                    intent.putExtra("totalServiceCharge", obj.getFloat("totalServiceCharge"));
                    intent.putExtra("totalTransferAmount", obj.getFloat("totalTransferAmount"));
                    intent.putExtra(JFPayActivity.FROM_WHERE_KEY, 1);
                    startActivityForResult(intent, 0);
                } else {
                    Toast.makeText(WYQueryResultActivity.this, "提交数据失败，请重试.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Reloads the bills after a split order, sending fixed charge type, bill type, city and
     * company values together with the stored codes. A success replaces the header fields, the
     * server total and the list the same way onCreate does, then marks select-all and every row as
     * checked, so the shown total matches the flags.
     */
    private void refreshData(String usercode, String searchcode){

        HashMap<String, String> params = new HashMap<>();
        params.put("usercode", usercode);
        params.put("charge_type", "5");
        params.put("billtype", "0");
        params.put("city", "nn");
        params.put("company", "hy");
        params.put("searchcode", searchcode);
        params.put("username", UserUtil.getUserName(this));

        HttpUtil.doGetAsync(this, ApiUrls.RENTAL_AFT_SECOND_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                dialog.dismissProgress();
                Log.d("gww", "e.toString() == " + e.toString());
            }

            @Override
            public void onResponse2(String response) {
                dialog.dismissProgress();
                Log.d("gww", "gresponse == " + response);
                JSONObject obj = JSON.parseObject(response);
                if ("0".equals(obj.get("result").toString())) {
                    tenement = obj.getString("tenement");
                    ownerName = obj.getString("name");
                    userCode = obj.getString("usercode");
                    searchCode = obj.getString("searchcode");
                    name.setText("租户： " + tenement);
                    total = Float.valueOf(obj.getString("total"));
                    originaltotal = total;
                    heji.setText(""+total);
                    checkAll.setSelected(true);
                    List<WYQueryResultEntity> l = JSON.parseArray(obj.getJSONArray("los").toJSONString(),WYQueryResultEntity.class);
                    // If "los" parses to null, the previous list is kept and its rows stay on
                    // screen.
                    if (l != null) {
                        list = l;
                    }
                    if(adapter!=null){
                        adapter.setEntities(list);
                        // setEntities alone does not resize the flag lists; this call rebuilds
                        // them to the new entity count, because getView and submitPayment index
                        // them by position.
                        adapter.resetChecks(true);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(WYQueryResultActivity.this, "刷新失败,请重试", Toast.LENGTH_LONG).show();
                    // A refresh that does not succeed closes the screen with RESULT_OK, the same
                    // result a finished payment returns.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });
    }

    /**
     * Request 0 is the payment screen started by submitPayment and request 1 is the split screen
     * started from a row; results other than RESULT_OK are ignored for both.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        if(requestCode == 1 && resultCode == RESULT_OK){
            // This progress dialog is dismissed in both refreshData callbacks.
            dialog.showProgress("正在刷新，请稍等.");
            refreshData(userCode, searchCode);
        }
    }

    /**
     * ViewUtils.inject must run before any view field is used, since the header and the total are
     * written right after it. The extra must hold a JSON object with the keys tenement, name,
     * usercode, searchcode, total and los; total is read as a string and parsed to a float.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wy_query_result);
        ViewUtils.inject(this);
        list = new ArrayList<>();
        resultJson = getIntent().getStringExtra("result");
        JSONObject obj = (JSONObject) JSON.parse(resultJson);
        tenement = obj.getString("tenement");
        ownerName = obj.getString("name");
        userCode = obj.getString("usercode");
        searchCode = obj.getString("searchcode");
        name.setText("租户： " + tenement);
        total = Float.valueOf(obj.getString("total"));
        originaltotal = total ;
        heji.setText(""+total);
        checkAll.setSelected(true);
        List<WYQueryResultEntity> l = JSON.parseArray(obj.getJSONArray("los").toJSONString(),WYQueryResultEntity.class);
        if (l != null) {
            list = l;
        }
        // The adapter starts with every flag true, which matches select-all being selected and the
        // total being the server total.
        adapter = new ResultAdapter(list);
        dialog = new DialogHelper(this);
        dataList.setAdapter(adapter);
    }

    /**
     * Holds the bills and two Boolean lists indexed by row position, one for each bill amount and
     * one for its penalty. Both lists must stay as long as entities, because getView,
     * setAllChecked and submitPayment index them by position. Row clicks change these flags and
     * the activity's total together.
     */
    class ResultAdapter extends BaseAdapter {

        private List<WYQueryResultEntity> entities = null;
        private List<Boolean> checked = null;//查询结果每条是否选中(总费用部分)
        private List<Boolean> penaltyChecked = null;//查询结果每条是否选中(滞纳金部分)

        public ResultAdapter(List<WYQueryResultEntity> entitys) {
            this.entities = entitys;
            checked = new ArrayList<Boolean>();
            penaltyChecked = new ArrayList<Boolean>();
            for (int i = 0; i < entitys.size(); i++) {
                checked.add(true);
                penaltyChecked.add(true);
            }
        }

        /**
         * Gives both flags of every row the same value; the parameter hides the checked field,
         * which is why the field is reached through this.
         */
        private void setAllChecked(boolean checked){
            for (int i= 0; i < entities.size(); i++) {
                this.checked.set(i, checked);
                this.penaltyChecked.set(i, checked);
            }
        }

        public WYQueryResultEntity getEntity(int position) {
            return entities.get(position);
        }

        public List<WYQueryResultEntity> getEntities() {
            return entities;
        }

        public void setEntities(List<WYQueryResultEntity> entitys) {
            entities = entitys;
        }

        /**
         * Clears both flag lists and refills them with one true entry per current entity, so after
         * setEntities their lengths match again.
         */
        public void resetChecks(boolean selected){
            checked.clear();
            penaltyChecked.clear();
            for (int i = 0; i < entities.size(); i++) {
                checked.add(true);
                penaltyChecked.add(true);
            }
        }

        public List<Boolean> getChecked() {
            return checked;
        }

        /**
         * A list passed here or to setPenaltyChecked must be as long as entities, or the position
         * lookups will not line up.
         */
        public void setChecked(List<Boolean> checked) {
            this.checked = checked;
        }

        public List<Boolean> getPenaltyChecked() {
            return penaltyChecked;
        }

        public void setPenaltyChecked(List<Boolean> penaltyChecked) {
            this.penaltyChecked = penaltyChecked;
        }

        @Override
        public int getCount() {
            return entities.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntity(position);
        }

        /**
         * Row ids are list positions, not bill ids.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Row views are recycled through ViewHolder, so each bind resets icon selection,
         * clickability, listeners and the split button from this position's flags. The listeners
         * capture position and entity, so they are attached again on every bind.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(WYQueryResultActivity.this).inflate(R.layout.wy_query_re_list_item, null);
                viewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.istotalcheck);
                viewHolder.feeType = (TextView) convertView.findViewById(R.id.feetype);
                viewHolder.shopInfo = (TextView) convertView.findViewById(R.id.pwinfo);
                viewHolder.amount = (TextView) convertView.findViewById(R.id.jine);
                viewHolder.penaltyCheckIcon = (ImageView) convertView.findViewById(R.id.iswycheck);
                viewHolder.penaltyAmount = (TextView) convertView.findViewById(R.id.wyjine);
                viewHolder.brand = (TextView) convertView.findViewById(R.id.pinpai);
                viewHolder.period = (TextView) convertView.findViewById(R.id.qijian);
                viewHolder.splitButton = (Button)convertView.findViewById(R.id.chadan_btn);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final WYQueryResultEntity entity = entities.get(position);

            final ImageView checkIcon = viewHolder.checkIcon;
            final ImageView penaltyCheckIcon = viewHolder.penaltyCheckIcon;
            if (checked.get(position)) {
                checkIcon.setSelected(true);
            } else {
                checkIcon.setSelected(false);
            }
            // A click on the amount icon moves the total by the bill price and carries the penalty
            // with it. For example, with total 100, price 30 and penalty 5 all checked, unchecking
            // gives 100 - 30 = 70, then 70 - 5 = 65; checking again gives 65 + 30 = 95, and the
            // rechecked penalty brings it back to 100.
            checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checked.set(position, !checked.get(position));
                    if (checked.get(position)) {
                        penaltyCheckIcon.setClickable(true);
                        checkIcon.setSelected(true);
                        total = PriceFormatter.add(total, Float.valueOf(entity.getTotalPrice())) ;
                        heji.setText(""+total);
                        //联动效果
                        if(!penaltyChecked.get(position)){
                            penaltyChecked.set(position, true);
                            penaltyCheckIcon.setSelected(true);
                            total = PriceFormatter.add(total, Float.valueOf(entity.getPenalty()));
                            heji.setText(""+total);
                        }
                    } else {
                        // Once the amount is unchecked, the penalty icon stops taking clicks, so a
                        // penalty cannot be selected on its own.
                        penaltyCheckIcon.setClickable(false);
                        checkIcon.setSelected(false);
                        total = PriceFormatter.subtract(total,Float.valueOf(entity.getTotalPrice())) ;
                        heji.setText(""+total);
                        if(penaltyChecked.get(position)){
                            penaltyChecked.set(position, false);
                            penaltyCheckIcon.setSelected(false);
                            total = PriceFormatter.subtract(total, Float.valueOf(entity.getPenalty()));
                            heji.setText(""+total);
                        }
                    }
                }
            });

            if (penaltyChecked.get(position)) {
                penaltyCheckIcon.setSelected(true);
            } else {
                penaltyCheckIcon.setSelected(false);
            }
            // Penalty clicks move the total only by the penalty amount and leave the amount flag
            // unchanged.
            penaltyCheckIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    penaltyChecked.set(position, !penaltyChecked.get(position));
                    if (penaltyChecked.get(position)) {
                        penaltyCheckIcon.setSelected(true);
                        total = PriceFormatter.add(total, Float.valueOf(entity.getPenalty()));
                        heji.setText(""+total);
                    } else {
                        penaltyCheckIcon.setSelected(false);
                        total = PriceFormatter.subtract(total, Float.valueOf(entity.getPenalty()));
                        heji.setText(""+total);
                    }
                }
            });

            // This runs after setOnClickListener because attaching a click listener makes a view
            // clickable again; if it ran earlier, the penalty icon of an unchecked row would still
            // take clicks.
            if (checked.get(position)) {
                penaltyCheckIcon.setClickable(true);
            } else {
                penaltyCheckIcon.setClickable(false);
            }
            // Only charge types 2, 3, 4, 7, 8 and 9 set a label; for any other type the text view
            // keeps whatever it showed before.
            if ("2".equals(entity.getCharge_type())) {
                viewHolder.feeType.setText("物业费");
            } else if ("3".equals(entity.getCharge_type())) {
                viewHolder.feeType.setText("租金费");
            } else if ("4".equals(entity.getCharge_type())) {
                viewHolder.feeType.setText("商业管理费");
            } else if ("7".equals(entity.getCharge_type())) {
                viewHolder.feeType.setText("pos机租金");
            } else if ("8".equals(entity.getCharge_type())) {
                viewHolder.feeType.setText("会员维护费");
            } else if ("9".equals(entity.getCharge_type())) {
                viewHolder.feeType.setText("场地使用费");
            }
            viewHolder.shopInfo.setText("铺位号: " + entity.getUser_address() + "   账单年月: " + entity.getBilldate());
            // The displayed amounts go through PriceFormatter, while the total is computed with
            // Float.valueOf on the same strings.
            viewHolder.amount.setText("￥" + PriceFormatter.formatPrice(entity.getTotalPrice()));
            viewHolder.penaltyAmount.setText("￥" + PriceFormatter.formatPrice(entity.getPenalty()));
            viewHolder.brand.setText("品牌: " + entity.getBrand());
            viewHolder.period.setText("费用期间: " + entity.getRange());

            // A price that fails to parse stays at 0, which hides the split button; for example,
            // "5000" shows the button and "4999.99" hides it.
            float jine = 0;
            try{
                jine = Float.valueOf(entity.getTotalPrice());
            }catch (Exception e){

            }
            if(jine >= 5000){
                viewHolder.splitButton.setVisibility(View.VISIBLE);
                viewHolder.splitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The split screen receives the stored codes plus this bill's id and
                        // price; its OK result comes back under request code 1 and triggers
                        // refreshData.
                        Intent intent = new Intent(WYQueryResultActivity.this, SplitOrderActivity.class);
                        intent.putExtra("usercode", userCode);
                        intent.putExtra("searchcode", searchCode);
                        intent.putExtra("id", entity.getId());
                        intent.putExtra("jine", entity.getTotalPrice());
                        startActivityForResult(intent, 1);
                    }
                });
            }else{
                viewHolder.splitButton.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Keeps the row's child views so that a recycled row does not look them up with
         * findViewById again.
         */
        class ViewHolder {
            ImageView checkIcon;//总费用选中
            TextView feeType;//费用类型
            TextView shopInfo;//铺位号以及账单年月
            TextView amount;//总费用
            ImageView penaltyCheckIcon;//滞纳金选中
            TextView penaltyAmount;//滞纳金费用
            TextView brand;//品牌
            TextView period;//费用期间
            Button splitButton;//拆单按钮
        }
    }

}
