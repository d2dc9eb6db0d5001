/*
 * Fills a four-cell grid with fixed drawables chosen only by position. It has no backing data, so
 * getItem and getItemId return placeholders.
 */
package com.privomex.gangwanapp.globalshopping;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privomex.gangwanapp.R;
import com.lidroid.xutils.BitmapUtils;

public class GlobalShoppingGridAdapter extends BaseAdapter {
    BitmapUtils bitmapUtils;
    private Context context;

    public GlobalShoppingGridAdapter(Context context) {
        this.context = context;
        bitmapUtils = new BitmapUtils(this.context);
    }

    /**
     * Positions 0 to 3 each map to one drawable. Any other position leaves the image as it was,
     * which a recycled cell could still be showing.
     */
    private void setImageForPosition(ImageView img, int position) {
        switch (position) {
            case 0:
                img.setImageResource(R.drawable.italiana);
                break;
            case 1:
                img.setImageResource(R.drawable.bulgaria);
                break;
            case 2:
                img.setImageResource(R.drawable.korea);
                break;
            case 3:
                img.setImageResource(R.drawable.more_country);
                break;
        }
    }

    @Override
    public int getCount() {
        // Fixed at four so that every position hits one of the cases in setImageForPosition.
        return 4;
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
        ImageView img;
        if (convertView == null) {
            // The layout is inflated without a parent and only when there is no view to recycle.
            // The image is looked up again on every call because no holder is kept.
            convertView = LayoutInflater.from(context).inflate(R.layout.global_shopping_grid_view_item, null);
        }
        img = (ImageView) convertView.findViewById(R.id.img);
        setImageForPosition(img, position);
        return convertView;
    }
}
