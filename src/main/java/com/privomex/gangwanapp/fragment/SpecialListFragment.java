/*
 * Shows a scrolling list of special-offer entries fetched from the server, each row with a banner
 * image, a description, a discount, a name and a reminder control. When the view is created it
 * shows a progress dialog and asks HttpUtil for list type 4. The callback runs on the UI thread:
 * it closes the dialog, turns the JSON info array into SpecicalListEntity objects, and then either
 * creates the inner adapter or swaps its items. The adapter sizes each banner from the screen
 * width, loads it through the shared ImageLoader and sends reminder clicks to ParkingHelper.
 * onCreate must run before onCreateView, because the dialog and image options it builds are used
 * there.
 */
package com.privomex.gangwanapp.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.SpecicalListEntity;
import com.privomex.gangwanapp.todaynew.TodayNewFragment;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.DisplayUtil;
import com.privomex.parking.ParkingHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpecialListFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final float designWidth = 640;
    public static final float designHeight = 290;
    /**
     * Page 1 is the only page ever requested, so this is the most entries a single load asks for.
     */
    private int pageSize = 500;// 分页数

    @ViewInject(R.id.reviewpass_listview)
    private ListView listView;
    private SpecialListAdapter adapter;
    private DisplayImageOptions imageOptions;
    /**
     * Created in onCreate, shown in onCreateView and dismissed by both request callbacks.
     */
    private DialogHelper loadingDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once and shared by every row's image load. The empty_pic placeholder covers
        // loading, an empty URI and failure; images are cached in memory and on disk and fade in
        // over 500 ms.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty_pic)
                .showImageForEmptyUri(R.drawable.empty_pic)
                .showImageOnFail(R.drawable.empty_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();

        Log.d("", "this == " + this);
        loadingDialog = new DialogHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root of fragment_will_online must be a RelativeLayout or
        // this cast throws.
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_will_online, null);
        ViewUtils.inject(view);
        // listView is assigned directly from the inflated view, so the code below does not depend
        // on the injection step having filled the field.
        listView = (ListView) view.findViewById(R.id.reviewpass_listview);
        // The request is queued before the click listener is set, and this is harmless. Its
        // callbacks are posted to the UI thread, so the list can only be filled after onCreateView
        // has returned.
        loadingDialog.showProgress("正在载入，请稍等.");
        loadSpecialList(4);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*
     * 当从任务回到家时执行onpause onstop
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        adapterView.getId();
    }

    /**
     * 加载特惠的价格列表
     *
     * @param type 列表类型
     */
    private void loadSpecialList(final int type) {
        Log.d("", "getSpecialList type == " + type);

        // Asks for page 1 only, with pageSize entries, and passes type through as text. For type 4
        // the query carries currentPage=1, pageSize=500 and type=4, in whatever order the HashMap
        // yields them.
        HashMap<String, String> params = new HashMap<>();
        params.put("currentPage", "1");// 当前页码
        params.put("pageSize", pageSize + "");// 分页
        params.put("type", type + "");// 列表类型

        HttpUtil.doGetAsync(getActivity(), ApiUrls.SPECIAL_EVENT_TIME_URL, params, new App.ResultCallback() {

            @Override
            public void onResponse2(final String response) {
                // The dialog is dismissed before the detach check, so it closes even when the
                // fragment is no longer attached. After that, a null activity means there is
                // nothing left to update, and the response is dropped.
                loadingDialog.dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                Log.d("", "getSpecialList444 response == " + response);

                JSONObject responseObj = JSON.parseObject(response);
                // Only result 1 counts as success. Any other value takes the toast branch below
                // and leaves the current list as it is.
                int result = responseObj.getInteger("result");
                if (1 == result) {
                    JSONObject dataJsonObj = responseObj.getJSONObject("data");
                    // data.info is read as an array of entry objects. Each one is copied field by
                    // field into a new entity, in server order.
                    JSONArray jsonObjs = dataJsonObj.getJSONArray("info");
                    int count = jsonObjs.size();
                    SpecicalListEntity entity;
                    JSONObject tempObj;
                    List<SpecicalListEntity> specicalList = new ArrayList<SpecicalListEntity>();
                    for (int i = 0; i < count; i++) {
                        tempObj = jsonObjs.getJSONObject(i);
                        entity = new SpecicalListEntity();
                        entity.setId(tempObj.getLong("id"));
                        entity.setMinDiscount(tempObj.getString("minDiscount"));// 优惠数
                        entity.setName(tempObj.getString("name"));
                        entity.setSaleDescription(tempObj.getString("saleDescription"));// 特惠说明
                        entity.setShowsImage(tempObj.getString("showsImage"));
                        entity.setTemplateType(tempObj.getString("templateType"));
                        entity.setIsNotice(tempObj.getString("isNotice"));// "1" 已订制 0 未定制

                        specicalList.add(entity);
                    }
                    // The first response creates the adapter and binds it. Later responses replace
                    // the adapter's list, notify it and bind it to the list view again.
                    if (null == adapter) {
                        adapter = new SpecialListAdapter(specicalList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.setItems(specicalList);
                        adapter.notifyDataSetChanged();
                        listView.setAdapter(adapter);
                    }
                } else {
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onRequestFailed(Request request, IOException e) {
                // Same order as in onResponse2: close the dialog first, then stop if the fragment
                // has lost its activity.
                loadingDialog.dismissProgress();
                if (getActivity() == null) {
                    return;
                }
                Log.d("", "e.toString() == " + e.toString());
                // checkNetwork shows its own toast and returns false when no usable network is
                // found. So this second toast appears only when a network exists and the request
                // still failed.
                if (NetworkUtil.checkNetwork(getActivity())) {
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Binds SpecicalListEntity rows to item_tnhisspecial_lv views and reuses recycled rows through
     * ViewHolder. setItems replaces the whole list, so callers must call notifyDataSetChanged
     * afterwards.
     */
    class SpecialListAdapter extends BaseAdapter {

        private List<SpecicalListEntity> items = null;
        /**
         * Starts at 720 but is replaced in the constructor by the device's screen width, which
         * drives every banner height.
         */
        private int screenWidth = 720;
        /**
         * Fallback banner size for rows whose entity lacks a positive image width and height: full
         * width, with the height scaled from the TodayNewFragment design ratio. This single
         * instance is applied to every such row.
         */
        private RelativeLayout.LayoutParams imageLayoutParams = null;

        public SpecialListAdapter(List<SpecicalListEntity> items) {
            super();
            this.items = items;
            screenWidth = DisplayUtil.getScreenWidth(getActivity());

            // Integer arithmetic: the product is formed before the division, so the result is
            // truncated only once, at the end.
            int height = screenWidth * TodayNewFragment.designItemHeight / TodayNewFragment.designWidth;
            imageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imageLayoutParams.height = height;
        }

        public SpecicalListEntity getEntity(int position) {
            return items.get(position);
        }

        public List<SpecicalListEntity> getItems() {
            return items;
        }

        public void setItems(List<SpecicalListEntity> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntity(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever setItems replaces the list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final SpecicalListEntity entity = items.get(position);
            final TextView limitTime;
            SpecialListAdapter.ViewHolder holder;
            // A row is inflated, and its child views cached in a ViewHolder tag, only when there
            // is no recycled view. A recycled row is rebound through its existing holder.
            if (convertView == null) {
                holder = new SpecialListAdapter.ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tnhisspecial_lv, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon_img);
                holder.tipView = (TextView) convertView.findViewById(R.id.img_tip);
                holder.discountView = (TextView) convertView.findViewById(R.id.zheshutv);
                holder.nameView = (TextView) convertView.findViewById(R.id.special_name);
                holder.limitTimeView = (TextView) convertView.findViewById(R.id.limittiem_tv);
                convertView.setTag(holder);
            } else {
                holder = (SpecialListAdapter.ViewHolder) convertView.getTag();
            }

            // Scales the banner to the full screen width while keeping the image's own aspect
            // ratio. For example, a 640 x 290 image on a 720-pixel-wide screen gets 720 * 290 /
            // 640 = 326 pixels (326.25 truncated).
            if (entity.getShowsImage_w() > 0 && entity.getShowsImage_h() > 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.iconView.getLayoutParams();
                layoutParams.height = screenWidth * entity.getShowsImage_h() / entity.getShowsImage_w();
                holder.iconView.setLayoutParams(layoutParams);
            } else {
                holder.iconView.setLayoutParams(imageLayoutParams);
            }

            // While loading, the placeholder is centered; once the bitmap arrives, the scale type
            // switches to FIT_XY so the image fills the computed height. A failed or cancelled
            // load leaves CENTER_INSIDE in place, so the failure placeholder stays centered.
            ImageLoader.getInstance().displayImage(entity.getShowsImage(), holder.iconView, imageOptions,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view2) {
                            ((ImageView) view2).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view2, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view2, Bitmap loadedImage) {
                            ((ImageView) view2).setScaleType(ImageView.ScaleType.FIT_XY);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view2) {
                        }
                    });

            // The tip container is looked up on every bind rather than cached in the holder. It is
            // hidden when the entry has no sale description.
            if (!TextUtils.isEmpty(entity.getSaleDescription())) {
                convertView.findViewById(R.id.img_tip_rl).setVisibility(View.VISIBLE);
                holder.tipView.setText(entity.getSaleDescription() + "");// 介绍
            } else {
                convertView.findViewById(R.id.img_tip_rl).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(entity.getMinDiscount())) {
                holder.discountView.setText(entity.getMinDiscount() + "");
                holder.discountView.setVisibility(View.VISIBLE);
            } else {
                holder.discountView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(entity.getName())) {
                holder.nameView.setText(entity.getName());
            }

            // The reminder control, including a fresh click listener, is rebuilt on every bind, so
            // a recycled row never keeps the previous entry's listener. The listeners capture the
            // final entity and limitTime.
            limitTime = holder.limitTimeView;
            // Only the exact string "0" takes the bell branch; "1", null and any other value fall
            // to the else branch.
            if ("0".equals(entity.getIsNotice())) {
                Drawable drawable = getResources().getDrawable(R.drawable.list_bell);
                // setCompoundDrawables draws with the drawable's current bounds, so the bounds are
                // set to its minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                limitTime.setCompoundDrawables(drawable, null, null, null);
                limitTime.setText("");
                limitTime.setOnClickListener(new View.OnClickListener() {// "0" 是可定制，点击可以定制提醒
                    @Override
                    public void onClick(View arg0) {
                        ParkingHelper.showBindDialog(getActivity(), entity.getId() + "", limitTime, "");
                    }
                });
            } else {
                limitTime.setCompoundDrawables(null, null, null, null);
                limitTime.setText("下次开售提醒");
                limitTime.setOnClickListener(new View.OnClickListener() {//"1" 提醒已定制
                    @Override
                    public void onClick(View arg0) {
                        // Login is checked first; when checkLoggedIn returns false, the click does
                        // nothing further here.
                        if (MainActivity.checkLoggedIn(getActivity())) {
                            ParkingHelper.showNotifySetSuccess(getActivity(), entity.getId() + "", limitTime, "");
                        }
                    }
                });
            }

            return convertView;
        }

        /**
         * Holds the child views looked up once per inflated row.
         */
        class ViewHolder {
            ImageView iconView;
            TextView tipView;
            TextView discountView;
            TextView nameView, limitTimeView;

        }
    }

}
