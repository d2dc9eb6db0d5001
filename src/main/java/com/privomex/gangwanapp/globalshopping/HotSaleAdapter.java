/*
 * Lists hot-sale goods in an AdapterView, one row per HostSaleInfo, showing an image, a name and a
 * detail name. Tapping a row opens GoodsDetailActivity with that item's id. Rows are recycled
 * through a ViewHolder kept in the view's tag.
 */
package com.privomex.gangwanapp.globalshopping;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.entity.HostSaleInfo;
import com.privomex.gangwanapp.todaynew.GoodsDetailActivity;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class HotSaleAdapter extends BaseAdapter {
    private Context context;
    private List<HostSaleInfo> hotSaleList;
    BitmapUtils bitmapUtils;

    public HotSaleAdapter(Context context, List<HostSaleInfo> hotSaleList) {
        this.context = context;
        this.hotSaleList = hotSaleList;
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        // The row count follows the list passed in. Later changes to that list show up only after
        // the owner calls notifyDataSetChanged.
        return hotSaleList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated and its child views are cached in a holder only when there is
        // nothing to recycle. A recycled row reuses the holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.hot_sale_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.imgView);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.detailNameView = (TextView) convertView.findViewById(R.id.detail_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final HostSaleInfo info = hotSaleList.get(position);
        // BitmapUtils loads the image from img_path into the holder's ImageView, and every field
        // is set again so a recycled row shows no stale data.
        bitmapUtils.display(holder.image, info.img_path);
        holder.nameView.setText(info.name);
        holder.detailNameView.setText(info.detail_name);

        // The listener is replaced on every bind, so a recycled row opens the item now at its
        // position and not the one it first showed.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String id = info.id;

                Intent intent = new Intent(context, GoodsDetailActivity.class);
                intent.putExtra("goodid", id);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Caches the three child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        ImageView image;
        TextView nameView;
        TextView detailNameView;
    }
}
