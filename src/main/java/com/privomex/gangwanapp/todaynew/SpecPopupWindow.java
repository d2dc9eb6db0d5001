/*
 * Builds a right-side filter panel. The user picks one category in a grid and then, for that
 * category, any number of spec values in each spec group; the confirm button reports the category
 * id and the chosen value ids to an OnSpecsSelectedListener. State is shared through
 * GroupAdapter's groups list and selections map. CategoryAdapter clicks rebuild them, the reset
 * and confirm handlers read and clear them, and each SpecValueAdapter writes into one of the map's
 * sets. show() must be used to open the panel, because it resets the category to position 0 and
 * clears the selections. backgroundView is made visible on show and gone on dismiss.
 */
package com.privomex.gangwanapp.todaynew;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.entity.GoodsSpecsEntity;
import com.privomex.gangwanapp.entity.GoodsSpecsPropertiesEntity;
import com.privomex.gangwanapp.entity.SpeCategoryEn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * 规格选择弹出窗。
 */
public class SpecPopupWindow implements OnDismissListener {
    private List<SpeCategoryEn> categories = null;
    private CategoryAdapter categoryAdapter = null;
    private GroupAdapter groupAdapter = null;
    private List<GoodsSpecsEntity> specs = null;
    private Context context = null;

    private GridView categoryGrid = null;
    private ListView groupList = null;

    private View backgroundView;

    private Button resetButton;
    private Button confirmButton;

    private PopupWindow popupWindow;

    /**
     * Fraction of the screen width given to the panel, e.g. a 1080 px wide display gives
     * (int)(1080 * 0.85) = 918 px. The context is cast to Activity to read the display metrics, so
     * it must be an Activity.
     */
    private float widthRatio = 0.85f;

    private OnSpecsSelectedListener listener;

    public SpecPopupWindow(Context context, List<SpeCategoryEn> categories, List<GoodsSpecsEntity> specs, View
            backgroundView) {
        this.categories = categories;
        this.specs = specs;
        this.context = context;
        this.backgroundView = backgroundView;

        // 添加 '全部'
        for (int i = 0, len = this.specs.size(); i < len; i++) {
            GoodsSpecsEntity entity = this.specs.get(i);
            if (entity.getSpecs_properties() == null) {
                continue;
            }
            // Each spec's property list gets a "全部" entry with id "-1" at index 0, inserted into
            // the list the getter returns. SpecValueAdapter treats row 0 as this "all" choice and
            // starts with it checked. Specs whose property list is null are skipped.
            entity.getSpecs_properties().add(0, new GoodsSpecsPropertiesEntity("-1", "全部"));
        }

        View view = LayoutInflater.from(context).inflate(R.layout.spe_category_popwindow_layout, null);

        this.groupList = (ListView) view.findViewById(R.id.guige_list);
        this.categoryGrid = (GridView) view.findViewById(R.id.noScrollgridview);

        this.resetButton = (Button) view.findViewById(R.id.resetbtn);
        this.confirmButton = (Button) view.findViewById(R.id.surebtn);

        this.categoryAdapter = new CategoryAdapter(this.categories);
        this.categoryGrid.setAdapter(this.categoryAdapter);

        // The group list starts empty and is filled only when a category other than position 0 is
        // clicked.
        this.groupAdapter = new GroupAdapter(new ArrayList<GoodsSpecsEntity>());
        this.groupList.setAdapter(this.groupAdapter);

        // 创建一个PopupWindow对象
        this.popupWindow = new PopupWindow(view);
        // 整个窗口的宽。
        this.popupWindow.setWidth((int) (((Activity) this.context).getResources().getDisplayMetrics().widthPixels *
                this.widthRatio));

        // 整个窗口的高。
        this.popupWindow.setHeight(LayoutParams.MATCH_PARENT);
        this.popupWindow.setAnimationStyle(R.style.ShopCategoryPopupWindowAnimation);
        // The colour literal has a zero alpha byte, so the drawable is fully transparent. A
        // background is set together with focusable and outside-touchable, the usual PopupWindow
        // setup for closing the panel on an outside touch or the back key.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
        // Dismissal from any cause runs onDismiss, which hides backgroundView again.
        this.popupWindow.setOnDismissListener(this);

        this.popupWindow.setFocusable(true);

        this.popupWindow.setOutsideTouchable(true);

        // 重置。
        this.resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the value sets are emptied; the map keys stay in place. The redraw makes
                // GroupAdapter build a new SpecValueAdapter for every row, whose checked states
                // restart with only "全部" checked, so the visible checks reset as well.
                if (groupAdapter != null) {
                    Map<Integer, LinkedHashSet<String>> temp = groupAdapter.getSelections();
                    for (Map.Entry<Integer, LinkedHashSet<String>> e : temp.entrySet()) {
                        e.getValue().clear();
                    }
                    groupAdapter.notifyDataSetChanged();
                }
            }
        });

        // 确定过滤。
        this.confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 means no category filter and sends an empty classid. For example, a
                // selected position of 2 sends categories.get(2).getClassid().
                int category = categoryAdapter.getSelectedPosition();
                String classid;
                if (category == 0) {
                    classid = "";
                } else {
                    classid = categoryAdapter.getCategory(category).getClassid();
                }
                String guige = "";
                // Ids are joined across all groups. Within a group the LinkedHashSet keeps click
                // order, but the order of groups follows HashMap iteration. For example, group 0
                // {"12","15"} and group 1 {"30"} yield "12,15,30," before the trim.
                Map<Integer, LinkedHashSet<String>> selections = groupAdapter.getSelections();
                for (Map.Entry<Integer, LinkedHashSet<String>> e : selections.entrySet()) {
                    LinkedHashSet<String> value = e.getValue();
                    Iterator<String> it = value.iterator();
                    while (it.hasNext()) {
                        guige += it.next() + ",";
                    }
                }

                // Removes the trailing comma; with nothing selected guige stays "". The panel is
                // not dismissed here; that is left to the listener.
                if (guige.endsWith(",")) {
                    guige = guige.substring(0, guige.lastIndexOf(","));
                }

                if (null != listener) {
                    listener.onSpecsSelected(classid, guige);
                }

                Log.d("gww", "classid == " + classid);
                Log.d("gww", "guige == " + guige);
            }
        });
    }

    public void hide() {
        popupWindow.dismiss();
    }

    public void show(View view) {
        if (categoryAdapter != null) {
            categoryAdapter.setSelectedPosition(0);
            categoryAdapter.notifyDataSetChanged();
        }

        // 清除已选择的规格。
        if (groupAdapter != null) {
            // Same clearing as the reset button, so every opening starts with no values chosen.
            // The groups from the last category stay in the adapter but are hidden until a
            // category is clicked.
            Map<Integer, LinkedHashSet<String>> temp = groupAdapter.getSelections();
            for (Map.Entry<Integer, LinkedHashSet<String>> e : temp.entrySet()) {
                e.getValue().clear();
            }

            groupAdapter.notifyDataSetChanged();
        }

        // INVISIBLE hides the spec groups while keeping their layout space. Together with the
        // MATCH_PARENT height and Gravity.RIGHT with zero offsets, the panel appears as a
        // full-height strip on the right edge.
        groupList.setVisibility(View.INVISIBLE);
        this.backgroundView.setVisibility(View.VISIBLE);
        this.popupWindow.showAtLocation(view, Gravity.RIGHT, 0, 0);
        this.popupWindow.update();
    }

    public void setOnSpecsSelectedListener(OnSpecsSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDismiss() {
        this.backgroundView.setVisibility(View.GONE);
    }

    /**
     * One list row per spec group of the chosen category. Each key in selections is an index into
     * groups, and its value is the set of property ids chosen in that group.
     */
    class GroupAdapter extends BaseAdapter {
        private List<GoodsSpecsEntity> groups;

        // key是groups列表的索引
        private Map<Integer, LinkedHashSet<String>> selections;
        private String title;
        private String subtitle;

        public GroupAdapter(List<GoodsSpecsEntity> groups) {
            this.groups = groups;
            selections = new HashMap<Integer, LinkedHashSet<String>>();
            this.groups.size();
        }

        private void reset() {

        }

        public GoodsSpecsEntity getGroup(int position) {
            return groups.get(position);
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * CategoryAdapter does not replace these references; it mutates the list and map returned
         * by getGroups and getSelections, so any replacement must stay consistent with those
         * calls.
         */
        public void setGroups(List<GoodsSpecsEntity> groups) {
            this.groups = groups;
        }

        public void setSelections(Map<Integer, LinkedHashSet<String>> selections) {
            this.selections = selections;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public List<GoodsSpecsEntity> getGroups() {
            return groups;
        }

        public Map<Integer, LinkedHashSet<String>> getSelections() {
            return selections;
        }

        @Override
        public int getCount() {
            return this.groups.size();
        }

        @Override
        public Object getItem(int position) {
            return getGroup(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final GoodsSpecsEntity group = this.groups.get(position);
            GroupViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.gdetail_guige_listview_item, null);
                holder = new GroupViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title_tv);
                holder.gridView = (GridView) convertView.findViewById(R.id.noScrollgridview);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            holder.titleView.setText(group.getSpecs_name());
            // A new SpecValueAdapter is created on every bind, and it receives the same set object
            // stored in selections for this index. Clicks in the inner grid therefore write
            // straight into the map that the confirm button reads.
            SpecValueAdapter adapter = new SpecValueAdapter(context, group.getSpecs_properties(), selections.get
                    (position), position);
            holder.gridView.setAdapter(adapter);
            return convertView;
        }

        private class GroupViewHolder {
            TextView titleView;
            GridView gridView;
        }
    }

    /**
     * Single-choice category grid in which position 0 stands for all categories. selectedPosition
     * is -1 until show() sets it to 0.
     */
    class CategoryAdapter extends BaseAdapter {
        private List<SpeCategoryEn> categories;
        private LayoutInflater inflater;
        private int selectedPosition = -1;
        private int tempPosition;

        public CategoryAdapter(List<SpeCategoryEn> categories) {
            this.inflater = LayoutInflater.from(context);
            this.categories = categories;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public SpeCategoryEn getCategory(int position) {
            return categories.get(position);
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            return this.categories.size();
        }

        @Override
        public Object getItem(int position) {
            return getCategory(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SpeCategoryEn category = this.categories.get(position);
            final CategoryViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.fillter_item_guige_gridview, null);
                holder = new CategoryViewHolder();
                holder.button = (Button) convertView.findViewById(R.id.btn_selected);

                holder.icon = (ImageView) convertView.findViewById(R.id.iv_selected);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }

            // Only the row at selectedPosition shows the tick icon and the selected button state;
            // every other row is explicitly cleared because views are recycled.
            if (position == this.selectedPosition) {
                holder.icon.setVisibility(View.VISIBLE);
                holder.button.setSelected(true);
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.button.setSelected(false);
            }

            holder.button.setText(category.getClassname());
            final Button button = holder.button;
            holder.button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking the category that is already selected does nothing.
                    if (position != selectedPosition) {
                        // Choosing "all" hides the group list and empties each value set, but
                        // keeps the current groups and keys.
                        if (position == 0) {
                            groupList.setVisibility(View.INVISIBLE);
                            if (groupAdapter != null) {
                                for (LinkedHashSet<String> set : groupAdapter.getSelections().values()) {
                                    set.clear();
                                }
                                groupAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // Any other category rebuilds both structures. Each spec with a
                            // matching classid is appended, and a new empty set is stored under
                            // its new index. For example, specs with classids [A, B, A] and a
                            // click on A give groups [spec0, spec2] and selections {0: {}, 1: {}}.
                            groupList.setVisibility(View.VISIBLE);
                            String classid = category.getClassid();
                            if (groupAdapter != null) {
                                groupAdapter.getGroups().clear();
                                groupAdapter.getSelections().clear();
                            }

                            for (int i = 0; i < specs.size(); i++) {
                                if (classid.equals(specs.get(i).getClassid())) {
                                    if (groupAdapter != null) {
                                        groupAdapter.getGroups().add(specs.get(i));
                                        groupAdapter.getSelections().put(groupAdapter.getGroups().size() - 1, new
                                                LinkedHashSet<String>());
                                    }
                                }
                            }

                            if (groupAdapter != null) {
                                groupAdapter.notifyDataSetChanged();
                            }
                        }

                        // The full redraw also clears the highlight on the previously selected
                        // row.
                        button.setSelected(true);
                        selectedPosition = position;
                        notifyDataSetChanged();
                    }
                }
            });

            return convertView;
        }

        public class CategoryViewHolder {
            public Button button;
            public ImageView icon;
        }

    }

    /**
     * classid is "" when no category filter applies. guige holds comma-joined property ids, or ""
     * when none are chosen.
     */
    public interface OnSpecsSelectedListener {
        void onSpecsSelected(String classid, String guige);
    }
}
