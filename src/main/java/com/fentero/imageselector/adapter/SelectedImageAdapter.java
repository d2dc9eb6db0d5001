/*
 * Shows a list of image file paths as thumbnails, each with a delete button that reports the
 * tapped path through OnItemDeleteListener. The adapter never changes the list itself, so the
 * listener has to remove the path and call notifyDataSetChanged for the row to go away.
 */
package com.fentero.imageselector.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fentero.imageselector.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the picked image files. It keeps the caller's list itself (no copy): a delete tap only
 * tells the listener, which removes the path from that list and calls notifyDataSetChanged.
 */
public class SelectedImageAdapter extends BaseAdapter {

    public interface OnItemDeleteListener {
        void onItemDelete(View view, String path);
    }

    private Context context;
    private ArrayList<String> paths;
    private OnItemDeleteListener listener;

    public SelectedImageAdapter(Context context, ArrayList<String> paths, OnItemDeleteListener listener) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return paths == null ? 0 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pub_selected_imgs_item, parent, false);
        }
        final String path = paths.get(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
        // Thumbnails are decoded square at a quarter of the screen width, e.g. 270 px on a 1080 px
        // wide screen.
        int size = context.getResources().getDisplayMetrics().widthPixels / 4;
        Picasso.with(context).load(new File(path)).resize(size, size).centerCrop().into(imageView);
        // The click listener is set again on every bind so a recycled row reports the path it
        // shows now, not the one it first showed; the listener must be non-null when delete is
        // tapped.
        convertView.findViewById(R.id.delete_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemDelete(v, path);
            }
        });
        return convertView;
    }
}
