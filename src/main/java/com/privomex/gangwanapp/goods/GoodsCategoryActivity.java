/*
 * Shows a paged, sortable grid of goods fetched over HTTP, where the fromWhere extra picks the
 * request URL, the filter parameter and how the JSON reply is parsed. onCreate reads the extras,
 * sets the heading and URL, and starts the first load. After that the sort tabs and the
 * pull-to-refresh gestures call loadGoods with a sort code and a page mode. The callbacks of
 * loadGoods either replace or extend goodsList, which the grid adapter was built on, and then
 * notify the adapter. notLoading is cleared for each request and set again in both callbacks, and
 * each sort tab and pull gesture checks it first, so none of them starts a second load while one
 * is running.
 */
package com.privomex.gangwanapp.goods;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.adapter.GoodsCategoryAdapter;
import com.privomex.gangwanapp.net.NetworkUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.GoodsCategoryEntity;
import com.privomex.gangwanapp.entity.GoodsCategoryListEntity;
import com.privomex.gangwanapp.todaynew.GoodsDetailActivity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/*
商品分类Activity
 */
public class GoodsCategoryActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * fromWhere values 256 and 512 filter by keyword. The keyword is sent as goodsClassId, with
     * source set to country or class respectively.
     */
    public static final int FLAG_LOW = 0x100;
    public static final int FLAG_HIGH = 0x200;


    private ImageView backImg;
    private TextView allTab, salesVolumeTab, priceTab, filterTab;
    private TextView categoryNameView;
    private PullToRefreshGridView pullRefreshGrid;
    private GridView gridView;
    private List<GoodsCategoryListEntity> goodsList;
    private GoodsCategoryAdapter goodsAdapter;
    private DialogHelper loadingDialog;

    // 加载的页码
    private int currentPage = 1;

    // 销量标识
    private int salesAscending = 0;
    // 价格标识
    private int priceAscending = 0;
    private int filterFlag = 0;

    // 页面加载条数
    private int pageSize = 26;

    // 排序标识
    private int orderBy = -1;
    // 未在加载标识
    private boolean notLoading = true;

    public static String FROM_WHERE_KEY = "fromwhere";
    public static String STORE_ID_KEY = "storeid";
    public static String KEYWORD_KEY = "keyword";
    /**
     * Extra holding the heading used when fromWhere is not 0 or 2.
     */
    public final static String TITLE_EXTRA_KEY = "title_emu";

    public String keyword = "";
    public String storeId = "";
    private String goodsClassId;
    private int fromWhere = 0;
    /**
     * Chosen once in onCreate from fromWhere and used unchanged by every loadGoods call.
     */
    public String requestUrl= "";
    public String couponId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_category_layout);

        // fromWhere selects endpoint and query: 0 filters by goodsClassId, 1 by sf_id on the
        // special-activity floor URL, 2 by couponId, FLAG_LOW (country) and FLAG_HIGH (class) by
        // keyword. Any other value uses the list URL with no filter. Missing string extras come
        // back null.
        goodsClassId = getIntent().getStringExtra("goodsClassId");
        fromWhere = getIntent().getIntExtra(FROM_WHERE_KEY, 0);
        storeId = getIntent().getStringExtra(STORE_ID_KEY);
        keyword = getIntent().getStringExtra(KEYWORD_KEY);
        couponId = getIntent().getStringExtra("coupon_id");
        Log.e("gww", "mKeyWord == " + keyword);
        Log.e("gww", "mFromWhere == " + fromWhere);
        Log.e("gww", "mCoupon_id == " + couponId);


        loadingDialog = new DialogHelper(this);
        backImg = (ImageView) findViewById(R.id.back_img);
        categoryNameView = (TextView) findViewById(R.id.category_name);
        // Modes 0 and 2 start with a fixed heading that onSuccess may replace with the class name
        // from the reply. All other modes read the heading from the title extra.
        if (fromWhere == 0 || 2 == fromWhere) {
            categoryNameView.setText("商品列表");
            requestUrl = ApiUrls.GOODS_LIST_BY_NEW_URL;
        }
        else if (1 == fromWhere) {
            requestUrl = ApiUrls.SPECIAL_ACTIVITY_FLOOR_GOODS_URL;
            String title = getIntent().getStringExtra(TITLE_EXTRA_KEY);
            categoryNameView.setText(title);
        }
        else {
            String title = getIntent().getStringExtra(TITLE_EXTRA_KEY);
            categoryNameView.setText(title);
            requestUrl = ApiUrls.GOODS_LIST_BY_NEW_URL;
        }

        allTab = (TextView) findViewById(R.id.all_all);
        salesVolumeTab = (TextView) findViewById(R.id.sales_volume_radio);
        priceTab = (TextView) findViewById(R.id.price_radio);
        filterTab = (TextView) findViewById(R.id.filter_radio);
        backImg.setOnClickListener(this);
        allTab.setOnClickListener(this);
        salesVolumeTab.setOnClickListener(this);
        priceTab.setOnClickListener(this);
        filterTab.setOnClickListener(this);
        pullRefreshGrid = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
        // Item clicks and the adapter go on the inner GridView, while refresh gestures are handled
        // by its PullToRefreshGridView wrapper.
        gridView = pullRefreshGrid.getRefreshableView();
        gridView.setOnItemClickListener(GoodsCategoryActivity.this);
        goodsList = new ArrayList<>();
        // Starts the first request in mode 0, with the progress dialog and no sort. goodsList must
        // exist before this call, and the success callback also uses goodsAdapter, which is
        // assigned just below.
        loadGoods(-1, 0);

        // The All tab starts selected, matching the unsorted first load.
        allTab.setSelected(true);
        goodsAdapter = new GoodsCategoryAdapter(this, goodsList);
        gridView.setAdapter(goodsAdapter);

        // Both gestures send the stored orderBy field, so refreshing or paging keeps the sort the
        // user last chose.
        pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                if (!notLoading) {
                    Toast.makeText(GoodsCategoryActivity.this, "正在加载，请稍等.", Toast.LENGTH_SHORT).show();
                } else {
                    // Pull down goes back to page 1. In mode 1 the list is cleared only when the
                    // reply succeeds, so the old items stay visible if the request fails.
                    currentPage = 1;
                    loadGoods(orderBy, 1);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                if (!notLoading) {
                    Toast.makeText(GoodsCategoryActivity.this, "正在加载，请稍等.", Toast.LENGTH_SHORT).show();
                } else {
                    // The page counter is advanced before sending, and onFailure steps it back in
                    // mode 2. Example: on page 1 a pull up sends currentPage=2; if that fails,
                    // currentPage returns to 1 and the next pull up asks for page 2 again.
                    currentPage++;
                    loadGoods(orderBy, 2);
                }
            }
        });
    }

    // pageIndex: 0 first load (with progress dialog), 1 reload from first page, 2 append next page
    private void loadGoods(int orderBy, int pageIndex) {

        // Cleared here and set to true again at the end of both onSuccess and onFailure. The
        // gestures and sort tabs check it before calling.
        notLoading = false;
        RequestParams params = new RequestParams();
        HttpUtils httpUtils = new HttpUtils();

        params.addQueryStringParameter("pageSize", "" + pageSize);

        // Modes 0 and 1 always ask for page 1. Only mode 2 sends the running currentPage.
        if (2 != pageIndex)
            params.addQueryStringParameter("currentPage", "" + 1);
        else
            params.addQueryStringParameter("currentPage", "" + currentPage);

        // At most one filter applies for a given fromWhere. Mode 1 sends the goodsClassId extra
        // under the name sf_id, and the keyword modes send keyword under goodsClassId. Any other
        // fromWhere sends no filter at all.
        if (fromWhere == 0) {
            params.addQueryStringParameter("goodsClassId", goodsClassId);
            Log.e("gww", "mFromWhere2323232323 == " + fromWhere);
        }

        if (1 == fromWhere)
            params.addQueryStringParameter("sf_id", goodsClassId);

        if (2 == fromWhere) {
            params.addQueryStringParameter("couponId", couponId);
        }

        if (FLAG_LOW == fromWhere) {
            params.addQueryStringParameter("goodsClassId", keyword);
            params.addQueryStringParameter("source", "country");
        }

        if (FLAG_HIGH == fromWhere) {
            params.addQueryStringParameter("goodsClassId", keyword);
            params.addQueryStringParameter("source", "class");
        }
        // -1 means no sort, so the parameter is left out. The tabs send codes 0 to 4.
        if (orderBy != -1)
            params.addQueryStringParameter("orderBy", "" + orderBy);
        Log.e("gww", "sendsendsendsendsendsendsend == " + fromWhere);
        httpUtils.send(HttpRequest.HttpMethod.GET, requestUrl, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Only the first load shows the progress dialog; both callbacks dismiss it
                        // in every mode.
                        if (pageIndex == 0)
                            loadingDialog.showProgress("正在载入，请稍等.");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadingDialog.dismissProgress();
                        String content = responseInfo.result;
                        Log.d("bay", "responseInfo.result == " + content);
                        List<GoodsCategoryListEntity> goodsListTemp = null;
                        // In modes 0 and 1 the list is replaced: it is cleared and the page
                        // counter reset before the new items are added. In mode 2 the items are
                        // appended.
                        if (2 != pageIndex) {
                            goodsList.clear();
                            currentPage = 1;
                        }

                        // Response shapes differ. For 0, 2, FLAG_LOW and FLAG_HIGH the whole body
                        // maps to GoodsCategoryEntity; for 1 the goods sit in data.floorGoodsList.
                        // For other fromWhere values nothing is parsed, so a reload leaves the list
                        // empty.
                        if (fromWhere == 0 || 2 == fromWhere || FLAG_LOW == fromWhere || FLAG_HIGH == fromWhere) {
                            // The goods list read from the entity may be null; the null check
                            // below then adds nothing.
                            GoodsCategoryEntity categoryEntity = JSON.parseObject(
                                    content, GoodsCategoryEntity.class);
                            goodsListTemp = categoryEntity.getGoodsList();
                            // Only modes 0 and 2 take the heading from the reply, and only when
                            // the class name is non-empty. The keyword modes keep the title extra.
                            if ((fromWhere == 0 || 2 == fromWhere) && !TextUtils.isEmpty(categoryEntity.getClassName())) {
                                categoryNameView.setText(categoryEntity.getClassName());
                            }
                        }
                        else if (1 == fromWhere) {
                            // The array is turned back into a JSON string so fastjson can map it
                            // to GoodsCategoryListEntity. If floorGoodsList is absent nothing is
                            // added, so a reload leaves the grid empty.
                            JSONObject jsonObj = JSON.parseObject(content).getJSONObject("data");
                            if (jsonObj.containsKey("floorGoodsList")) {
                                String goodsListT = jsonObj.getJSONArray("floorGoodsList").toJSONString();
                                goodsListTemp =  JSON.parseArray(goodsListT, GoodsCategoryListEntity.class);
                            }
                        }

                        if (goodsListTemp != null) {
                            goodsList.addAll(goodsListTemp);
                        }

                        // The adapter was built on goodsList, so notifying it redraws the changed
                        // contents. onRefreshComplete ends the pull gesture's refreshing state.
                        goodsAdapter.notifyDataSetChanged();
                        pullRefreshGrid.onRefreshComplete();
                        notLoading = true;
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loadingDialog.dismissProgress();
                        // Undoes the increment made by onPullUpToRefresh so that the failed page
                        // is asked for again next time. Reloads keep the counter unchanged.
                        if (2 == pageIndex)
                            currentPage--;
                        // The result of NetworkUtil.checkNetwork chooses between two toasts: the
                        // first when it returns false, the second otherwise.
                        if (!NetworkUtil.checkNetwork(GoodsCategoryActivity.this)) {
                            Toast.makeText(GoodsCategoryActivity.this, "网络不给力哦,请检查网络连接", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(GoodsCategoryActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                        pullRefreshGrid.onRefreshComplete();
                        notLoading = true;
                    }
                });
    }

    @Override
    public void onClick(View v) {

        // Back is handled before the loading guard, so the screen can be closed even while a
        // request is running.
        if (R.id.back_img == v.getId()) {
            finish();
            return;
        }

        // Every other tab is ignored while a request is running, so a reload never overlaps a page
        // or refresh load.
        if (!notLoading) {
            Toast.makeText(this, "正在加载，请稍等.", Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.all_all:
                // Reloads page 1 with no sort. orderBy is stored after the call, so later pull
                // gestures reuse it.
                loadGoods(-1, 1);

                orderBy = -1;
                allTab.setSelected(true);
                salesVolumeTab.setSelected(false);
                priceTab.setSelected(false);
                filterTab.setSelected(false);
                break;
            case R.id.sales_volume_radio:

                Log.d("gww", "mXiaolFlag == " + salesAscending);
                // Each click flips the code sent. The first click sends 1 with icon_down_pre, the
                // next sends 0 with icon_up_pre, then 1 again. salesAscending is left unchanged
                // when another tab is chosen, so coming back to this tab continues the
                // alternation.
                if (salesAscending == 0) {
                    loadGoods(1, 1);
                    orderBy = 1;
                    salesAscending = 1;
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_down_pre);
                    // setCompoundDrawables draws only within the drawable's own bounds, so they
                    // are set here from its minimum size.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    salesVolumeTab.setCompoundDrawables(null, null, drawable, null);

                } else if (salesAscending == 1) {
                    loadGoods(0, 1);
                    orderBy = 0;
                    salesAscending = 0;
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_up_pre);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    salesVolumeTab.setCompoundDrawables(null, null, drawable, null);

                }

                allTab.setSelected(false);
                salesVolumeTab.setSelected(true);
                priceTab.setSelected(false);
                filterTab.setSelected(false);
                break;
            case R.id.price_radio:

                Log.d("gww", "mPriceFlag == " + priceAscending);
                // Same alternation as the sales tab, with codes 3 then 2. priceAscending is kept
                // apart from salesAscending, so each tab keeps its own direction.
                if (priceAscending == 0) {
                    loadGoods(3, 1);
                    orderBy = 3;
                    priceAscending = 1;
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_down_pre);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    priceTab.setCompoundDrawables(null, null, drawable, null);

                } else if (priceAscending == 1) {
                    loadGoods(2, 1);
                    orderBy = 2;
                    priceAscending = 0;
                    Drawable drawable = getResources().getDrawable(R.drawable.icon_up_pre);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    priceTab.setCompoundDrawables(null, null, drawable, null);

                }
                allTab.setSelected(false);
                salesVolumeTab.setSelected(false);
                priceTab.setSelected(true);
                filterTab.setSelected(false);
                break;
            case R.id.filter_radio:
                // Filter always sends code 4 and has no toggle or icon change.
                loadGoods(4, 1);
                orderBy = 4;
                allTab.setSelected(false);
                salesVolumeTab.setSelected(false);
                priceTab.setSelected(false);
                filterTab.setSelected(true);
                break;
            default:
                break;

        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions index goodsList directly, because the adapter shows the same list in the
        // same order.
        String goodId = goodsList.get(position).getId();
        Intent intent = new Intent();
        intent.putExtra("goodid", goodId);
        intent.setClass(GoodsCategoryActivity.this, GoodsDetailActivity.class);
        startActivity(intent);
    }
}
