/*
 * Shows the coupons passed in by the launching Intent and lets the user pick one of them. The pick
 * is held in the public static selectedPosition, so other classes can read it and it keeps its
 * value across instances of this activity. CouponAdapter and the activity share the coupons list.
 * Each time a row binds, the adapter rebuilds that coupon's is_check flag from selectedPosition.
 * The back key, the back image and the finish text all set RESULT_OK before the screen closes, so
 * the result comes back with no Intent data.
 */
package com.privomex.parking.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.entity.BaseTwoEntity;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.privomex.gangwanapp.view.MengXListView;
import com.privomex.parking.entity.CouponInfoArrayEntity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class PCouponActivity extends Activity {
    private Context context;
    private PCouponActivity self;

    private List<BaseTwoEntity> baseEntities;
    @ViewInject(R.id.loading_rl)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.back_img)
    private ImageView backImage;
    @ViewInject(R.id.finish_tv)
    private TextView finishText;
    @ViewInject(R.id.all_order_list)
    private MengXListView allOrderList;
    /**
     * Index into coupons of the chosen row; -1 means nothing is chosen. For example, after the
     * user taps row 2 the value is 2, and on the next redraw only row 2 shows as checked.
     */
    public static int selectedPosition = -1;
    /**
     * Comes from the "list" extra and is null when that extra is absent; getCount dereferences it,
     * so the adapter must only exist when this is non-null.
     */
    private List<CouponInfoArrayEntity> coupons;
    private CouponAdapter adapter;
    private String searchNo;

    @Override
    public void onBackPressed() {
        // setResult has to run before super.onBackPressed finishes the activity, or the caller
        // would not get RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        this.context = this;

        // Unchecked cast: the "list" extra must be a Serializable List of CouponInfoArrayEntity,
        // or later reads fail with ClassCastException.
        coupons = (List<CouponInfoArrayEntity>) this.getIntent().getSerializableExtra("list");
        searchNo = this.getIntent().getStringExtra("searchno");
        setContentView(R.layout.activity_pcoupon);
        // The ViewInject fields can only be filled after setContentView has set the layout, so
        // these two calls must keep this order.
        ViewUtils.inject(this);
        ViewUtils.inject(this);

        // The whole list arrives at launch through the Intent, so the list's paging and refresh
        // gestures are turned off.
        allOrderList.setPullLoadEnable(false);
        allOrderList.setPullRefreshEnable(false);

        if (coupons != null) {
            // With null coupons no adapter is attached and the list stays empty.
            if (adapter == null) {
                adapter = new CouponAdapter(self);
                allOrderList.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        // Nothing is fetched on this screen, so the loading overlay is hidden at once.
        loadingLayout.setVisibility(View.GONE);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buttons return RESULT_OK whatever the selection is; the chosen index
                // travels through selectedPosition, not through result data.
                setResult(RESULT_OK);
                finish();
            }
        });

        finishText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        updateState(1);
    }

    /**
     * Binds each coupon to a recycled row and keeps single selection through the shared
     * selectedPosition.
     */
    class CouponAdapter extends BaseAdapter {
        private Activity activity;

        public CouponAdapter(Activity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A newly inflated row caches its child views in a ViewHolder stored as the tag, so a
            // recycled row skips findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.accyhq_list_item3, null);
                holder.amountText = (TextView) convertView.findViewById(R.id.jine);
                holder.fullPriceText = (TextView) convertView.findViewById(R.id.fullpricetv);
                holder.nameText = (TextView) convertView.findViewById(R.id.qname);
                holder.dateText = (TextView) convertView.findViewById(R.id.date);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.bill_unit_radio);
                holder.priceLayout = (RelativeLayout) convertView.findViewById(R.id.pricer2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CouponInfoArrayEntity c = coupons.get(position);
            holder.nameText.setText(c.getCouponinfo_name());
            holder.dateText.setText(c.getCouponInfo_begin_time());
            // The float price becomes a string before PriceFormatter sees it; for example, 5.0f is
            // passed in as "5.0".
            holder.amountText.setText(PriceFormatter.formatPrice(Float.toString(c.getCouponinfo_price())));
            // The minimum-order text is built from coupon_order_amount, but the next line hides it
            // on every row.
            holder.fullPriceText.setText(String.format("满%s可使用", PriceFormatter.formatPrice(Float.toString(c.getCoupon_order_amount()))));
            holder.fullPriceText.setVisibility(View.GONE);

            // Only the first space-separated token of each time is shown. A begin of "X 10:00" and
            // an end of "Y 18:00" display as "X - Y". A value with no space splits to one element,
            // which is the whole string.
            String begin[] = c.getCouponInfo_begin_time().split(" ");
            String end[] = c.getCouponInfo_end_time().split(" ");
            if (begin != null && begin.length > 0 && end != null && end.length > 0) {
                holder.dateText.setText(begin[0] + " - " + end[0]);
            } else {
                holder.dateText.setText(c.getCouponInfo_begin_time() + " - " + c.getCouponInfo_end_time());
            }

            // The entity flag is rewritten from selectedPosition on every bind, so it follows the
            // static index and not the checkbox's own earlier state.
            if (selectedPosition == position) {
                coupons.get(position).is_check = true;
                holder.checkBox.setChecked(true);
            } else {
                coupons.get(position).is_check = false;
                holder.checkBox.setChecked(false);
            }


            // This final local lets the anonymous listener below capture the row's checkbox.
            final CheckBox checkBox = holder.checkBox;

            // The listener is set again on every bind, so on a recycled row it captures the row's
            // current position.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View view) {

                        // A click always checks the box; clicking the selected row again does not
                        // clear it. All flags are cleared, one is set, and then
                        // notifyDataSetChanged redraws every row so the others show unchecked.
                        checkBox.setChecked(true);
                        for (int i = 0; i < coupons.size(); i++) {
                            coupons.get(i).is_check = false;
                        }
                        selectedPosition = position;
                        coupons.get(selectedPosition).is_check = true;
                        notifyDataSetChanged();
                              }
                          }

            );

            return convertView;
        }


        /**
         * Holds a row's child views for reuse.
         */
        private class ViewHolder {
            TextView amountText;
            TextView fullPriceText;
            TextView nameText;
            TextView dateText;
            CheckBox checkBox;
            RelativeLayout priceLayout;
        }
    }

    private DialogHelper progressDialog = null;
    private void updateState(int type) {
    }
}
