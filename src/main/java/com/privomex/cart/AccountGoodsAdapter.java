/*
 * Shows the goods of an order as list rows, each with its image, name, spec values, price, amount,
 * an optional self-pickup address row and an optional promotion row. getView reuses recycled rows
 * through a holder stored in the view tag and then rebinds every field from the entity at that
 * position. The promotion text is built from the goods' full-discount and full-cut rules, and the
 * row is hidden when neither rule applies.
 */
package com.privomex.cart;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.entity.AccountGoodsinfoEntity;
import com.privomex.gangwanapp.entity.GcFullCut;
import com.privomex.gangwanapp.entity.GcFullDiscount;
import com.privomex.gangwanapp.util.PriceFormatter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AccountGoodsAdapter extends BaseAdapter {
    private Context context;
    private List<AccountGoodsinfoEntity> goodsList;
    private boolean selectable;
    private List<String> labels;
    /**
     * Shared by every row: images are cached in memory and on disk, and EXIF orientation is
     * applied.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Holds the child views looked up once at inflation, so a recycled row skips findViewById.
     */
    class GoodsViewHolder {
        ImageView image;
        TextView nameText;
        TextView priceText;
        TextView countText;
        TextView specText;
        TextView addrText;
        TextView promoText;
        RelativeLayout addrLayout;
        LinearLayout promoLayout;
    }

    /**
     * The list is kept by reference, not copied, so row count and content follow whatever the
     * caller later puts in it.
     */
    public AccountGoodsAdapter(Context context, List<AccountGoodsinfoEntity> mList) {
        super();
        this.context = context;
        this.goodsList = mList;

        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).build();
    }

    public AccountGoodsinfoEntity getGoodsAt(int postion) {
        return goodsList.get(postion);
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return getGoodsAt(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsViewHolder holder = null;
        // A new row is inflated and tagged with its holder; a recycled row gets its holder back
        // from the tag.
        if (null == convertView) {
            holder = new GoodsViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.account_goods_listview_item,
                    null);
            holder.image = (ImageView) convertView.findViewById(R.id.account_goods_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.account_goods_name_tv);
            holder.priceText = (TextView) convertView.findViewById(R.id.account_goods_price_tv);
            holder.countText = (TextView) convertView.findViewById(R.id.account_goods_count_tv);
            holder.specText = (TextView) convertView.findViewById(R.id.account_goods_guige_tv);
            holder.addrText = (TextView) convertView.findViewById(R.id.ziti_addr_tv);
            holder.promoText = (TextView) convertView.findViewById(R.id.cuxiaotvs);
            holder.addrLayout = (RelativeLayout) convertView.findViewById(R.id.ziti_rl);
            holder.promoLayout = (LinearLayout) convertView.findViewById(R.id.ll1);

            convertView.setTag(holder);
        } else {
            holder = (GoodsViewHolder) convertView.getTag();
        }

        AccountGoodsinfoEntity goods = goodsList.get(position);
        ImageLoader.getInstance().displayImage(goods.getGoods_img(), holder.image, imageOptions);
        holder.nameText.setText(goods.getGoods_name());
        // Spec values are joined with a trailing space after each, e.g. "Red" and "XL" give "Red
        // XL ".
        int count = goods.getGsps().size();
        String spec = "";
        for (int i = 0; i < count; i++) {
            spec += goods.getGsps().get(i).getVal() + " ";
        }
        holder.specText.setText(spec);
        holder.priceText.setText("￥" + PriceFormatter.formatPrice(goods.getGc_price()));
        holder.countText.setText("x " + goods.getGoods_amount());

        String addrInfo = goods.getSelfAddressAreaInfo();
        // Visibility is set in both branches because a recycled row keeps whatever visibility its
        // previous item left.
        if (TextUtils.isEmpty(addrInfo)) {
            holder.addrLayout.setVisibility(View.GONE);
        } else {
            holder.addrLayout.setVisibility(View.VISIBLE);
            holder.addrText.setText(addrInfo);
        }

        // The discount part comes first and ends with two spaces, then the cut part; a rule counts
        // only when its threshold is nonzero.
        String str = "";
        GcFullDiscount gcFullDiscount = goods.getGc_fullDiscount();
        if (gcFullDiscount != null && gcFullDiscount.getFullPrice() != 0) {
            str = "满 " + PriceFormatter.formatNumber("" + gcFullDiscount.getFullPrice()) + "元打"
                    + PriceFormatter.formatNumber("" + gcFullDiscount.getDiscount()) + "折" + "  ";
        }
        GcFullCut gcFullCut = goods.getGc_fullCut();
        if (gcFullCut != null && gcFullCut.getFullCutPrice() != 0) {
            str += "满 " + PriceFormatter.formatNumber("" + gcFullCut.getFullCutPrice()) + "元减"
                    + PriceFormatter.formatNumber("" + gcFullCut.getCutPrice()) + "元";
        }
        // An empty string means neither rule applied, so the promotion row is removed from layout.
        if (TextUtils.isEmpty(str)) {
            holder.promoLayout.setVisibility(View.GONE);
        } else {
            holder.promoLayout.setVisibility(View.VISIBLE);
            holder.promoText.setText(str);
        }
        return convertView;
    }
}
