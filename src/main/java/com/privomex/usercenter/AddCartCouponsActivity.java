/*
 * Hosts a two-tab pager. The first tab shows a static coupon layout and the second lets the user
 * activate a gift card with a card number and password. The activity builds the pager, its tab
 * strip and a shared loading dialog. The card fragment reaches back into the hosting activity for
 * that dialog and for the tab index the activity was opened with. Activation posts a form request
 * asynchronously; the callback dismisses the dialog, clears the inputs on success and, when the
 * activity was opened straight onto the card tab, returns RESULT_OK and finishes once the user
 * confirms.
 */
package com.privomex.usercenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.astuetz.PagerSlidingTabStrip;
import com.privomex.gangwanapp.App;
import com.privomex.gangwanapp.R;
import com.privomex.gangwanapp.net.HttpUtil;
import com.privomex.gangwanapp.dialog.DialogHelper;
import com.privomex.gangwanapp.util.ApiUrls;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

public class AddCartCouponsActivity extends FragmentActivity {
    private AddCartCouponsActivity self;
    private ViewPager viewPager = null;
    private PagerSlidingTabStrip tabs = null;
    /**
     * Tab titles; their length is the adapter's page count, so adding a title without a matching
     * case in createFragment yields a blank Fragment page for it.
     */
    public String[] titles = {"优惠券添加", "礼品卡添加"};
    /**
     * Progress dialog shared with CardActivationFragment, which shows it before sending a request
     * and dismisses it in both the failure and the response callback.
     */
    private DialogHelper loadingDialog;


    /**
     * Intent extra key choosing the starting tab: 0 opens the coupon tab, 1 opens gift-card
     * activation.
     */
    public static String PAGE_KEY = "page_key";

    /**
     * Starting tab read from the intent; the card fragment checks it after a successful activation
     * to decide whether to return a result and close.
     */
    private int initialTab;

    /**
     * 初始化控件
     */
    private void initViews() {
        setContentView(R.layout.add_cart_coupons_layout);

        // Created before the pager is set up, so it already exists by the time a fragment's button
        // can use it.
        loadingDialog = new DialogHelper(this);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        CouponPagerAdapter couponPagerAdapter = new CouponPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(couponPagerAdapter);

        // A missing extra gives 0, so the coupon tab is the default.
        initialTab = this.getIntent().getIntExtra(PAGE_KEY, 0);

        // Selected after the adapter is attached, so the requested page exists in the pager.
        viewPager.setCurrentItem(initialTab);

        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setIndicatorHeight(3);
        tabs.setTextSize(getResources().getDimensionPixelSize(R.dimen.sliding_tab_ts));
        // Bound last so the strip reads titles and page count from a pager that already has its
        // adapter.
        tabs.setViewPager(viewPager);

        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        self = this;
        initViews();
    }


    private class CouponPagerAdapter extends FragmentPagerAdapter {

        public CouponPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Maps positions to fragments: 0 gives the coupon tab, 1 the card activation tab, any
         * other position an empty Fragment.
         */
        public Fragment createFragment(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0: {
                    fragment = new CouponsFragment();
                    break;
                }
                case 1: {
                    fragment = new CardActivationFragment();
                    break;
                }
                default:
                    fragment = new Fragment();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        /**
         * FragmentPagerAdapter asks for an item only when its FragmentManager holds no fragment
         * for that position yet, and each such call builds a new instance.
         */
        @Override
        public Fragment getItem(int position) {
            return this.createFragment(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return super.isViewFromObject(view, object);
        }

    }

    /**
     * 優惠券添加
     */
    public static class CouponsFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.add_coupons_layout, container, false);
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
        }
    }

    /**
     * 禮品卡添加
     */
    public static class CardActivationFragment extends Fragment {
        EditText cardNoEdit;
        EditText pwdEdit;
        Button loginButton;

        /**
         * Sends card number and password as form fields. The caller has already shown the loading
         * dialog, which is why both callback paths dismiss it first.
         */
        private void activate(String cardNo, String pwd) {
            // Held as a final local so both callbacks work on the activity that sent the request.
            final AddCartCouponsActivity activity = (AddCartCouponsActivity) getActivity();
            RequestBody paramsMap = new FormEncodingBuilder().add("gcard_num", cardNo)
                    .add("new_password", pwd).build();
            Log.d("gww", "gcard_num == " + cardNo);
            HttpUtil.doPostAsync(activity, ApiUrls.REGISTER_GIFT_CARD_HISTORY_URL, paramsMap, new App.ResultCallback() {
                @Override
                public void onRequestFailed(Request request, IOException e) {
                    activity.loadingDialog.dismissProgress();
                    Toast.makeText(activity, "连接服务器失败,请重试", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse2(String response) {
                    Log.d("gww", "addCartThread jsonObj == " + response);
                    activity.loadingDialog.dismissProgress();
                    JSONObject jsonObj = JSON.parseObject(response);
                    // Success is judged on the string form of "result", so a numeric 1 and a
                    // string "1" both pass; any other value shows the server's "msg" instead.
                    if ("1".equals(jsonObj.get("result").toString())) {
                        cardNoEdit.setText("");
                        pwdEdit.setText("");
                        DialogHelper.showDialog(activity, "提示", "礼品卡激活成功", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only when the activity was opened on the card tab (PAGE_KEY
                                // extra 1) does confirming return RESULT_OK and close; opened on
                                // the coupon tab, the dialog just closes and the user stays on the
                                // screen.
                                if (1 == activity.initialTab) {
                                    activity.setResult(Activity.RESULT_OK);
                                    activity.finish();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(activity, jsonObj.getString("msg"), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.add_cart_layout, container, false);
            cardNoEdit = (EditText) view.findViewById(R.id.cart_no_edit);
            pwdEdit = (EditText) view.findViewById(R.id.pwd_edit);
            loginButton = (Button) view.findViewById(R.id.login_btn);

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both inputs are trimmed, so a field holding only spaces counts as empty and
                    // is rejected before any request is sent.
                    String cardNo = cardNoEdit.getText().toString().trim();
                    String pwd = pwdEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(cardNo)) {
                        Toast.makeText(getActivity(), "请输入卡号", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (TextUtils.isEmpty(pwd)) {
                        Toast.makeText(getActivity(), "请输入密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ((AddCartCouponsActivity) getActivity()).loadingDialog.showProgress("正在激活，请稍等.");
                    activate(cardNo, pwd);
                }
            });
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
        }
    }
}
