/*
 * Supplies a ListView with one row per AddressListEntity, showing only its area name. The list
 * passed in is held as given, so a caller that changes it must call notifyDataSetChanged for the
 * rows to follow. Each row keeps a view holder in its tag, so a recycled row skips the view
 * lookup.
 */
package com.privomex.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.entity.AddressListEntity;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
    private Context context;
    private List<AddressListEntity> addresses;
    
    public AddressAdapter(Context context,List<AddressListEntity> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an address when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressViewHolder holder = null;
        // A null convertView means no recycled row is offered, so a row is inflated and its
        // TextView cached in a new holder; otherwise the holder is read back from the tag.
        if (convertView == null) {
            holder = new AddressViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.choice_add_listview_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.address_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }
        final AddressListEntity alEntity = addresses.get(position);
        holder.nameText.setText(alEntity.getAreaName());
        
        return convertView;
    }
    
    class AddressViewHolder {
        TextView nameText;
    }
}
