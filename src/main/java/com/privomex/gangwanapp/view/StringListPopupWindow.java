/*
 * A full-width popup that lists strings in a ListView. Item clicks go to a listener the caller
 * supplies. Releasing a touch above the list's top dismisses the popup. The inner adapter keeps
 * the same list reference the caller passed in and draws each string into a recycled row view.
 */
package com.privomex.gangwanapp.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privomex.gangwanapp.R;

import java.util.List;

/**
 * @ClassName: StringListPopupWindow
 * @Description: 一个使用ListView展示String列表的PopupWindow
 */
public class StringListPopupWindow extends PopupWindow {
    private View contentView;
    private ListView listView;
    private List<String> items;
    private Activity activity;
    private ItemAdapter adapter;

    private int selectedIndex;

    public StringListPopupWindow(Activity activity, List<String> items, int selectedIndex) {
        super(activity);
        this.activity = activity;
        this.selectedIndex = selectedIndex;
        this.items = items;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.listviewpopupwindow_layout, null);
        listView = (ListView) contentView.findViewById(R.id.listview);
        adapter = new ItemAdapter(activity, items);
        listView.setAdapter(adapter);
        // A gray selector highlights the pressed row.
        listView.setSelector(new ColorDrawable(Color.GRAY));

        Display display = activity.getWindowManager().getDefaultDisplay();
        // Only the display width is taken. The height wraps the content.
        int w = display.getWidth();

        setContentView(contentView);
        setWidth(w);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 点击列表上方的区域时关闭
        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Only a release above the list's top dismisses, e.g. an ACTION_UP at y=40 with
                // the list top at 120 closes the popup, and touches at or below it do nothing
                // here.
                int listViewTop = contentView.findViewById(R.id.listview).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < listViewTop) {
                        dismiss();
                    }
                }
                // Returning true for every event, including ACTION_DOWN, is what makes the view
                // receive the following ACTION_UP.
                return true;
            }
        });
    }

    /**
     * The listener receives the clicked position, which indexes the same items list.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    /**
     * Reads the list the popup was built with, so changes to it show after the next redraw.
     */
    class ItemAdapter extends BaseAdapter {
        class ViewHolder {
            TextView title;
        }

        /**
         * Shared across getView calls and reassigned on every call, so it only holds the current
         * row's holder.
         */
        ViewHolder holder = null;
        private Context context;
        private List<String> items;
        private int selectedPosition = 0;

        public ItemAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        @Override
        public int getCount() {
            // A null list shows zero rows, so getItem and getView are not reached with it.
            return null == items ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = items.get(position);
            // A row is inflated only when there is no view to recycle. The TextView is cached in
            // the row's tag so recycled rows skip findViewById. Inflating with the parent and
            // false takes the parent's layout params without attaching the row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context)
                        .inflate(R.layout.popwin_list_item, parent, false);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(item);
            return convertView;
        }

    }

}
