/*
 * Lists red packets for an offline item below a header showing the total amount and how many
 * packets are taken and left. onCreate sets the layout and lets ViewUtils.inject fill the
 * @ViewInject fields and bind the @OnClick ids; initViews then adds the header and starts a GET
 * for the id passed as off_line_id. The callback fills the header and sets a new HbAdapter, and on
 * request failure the loading cover turns into a tap-to-retry prompt. Back, a my-gift-bag link and
 * a header button lead to other screens.
 */
package com.privomex.shake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.MainActivity;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.entity.HbEntity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.view.NorSpeListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class GetedHbActivity extends Activity implements View.OnClickListener {
    private String offLineId;
    private TextView useButton;
    private TextView countPriceView;
    private TextView tipsView;
    /**
     * listView and loadingLayout are filled by ViewUtils.inject in onCreate, so they are null
     * until then.
     */
    @ViewInject(R.id.shake_hb_res_list)
    private NorSpeListView listView;
    @ViewInject(R.id.loading_rl)
    private RelativeLayout loadingLayout;
    private HbAdapter hbAdapter;

    private void initViews() {
        offLineId = getIntent().getStringExtra("off_line_id");
        // Pull-to-refresh and load-more are both off, so the list is filled only by loadPackages.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        // The header comes from its own layout, so its views are looked up inside it rather than
        // in the activity's content view.
        View view = View.inflate(this, R.layout.activity_shake_hb_res, null);
        useButton = (TextView) view.findViewById(R.id.usein);
        countPriceView = (TextView) view.findViewById(R.id.countpri);
        tipsView = (TextView) view.findViewById(R.id.tipss1);
        useButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens MainActivity on top of this screen without finishing it.
                Intent in = new Intent(GetedHbActivity.this, MainActivity.class);
                startActivity(in);
            }
        });
        // The header is added before loadPackages can set any adapter.
        listView.addHeaderView(view);
        loadPackages();
    }

    /**
     * 显示加载错误提示
     */
    private void showLoadError() {
        loadingLayout.setVisibility(View.VISIBLE);
        final TextView tipText = (TextView) loadingLayout.findViewById(R.id.loading_tip);
        final ProgressBar progressBar = (ProgressBar) loadingLayout.findViewById(R.id.loading_progress);
        progressBar.setVisibility(View.INVISIBLE);
        // The retry handler clears itself after calling loadPackages again, so each error display
        // allows one retry until the next failure reinstalls it.
        loadingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                tipText.setText("  Loading...");
                loadPackages();
                loadingLayout.setOnClickListener(null);
            }
        });
        // Network type 2 selects the poor-connection message; any other value selects the
        // server-failure message.
        String tip = NetworkUtil.getNetworkType(this) == 2 ? "网络不给力哦，请检查网络连接.点击重试." : "连接服务器失败.点击重试..";
        tipText.setText(tip);
    }

    /**
     * 加载红包列表
     */
    private void loadPackages() {
        HashMap<String, String> params = new HashMap<>();
        params.put("off_pro_id", offLineId);
        // Sends the offline id as off_pro_id, with type fixed at 1.
        params.put("type", "1");
        HttpUtil.doGetAsync(this, ApiUrls.SAVE_OFFLINE_MID_LINK_URL, params, new App.ResultCallback() {

            @Override
            public void onRequestFailed(Request request, IOException e) {
                showLoadError();
            }

            @Override
            public void onResponse2(String data) {
                // The cover is made INVISIBLE on any response, so it keeps its layout space.
                loadingLayout.setVisibility(View.INVISIBLE);
                Log.e("DevTrace", "getPackage == " + data);
                try {
                    JSONObject jData = JSON.parseObject(data);
                    // Success is the text "1" in result; a missing result fails this comparison
                    // and takes the error branch.
                    if ("1".equals(jData.getString("result"))) {
                        JSONObject jd = jData.getJSONObject("data");
                        countPriceView.setText(jd.getString("couponInfo_amount"));
                        // E.g. coupon_count 3 and totalCount_coupon 7 give "已有3个红包被抢光，还有7个红包等你抢".
                        tipsView.setText("已有" + jd.getString("coupon_count") + "个红包被抢光，还有"
                                + jd.getString("totalCount_coupon") + "个红包等你抢");
                        // Without offlineA_jArray no adapter is set on this load.
                        if (jd.containsKey("offlineA_jArray")) {
                            JSONArray ja = jd.getJSONArray("offlineA_jArray");
                            // The array is serialised back to text and parsed into HbEntity
                            // objects; each load builds a new adapter rather than updating the old
                            // one.
                            List<HbEntity> datas = JSON.parseArray(ja.toJSONString(), HbEntity.class);
                            if (datas != null) {
                                hbAdapter = new HbAdapter(datas);
                                listView.setAdapter(hbAdapter);
                            }
                        }
                    } else {
                        String msg = jData.getString("msg");
                        // Falls back to the generic server-failure text when msg is null or empty.
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(GetedHbActivity.this, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(GetedHbActivity.this, "连接服务器失败.点击重试..", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Any parse or lookup error is only logged; the cover is already hidden and
                    // the header keeps whatever was set before the error.
                    Log.d("DevLog", "e.tosString == " + e.toString());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 红包列表项适配器
     */
    public class HbAdapter extends BaseAdapter {
        /**
         * The list passed in is held as given; setEntities swaps it but does not call
         * notifyDataSetChanged.
         */
        private List<HbEntity> entities;

        public HbAdapter(List<HbEntity> entities) {
            this.entities = entities;
        }

        public List<HbEntity> getEntities() {
            return entities;
        }

        public void setEntities(List<HbEntity> entities) {
            this.entities = entities;
        }

        @Override
        public int getCount() {
            return entities.size();
        }

        @Override
        public Object getItem(int position) {
            return entities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HbViewHolder hbViewHolder;
            if (convertView == null) {
                hbViewHolder = new HbViewHolder();
                convertView = LayoutInflater.from(GetedHbActivity.this).inflate(R.layout.shake_hb_list_item, null);
                hbViewHolder.mobileText = (TextView) convertView.findViewById(R.id.phone_tv1);
                hbViewHolder.priceText = (TextView) convertView.findViewById(R.id.price22_tv);
                hbViewHolder.timeText = (TextView) convertView.findViewById(R.id.time_tv1);
                hbViewHolder.bestImg = (ImageView) convertView.findViewById(R.id.isbest22_tv);
                convertView.setTag(hbViewHolder);
            } else {
                hbViewHolder = (HbViewHolder) convertView.getTag();
            }
            HbEntity hbEntity = entities.get(position);
            hbViewHolder.mobileText.setText(hbEntity.mobile);
            // The amount is shown with 元 appended, e.g. 5 becomes "5元".
            hbViewHolder.priceText.setText(hbEntity.couponInfo_amount + "元");
            hbViewHolder.timeText.setText(hbEntity.addTime);
            // A best value of "0" hides the badge with INVISIBLE so the row keeps its layout; any
            // other value, including null, shows it.
            if ("0".equals(hbEntity.best)) {
                hbViewHolder.bestImg.setVisibility(View.INVISIBLE);
            } else {
                hbViewHolder.bestImg.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        class HbViewHolder {
            TextView mobileText;
            TextView priceText;
            TextView timeText;
            ImageView bestImg;
        }
    }

    @Override
    @OnClick({R.id.back_img, R.id.tomy_pack_tv})
    public void onClick(View v) {
        // The ids routed here come from the @OnClick annotation, bound by ViewUtils.inject.
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            // Opens MyGiftActivity with 0 under its fromExtraKey extra.
            case R.id.tomy_pack_tv:
                // 查看我的礼品袋
                startActivity(new Intent(this, MyGiftActivity.class).putExtra(MyGiftActivity.fromExtraKey, 0));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shake_hb_res1);
        // Injection runs after setContentView, which supplies the views it looks up, and before
        // initViews, which uses listView.
        ViewUtils.inject(this);
        initViews();
    }

}
