/*
 * Multi-select grid of one spec group's values in the filter panel, where row 0 is the "全部" (all)
 * entry. checkedStates holds the checked state of each row. selectedValues is a set shared with
 * the caller, and it receives the property id of each checked row other than row 0. Clicking "全部"
 * unchecks every other row and empties the set. Clicking another row unchecks "全部" and toggles
 * that row.
 */
package com.privomex.gangwanapp.todaynew;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.entity.GoodsSpecsPropertiesEntity;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 规格值适配器。
 */
public class SpecValueAdapter extends BaseAdapter {
    private List<GoodsSpecsPropertiesEntity> values;
    private LayoutInflater inflater;
    private Context context = null;

    private LinkedHashSet<String> selectedValues;

    // 保存各个条目的选择状态。
    private List<Boolean> checkedStates;

    // 当前选中的位置。
    private int selectedPosition = -1;

    private int position;

    public SpecValueAdapter(Context context, List<GoodsSpecsPropertiesEntity> values, LinkedHashSet<String>
            selectedValues, int position) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // 所属规格在列表中的序号。
        this.position = position;
        this.selectedValues = selectedValues;
        this.values = values;
        this.checkedStates = new ArrayList<Boolean>();
        for (int i = 0, len = this.values.size(); i < len; i++) {
            // 初始状态，选中“全部”。
            if (i == 0) {
                // Only row 0 starts checked, whatever selectedValues already contains; an empty
                // values list leaves checkedStates empty.
                this.checkedStates.add(true);
            } else {
                this.checkedStates.add(false);
            }
        }
    }

    public GoodsSpecsPropertiesEntity getValue(int position) {
        return values.get(position);
    }

    public List<Boolean> getCheckedStates() {
        return checkedStates;
    }

    public void setCheckedStates(List<Boolean> checkedStates) {
        this.checkedStates = checkedStates;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return this.values.size();
    }

    @Override
    public Object getItem(int position) {
        return getValue(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GoodsSpecsPropertiesEntity entity = this.values.get(position);
        final ValueViewHolder holder;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.fillter_item_guige_gridview, null);
            holder = new ValueViewHolder();
            holder.button = (Button) convertView.findViewById(R.id.btn_selected);

            holder.icon = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (ValueViewHolder) convertView.getTag();
        }

        if (this.checkedStates.get(position)) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.button.setSelected(true);
        } else {
            holder.icon.setVisibility(View.INVISIBLE);
            holder.button.setSelected(false);
        }

        holder.button.setText(entity.getPro_value());
        holder.button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position == 0) {
                    // 点击“全部”时如果已经选中，直接返回，不做任何处理。
                    if (checkedStates.get(position)) {
                        // Clicking "全部" when it is already checked leaves the state unchanged and
                        // skips the redraw.
                        return;
                    }

                    // “全部”被选中，其余的条目不能为选中状态。
                    // 不能使用for (boolean temp : checkedStates)，因为不能修改值。
                    for (int i = 0, len = values.size(); i < len; i++) {
                        // Index-based loop so each element can be set in place: row 0 true, every
                        // other row false.
                        if (i == 0) {
                            checkedStates.set(0, true);
                        } else {
                            checkedStates.set(i, false);
                        }
                    }
                    // 清除已经选择的规格。
                    selectedValues.clear();
                } else {
                    // "全部"需要置为未选中状态。
                    if (checkedStates.get(0)) {
                        // Any click on a specific value drops the "all" choice first.
                        checkedStates.set(0, false);
                    }

                    // 切换点击项的状态。
                    checkedStates.set(position, !checkedStates.get(position));

                    // Unchecking the last checked value does not re-check "全部". For example,
                    // checking row 2 and then clicking it again leaves no row checked and an empty
                    // set. The LinkedHashSet keeps click order, which becomes the order of this
                    // group's ids in the joined filter string.
                    if (checkedStates.get(position)) {
                        selectedValues.add(entity.getPro_id());
                    } else {
                        selectedValues.remove(entity.getPro_id());
                    }
                }
                // The redraw applies the changed checkedStates to every visible cell.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public class ValueViewHolder {
        public Button button;
        public ImageView icon;
    }
}
