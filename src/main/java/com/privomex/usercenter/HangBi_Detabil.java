/*
 * Shows a coin history in four tabs (all, income, expense, expired), each a RecordsFragment
 * subclass that differs only in the record type code it sends. Each fragment owns its record list,
 * page counter and loaded flag, while the activity's loadRecords posts the type and paging
 * parameters and then writes parsed entries into that fragment's list and refreshes its adapter.
 * Pull-down reloads page 1 and pull-up requests the next page, and both gestures are refused until
 * the fragment's first request has finished. The row adapter is an inner class of the activity, so
 * fragments create it through the host activity instance.
 */
package com.privomex.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.astuetz.PagerSlidingTabStrip;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.entity.HangBi_historyEntity;
import com.privomex.gangwanapp.util.ApiUrls;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HangBi_Detabil extends FragmentActivity {

    private HangBi_Detabil self;
    private ViewPager viewPager = null;
    private PagerSlidingTabStrip tabs = null;

    private void initViews() {
        setContentView(R.layout.hangbi_detail);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        RecordsPagerAdapter couponPagerAdapter = new RecordsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(couponPagerAdapter);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setIndicatorHeight(3);
        tabs.setTextSize(getResources().getDimensionPixelSize(R.dimen.sliding_tab_ts));
        tabs.setViewPager(viewPager);

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    /**
     * 加载历史
     */
    private final void loadRecords(final RecordsFragment fragment, String recordType) {
        // Paging values come from the fragment; after the initial load, the first pull-up sends
        // pageNo 2 with pageNum 10.
        RequestBody params = new FormEncodingBuilder().add("value_type", recordType).add("pageNo", "" + fragment.pageNo).add("pageNum", "" + fragment.pageSize).build();
        HttpUtil.doPostAsync(self, ApiUrls.MY_COINS_URL, params, new App.ResultCallback() {
            @Override
            public void onRequestFailed(Request request, IOException e) {
                // The page counter is rolled back so the next pull-up asks for the same page
                // again; page 1 is never taken lower. For example, a failed request for page 3
                // leaves pageNo at 2.
                if (fragment.pageNo > 1) {
                    fragment.pageNo--;
                }
                // Set on failure too, so pull gestures are accepted again afterwards.
                fragment.loaded = true;
                fragment.listView.onRefreshComplete();
                Toast.makeText(self, R.string.parking_connect_failed_please_again, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse2(String response) {
                JSONObject jsonObj = JSON.parseObject(response);
                if (jsonObj.getIntValue("result") == 1) {
                    // Page 1 (initial load or pull-down) replaces the list; later pages append to
                    // it.
                    if (fragment.pageNo == 1) {
                        fragment.records.clear();
                    }
                    ListView actualListView = fragment.listView.getRefreshableView();
                    JSONObject dataObj = jsonObj.getJSONObject("data");
                    // Entries sit in an array named "data" inside the top-level "data" object.
                    JSONArray jsonArray = dataObj.getJSONArray("data");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // Each element is reserialized and mapped onto HangBi_historyEntity by
                            // fastjson field names.
                            HangBi_historyEntity historyEntity = JSON.parseObject(obj.toJSONString(), HangBi_historyEntity.class);
                            fragment.records.add(historyEntity);
                        }
                        // The adapter is attached to the list only once, on the first successful
                        // response carrying an entry array.
                        if (actualListView.getAdapter() == null) {
                            actualListView.setAdapter(fragment.adapter);
                        }
                        fragment.adapter.notifyDataSetChanged();
                    }
                } else {
                    // A non-success result rolls the page back the same way as a network failure.
                    if (fragment.pageNo > 1) {
                        fragment.pageNo--;
                    }
                    Toast.makeText(self, jsonObj.getString("msg"), Toast.LENGTH_SHORT).show();
                }
                fragment.loaded = true;
                // Ends the pull-to-refresh animation whichever branch ran.
                fragment.listView.onRefreshComplete();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        initViews();
    }

    private class RecordsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Four titles give four pages; getItem maps each position to its type-specific fragment.
         */
        String[] titles = {"全部", "收入", "支出", "已过期"};
        ShopFragment currentFragment = null;

        public RecordsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is all, 1 income, 2 expense, 3 expired; any other position also falls
            // back to all.
            RecordsFragment fragment = null;
            switch (position) {
                case 0: {
                    fragment = new AllRecordsFragment();
                    break;
                }
                case 1: {
                    fragment = new IncomeRecordsFragment();
                    break;
                }
                case 2: {
                    fragment = new ExpenseRecordsFragment();
                    break;
                }
                case 3: {
                    fragment = new ExpiredRecordsFragment();
                    break;
                }
                default:
                    fragment = new AllRecordsFragment();
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * Base for the four history tabs; its paging fields are read and written by the activity's
     * loadRecords.
     */
    public static class RecordsFragment extends Fragment {
        protected RecordsFragment self;
        protected HistoryAdapter adapter = null;
        /**
         * The same list instance is handed to the adapter, so entries loadRecords adds appear
         * after notifyDataSetChanged.
         */
        protected List<HangBi_historyEntity> records;
        /**
         * One-based page counter; pageSize records are requested per page.
         */
        protected int pageNo = 1;
        protected int pageSize = 10;
        protected PullToRefreshListView listView;
        /**
         * False until the first request completes; gestures before then only show a wait toast.
         */
        protected boolean loaded = false;

        /**
         * Called from each subclass's onCreateView; it resets the list and page number and starts
         * the first load. It passes self, which onCreate has already set by the time onCreateView
         * runs.
         */
        protected void initList(View parentView, final String recordType) {
            listView = (PullToRefreshListView) parentView.findViewById(R.id.listview);
            records = new ArrayList<>();
            pageNo = 1;
            if (adapter == null) {
                // As an inner class of the activity the adapter needs the outer instance; it is
                // created once per fragment and kept when the view is rebuilt.
                adapter = ((HangBi_Detabil) getActivity()).new HistoryAdapter();
            }

            ((HangBi_Detabil) getActivity()).loadRecords(self, recordType);

            // Each time the view is built the adapter receives the fresh list, replacing any list
            // from an earlier view.
            adapter.setEntries(records);

            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (!loaded) {
                        Toast.makeText(getActivity(), "正在加载，请稍等.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Pull-down restarts at page 1, so the response clears the list before
                        // refilling it.
                        pageNo = 1;
                        ((HangBi_Detabil) getActivity()).loadRecords(self, recordType);
                    }
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    if (!loaded) {
                        Toast.makeText(getActivity(), "正在加载，请稍等.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Incremented before the request; both failure paths in loadRecords step
                        // it back.
                        pageNo++;
                        ((HangBi_Detabil) getActivity()).loadRecords(self, recordType);
                    }
                }
            });
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            self = this;
        }
    }

    /**
     * 全部列表
     */
    public static class AllRecordsFragment extends RecordsFragment {
        /**
         * Sent as value_type so the server returns only this tab's records.
         */
        private final String recordType = "0";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.hang_bi_in_and_out, container, false);

            initList(view, recordType);

            return view;
        }
    }

    /**
     * 收入列表
     */
    public static class IncomeRecordsFragment extends RecordsFragment {
        /**
         * Type code sent as value_type for the income tab.
         */
        private final String recordType = "1";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.hang_bi_in_and_out, container, false);

            initList(view, recordType);

            return view;
        }


    }

    /**
     * 支出列表
     */
    public static class ExpenseRecordsFragment extends RecordsFragment {
        /**
         * Type code sent as value_type for the expense tab.
         */
        private final String recordType = "-1";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.hang_bi_in_and_out, container, false);

            initList(view, recordType);

            return view;
        }

    }

    /**
     * 已过期
     */
    public static class ExpiredRecordsFragment extends RecordsFragment {
        /**
         * Type code sent as value_type for the expired tab.
         */
        private final String recordType = "-9";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = inflater.inflate(R.layout.hang_bi_in_and_out, container, false);

            initList(view, recordType);

            return view;
        }

    }

    /**
     * Binds history entries to rows; entries must be set through setEntries or the list
     * constructor before the list view asks for its count.
     */
    private class HistoryAdapter extends BaseAdapter {

        private List<HangBi_historyEntity> entries;


        public HistoryAdapter() {

        }

        public HistoryAdapter(List<HangBi_historyEntity> list) {

            this.entries = list;

        }

        public void setEntries(List<HangBi_historyEntity> entries) {
            this.entries = entries;
        }

        @Override
        public int getCount() {
            // Depends on entries being set; initList does this for every fragment.
            return entries.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled, and the ViewHolder stored in the tag spares repeated findViewById
            // calls on reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(self).inflate(
                        R.layout.hang_detail_item, null);
                viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView
                        .findViewById(com.rtmap.mapdemo.R.id.name);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.date);
                viewHolder.valueView = (TextView) convertView.findViewById(R.id.value);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            HangBi_historyEntity entity = entries.get(position);
            viewHolder.nameView.setText(entity.getActions());
            viewHolder.dateView.setText(entity.getAction_time());

            // The amount is derived from the balances, e.g. 120 before and 150 after shows +30 in
            // the income colour; 150 before and 100 after shows -50 in the expense colour, and no
            // change shows 0 in the expense colour.
            int valueChange = entity.getCoins_after() - entity.getCoins_before();
            if (valueChange > 0) {
                viewHolder.valueView.setText("+" + valueChange);
                viewHolder.valueView.setTextColor(getResources().getColor(R.color.hangbi_in));
            } else {
                viewHolder.valueView.setText("" + valueChange);
                viewHolder.valueView.setTextColor(getResources().getColor(R.color.hangbi_out));
            }


            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            TextView dateView;
            TextView valueView;
        }
    }


}
