/*
 * Shows the user's favorited goods in a grid and lets each item be opened or deleted. onCreateView
 * clears favorites and calls loadFavorites, whose async response parses favoriteGoodsList into
 * entities, appends them, and calls refreshAdapter to attach FavoritesAdapter and retitle tab 1
 * with the count. loadGeneration tags each load so that only the newest response is applied.
 * removeFavorite posts one favorite_id and, on result 0, drops that entity, notifies the adapter
 * and updates the title. The host must be a CollectActivity, because the tab strip is reached
 * through it.
 */
package com.privomex.gangwanapp.Collect;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.FavoritesGoodsEntity;
import com.privomex.gangwanapp.todaynew.GoodsDetailActivity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.parking.utils.SgLog;
import com.lidroid.xutils.BitmapUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment {

    ListView listView;
    /**
     * Single backing list for the adapter, the tab-title count and removal by position.
     * onCreateView clears it before each reload.
     */
    List<FavoritesGoodsEntity> favorites = new ArrayList<FavoritesGoodsEntity>();
    private Context context;
    private int pageSize = 16;
    private int pageIndex = 1;
    private FavoritesAdapter adapter = null;
    private GridView secondGridView = null;
    private GridView gridView = null;
    private boolean isLoading = false;
    /**
     * Incremented by every loadFavorites call. A response is applied only if its captured value
     * still equals this field.
     */
    private int loadGeneration = 0;

    private CollectActivity collectActivity;
    BitmapUtils bitmapUtils;

    /**
     * Used when the framework recreates the fragment. onCreate then fills context, collectActivity
     * and bitmapUtils from the host activity.
     */
    public FavoritesFragment() {


    }

    /**
     * The context must be a CollectActivity, or the cast throws ClassCastException.
     */
    public FavoritesFragment(Context context) {
        this.context = context;
        collectActivity = (CollectActivity) context;
        bitmapUtils = new BitmapUtils(collectActivity);


    }

    private void loadFavorites() {
        final int generation = ++loadGeneration;
        // The list request is posted with an empty form body.
        RequestBody formBody = new FormEncodingBuilder()
                .build();

        HttpUtil.doPostAsync(collectActivity, ApiUrls.FAVORITE_LIST_URL, formBody, new App.ResultCallback() {

            @Override
            public void onRequestFailed(Request request, IOException e) {


            }


            @Override
            public void onResponse2(String response) {
                JSONObject json = JSON.parseObject(response);
                int result = json.getIntValue("result");
                SgLog.debugWithPrefix("favorite_id list " + response);
                // Drops responses from superseded loads. For example, if load 1 answers after
                // onCreateView has started load 2, generation 1 is not equal to 2 and nothing is
                // appended to the freshly cleared list.
                if (generation != loadGeneration) {
                    return;
                }
                // Only result 0 changes the list. Any other result, and any request failure (its
                // handler is empty), leaves the grid as it was.
                if (result == 0) {


                    JSONArray data = json.getJSONArray("favoriteGoodsList");
                    for (int i = 0; i < data.size(); i++) {
                        JSONObject jsonObject = data.getJSONObject(i);
                        FavoritesGoodsEntity e = JSON.parseObject(jsonObject.toJSONString(), FavoritesGoodsEntity.class);
                        // Appends rather than replaces, relying on onCreateView having cleared the
                        // list before this load started.
                        favorites.add(e);

                    }
                    refreshAdapter();
                }


            }
        });

    }

    private void onPageRangeChanged(int start, int end) {
    }

    /**
     * Creates the adapter once and reuses it, but re-attaches it to the current gridView each
     * time, since onCreateView may have inflated a new grid. The title is updated only for a
     * non-empty list, so an empty result keeps the previous tab label.
     */
    private void refreshAdapter() {
        if (adapter == null) {
            adapter = new FavoritesAdapter();
        }
        if (favorites.size() > 0) {
            updateTitle();
        }
        gridView.setAdapter(adapter);
    }

    private void updateTitle() {
        // Index 1 is the goods tab in CollectActivity's titles. For example, 5 favorites give the
        // label "商品(5)".
        collectActivity.getTabStrip().setTitle(1, "商品(" + favorites.size() + ")");
    }


    /**
     * position indexes favorites as it was when the row was bound. favorites.get throws
     * IndexOutOfBoundsException if the list has since shrunk below it.
     */
    public void removeFavorite(final int position) {
        SgLog.debugWithPrefix("removeItemByID " + position);

        final FavoritesGoodsEntity entity = favorites.get(position);
        RequestBody formBody = new FormEncodingBuilder().
                add("favorite_id", entity.getFavorite_id()).build();

        HttpUtil.doPostAsync(collectActivity, ApiUrls.REMOVE_FAVORITE_ALT_URL, formBody, new App.ResultCallback() {

            @Override
            public void onRequestFailed(Request request, IOException e) {


            }


            @Override
            public void onResponse2(String response) {


                JSONObject json = JSON.parseObject(response);
                int result = json.getIntValue("result");


                SgLog.debugWithPrefix("removeItemByID result " + result);
                SgLog.debugWithPrefix("removeItemByID responese " + response);

                if (result == 0) {
                    // Removes the entity captured when the request began. Nothing is removed if
                    // the list was reloaded in between.
                    favorites.remove(entity);
                    adapter.notifyDataSetChanged();
                    updateTitle();
                }


            }
        });

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs for both constructors and replaces any constructor-supplied values with the current
        // host activity.
        context = getActivity();
        collectActivity = (CollectActivity) getActivity();
        bitmapUtils = new BitmapUtils(collectActivity);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.collect_fragment, container,
                false);
        gridView = (GridView) v.findViewById(R.id.pull_refresh_grid);
        // Clearing and notifying keeps an adapter left over from an earlier view from showing old
        // rows while the new load runs.
        favorites.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        loadFavorites();
        return v;


    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public class FavoritesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return favorites.size();

        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the entity. Rows read favorites directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.collect_list_item2, null);

                holder.image = (ImageView) convertView.findViewById(R.id.collect_item_img);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.favorite_item_delete_img);
                holder.nameText = (TextView) convertView.findViewById(R.id.collect_item_goods_name);
                holder.newPriceText = (TextView) convertView.findViewById(R.id.goods_new_price_tv);
                holder.oldPriceText = (TextView) convertView.findViewById(R.id.goods_old_price_tv);
                holder.discountText = (TextView) convertView.findViewById(R.id.ZheKou);
                holder.couponText = (TextView) convertView.findViewById(R.id.youhui_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FavoritesGoodsEntity entity = favorites.get(position);
            holder.newPriceText.setText("￥" + PriceFormatter.formatPrice(Float.toString(entity.goods_current_price)));
            holder.oldPriceText.setText("￥" + PriceFormatter.formatPrice(Float.toString(entity.goods_price)));
            // OR-ing adds the strike-through flag while keeping the view's other paint flags.
            holder.oldPriceText.setPaintFlags(holder.oldPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // Discount in tenths is current × 10 ÷ original, computed by PriceFormatter with scale
            // argument 2. For example, 59 against 100 gives 5.9, shown as "5.9折".
            float zhekou = PriceFormatter.divide(PriceFormatter.multiply(entity.goods_current_price, 10f), entity.goods_price, 2);
            holder.discountText.setText(zhekou + "折");
            holder.nameText.setText(entity.getGoodsName());
            bitmapUtils.display(holder.image, entity.getGoodsFirstImagePath());
            // The listener is replaced on every bind, so a recycled row deletes the item at its
            // current position.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.showConfirmDialog(context, "提示", "确定要从收藏夹删除这个商品吗？", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            removeFavorite(position);
                        }
                    }, "取消", null);

                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (favorites != null) {
                        String goodsID = favorites.get(position).goodsID;
                        Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                        Long gid = 0L;
                        try {
                            // goodsID must parse as a long. Any exception, such as a null or
                            // non-numeric ID, skips opening the detail screen without notice.
                            gid = Long.valueOf(goodsID);
                            intent.putExtra("goodid", gid);
                            startActivity(intent);
                        } catch (Exception e) {

                        }


                    }
                }
            });
            // The coupon is shown only for a non-empty value other than the exact string "0", so
            // "0.00" is still shown. INVISIBLE rather than GONE keeps the row's layout the same
            // size.
            if (!"0".equals(entity.coupon_amount) && !TextUtils.isEmpty(entity.coupon_amount)) {
                holder.couponText.setVisibility(View.VISIBLE);
                holder.couponText.setText(PriceFormatter.formatPrice(entity.coupon_amount));
            } else {
                holder.couponText.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        class ViewHolder {
            ImageView image;
            ImageView deleteButton;
            TextView nameText;
            TextView newPriceText;
            TextView discountText;
            TextView oldPriceText;
            TextView couponText;
        }


    }

}
